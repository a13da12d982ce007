/*
 * Lazily creates one shared plain-client HttpRequestUtils; synchronized getInstance keeps
 * concurrent first calls to a single instance.
 */
package com.velsanor.utils.okhttp;

public class OkHttpUtils extends HttpRequestUtils {

    private OkHttpUtils() {

    }

    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    private static OkHttpUtils instance;

}
