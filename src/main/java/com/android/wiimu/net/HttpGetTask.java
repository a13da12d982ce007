/*
 * Runs one HTTP GET on the thread that executes it, with HttpURLConnection. run sets both
 * timeouts, an Accept-Language chosen from the default locale, a Content-Type and then any extra
 * headers, reads the body only on status 200, and reports through onSuccess or onFailure.
 * Constructors chain to the two-argument one, so url and handler are always set first and a
 * timeout or header map is applied after.
 */
package com.android.wiimu.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HttpGetTask implements Runnable {
    private String url;
    /**
     * Milliseconds (15000, i.e. 15 s), used for both the connect and the read timeout.
     */
    int timeout = 1000 * 15;


    /**
     * The header-taking constructor replaces this map with the caller's own, so addHeader then
     * writes into that caller map.
     */
    private Map<String, String> headers = new HashMap<>();
    private HttpResponseHandler responseHandler;

    public HttpGetTask(String url, int timeout, HttpResponseHandler responseHandler) {
        this(url, responseHandler);
        this.timeout = timeout;
    }

    public HttpGetTask(String url, HttpResponseHandler responseHandler) {
        this.url = url;
        this.responseHandler = responseHandler;
    }


    public HttpGetTask(String url, Map<String, String> headers, int timeout, HttpResponseHandler responseHandler) {
        this(url, headers, responseHandler);
        this.timeout = timeout;
    }

    public HttpGetTask(String url, Map<String, String> headers, HttpResponseHandler responseHandler) {
        this(url, responseHandler);
        this.headers = headers;
    }

    /**
     * Checks only the language part of the default locale: "zh" gives true, "en" gives false.
     */
    private static boolean isLanguageZH() {
        String language = Locale.getDefault().getLanguage();
        return language.endsWith("zh") ? true : false;
    }

    private static String makeAcceptLanguage() {
        if (HttpGetTask.isLanguageZH()) {
            return "zh-cn";
        } else {
            return "en-us";
        }
    }

    /**
     * With a null handler, results and errors are dropped without a trace.
     */
    private void onFailure(Throwable throwable) {
        if (this.responseHandler != null)
            this.responseHandler.onFailure(throwable);
    }


    private void onSuccess(String result) {
        if (this.responseHandler != null)
            this.responseHandler.onSuccess(result);
    }

    public void addHeader(String name, String value) {
        if (name == null || name == null)
            return;
        this.headers.put(name, value);
    }


    @Override
    public void run() {
        try {
            URL requestUrl = new URL(url);
            String responseString = "";
            HttpURLConnection con = null;
            try {
                con = (HttpURLConnection) requestUrl.openConnection();
                con.setConnectTimeout(this.timeout);
                con.setReadTimeout(this.timeout);
                con.setRequestProperty("Accept-Language", HttpGetTask.makeAcceptLanguage());
                con.setRequestProperty("Content-Type", "plain/text; charset=UTF-8");
                // add header
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    con.setRequestProperty(entry.getKey(), entry.getValue());
                }
                con.connect();
                int responseCode = con.getResponseCode();
                // Only exactly 200 counts as success; 201 or 204 go to the failure branch.
                if (responseCode == 200) {
                    //获取返回的数据
                    StringBuffer buffer = new StringBuffer();
                    BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));

                    String line = null;
                    // readLine drops line terminators, so a body "a\nb" is delivered as "ab".
                    while ((line = br.readLine()) != null) {
                        buffer.append(line);
                    }
                    responseString = buffer.toString();
                    this.onSuccess(responseString);
                    br.close();
                } else {
                    // E.g. a 404 reply reaches the handler as "responseCode is 404 ,request
                    // failed".
                    this.onFailure(new IllegalStateException("responseCode is " + responseCode + " ,request failed"));
                }
            } catch (IOException e) {
                this.onFailure(e);
            } finally {
                if (con != null) {
                    try {
                        con.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            // Also catches a MalformedURLException from new URL and any runtime exception,
            // including one thrown by the handler's onSuccess, in which case the handler sees
            // onFailure after onSuccess.
            this.onFailure(e);
        }
    }

    /**
     * Only takes effect if called before run starts, since the timeouts are read once when the
     * connection is opened.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
