/*
 * Offers static GET and POST entry points that wrap each request in an HttpGetTask or HttpPostTask
 * and hand it to one shared thread pool. Each call returns at once; the response or error arrives
 * later on a pool thread through the given HttpResponseHandler, so handlers must not assume they
 * run on the caller's thread.
 */
package com.android.wiimu.net;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HTTPUtils {
    /**
     * Five fixed threads: a sixth concurrent request waits in the pool's queue until one finishes.
     * The pool is never shut down here.
     */
    private static final ExecutorService executorServices = Executors.newFixedThreadPool(5);

    public static void get(String url, int timeOut, HttpResponseHandler handler) {
        HttpGetTask httpGetTask = new HttpGetTask(url, timeOut, handler);
        getExecutorService().execute(httpGetTask);
    }

    public static void get(String url, HttpResponseHandler handler) {
        HttpGetTask httpGetTask = new HttpGetTask(url, handler);
        getExecutorService().execute(httpGetTask);
    }

    public static void get(String url, Map<String, String> header, int timeOut, HttpResponseHandler handler) {
        HttpGetTask httpGetTask = new HttpGetTask(url, header, timeOut, handler);
        getExecutorService().execute(httpGetTask);
    }

    public static ExecutorService getExecutorService() {
        return executorServices;
    }

    public static void post(String url, HttpResponseHandler handler) {
        HttpPostTask httpPostTask = new HttpPostTask(url, handler);
        getExecutorService().execute(httpPostTask);
    }


    /**
     * The map object itself is handed to the task, so changes the caller makes before the task
     * runs show up in the request body.
     */
    public static void post(String url, HashMap<String, String> params, HttpResponseHandler handler) {
        HttpPostTask httpPostTask = new HttpPostTask(url, params, handler);
        getExecutorService().execute(httpPostTask);
    }
}
