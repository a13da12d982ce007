/*
 * Runs one HTTP POST with HttpURLConnection on the thread that executes it, sending params as a
 * form-style body. run sets timeouts, method, Accept-Language from the default locale, a
 * Content-Type and the extra headers, writes the body only when params is non-empty, then reads
 * the reply only on status 200. Results go to the handler through onSuccess or onFailure, both
 * skipped when the handler is null. Constructors chain to the two-argument one, so url and handler
 * are set before params or timeout.
 */
package com.android.wiimu.net;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class HttpPostTask implements Runnable {
    private String url;
    /**
     * Milliseconds (15000, i.e. 15 s), applied to both connect and read timeouts.
     */
    int timeout = 1000 * 15;

    /**
     * The params-taking constructors store the caller's map, which may be null; run treats null
     * like empty and sends no body.
     */
    private Map<String, String> params = new HashMap<>();
    private Map<String, String> headers = new HashMap<>();
    private HttpResponseHandler responseHandler;

    public HttpPostTask(String url, int timeout, HttpResponseHandler responseHandler) {
        this(url, responseHandler);
        this.timeout = timeout;
    }

    public HttpPostTask(String url, HttpResponseHandler responseHandler) {
        this.url = url;
        this.responseHandler = responseHandler;
    }

    public HttpPostTask(String url, Map<String, String> params, HttpResponseHandler responseHandler) {
        this(url, responseHandler);
        this.params = params;
    }

    public HttpPostTask(String url, Map<String, String> params, int timeout, HttpResponseHandler responseHandler) {
        this(url, params, responseHandler);
        this.timeout = timeout;

    }

    /**
     * True for a default-locale language such as "zh", false for "en".
     */
    private static boolean isLanguageZH() {
        String language = Locale.getDefault().getLanguage();
        return language.endsWith("zh") ? true : false;
    }

    private static String makeAcceptLanguage() {
        if (HttpPostTask.isLanguageZH()) {
            return "zh-cn";
        } else {
            return "en-us";
        }
    }


    private void onFailure(Throwable throwable) {
        if (this.responseHandler != null)
            this.responseHandler.onFailure(throwable);
    }

    private void onSuccess(String result) {
        if (this.responseHandler != null)
            this.responseHandler.onSuccess(result);
    }

    /**
     * Entries are applied after the default headers in run, so a name already set there is
     * overridden.
     */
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
                con.setRequestMethod("POST");
                con.setDoInput(true);
                //设置允许向外提交流
                con.setDoOutput(true);

                con.setRequestProperty("Accept-Language", HttpPostTask.makeAcceptLanguage());
                con.setRequestProperty("Content-Type", "plain/text; charset=UTF-8");
                // The second call replaces the first Content-Type value, so requests are sent as
                // form-urlencoded unless an extra header overrides it.
                con.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");

                // add header
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    con.setRequestProperty(entry.getKey(), entry.getValue());
                }
                // Null or empty params means nothing is written and the request carries no body.
                if (params != null && !params.isEmpty()) {
                    StringBuffer stringBuffer = new StringBuffer();
                    Iterator iter = params.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        String k = (String) entry.getKey();
                        String v = (String) entry.getValue();
                        // Keys and values are appended as given, each pair followed by "&"; {a=1,
                        // b=2} yields "a=1&b=2&", in HashMap iteration order.
                        stringBuffer.append(k).append("=").append(v).append("&");
                    }

                    DataOutputStream outputStream = new DataOutputStream(con.getOutputStream());
                    // writeBytes keeps only the low eight bits of each char, so only ASCII
                    // characters pass through unchanged.
                    outputStream.writeBytes(stringBuffer.toString());
                    outputStream.flush();
                    outputStream.close();
                }


                // Reading the status sends the request if it has not been sent yet, which makes
                // the connect call below a no-op on an already open connection.
                int responseCode = con.getResponseCode();
                if (responseCode == 200) {
                    con.connect();
                    //获取返回的数据
                    StringBuffer buffer = new StringBuffer();
                    BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));

                    String line = null;
                    // Line terminators are dropped, so a multi-line reply is joined into one
                    // string.
                    while ((line = br.readLine()) != null) {
                        buffer.append(line);
                    }
                    responseString = buffer.toString();
                    this.onSuccess(responseString);
                    br.close();
                } else {
                    // Any status other than 200, e.g. 500, becomes "responseCode is 500 ,request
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
            // Catches a malformed url and runtime exceptions, including one thrown by the
            // handler's onSuccess, which then also receives onFailure.
            this.onFailure(e);
        }
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

}
