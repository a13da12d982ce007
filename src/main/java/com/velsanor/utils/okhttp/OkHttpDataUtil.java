/*
 * Supplies the shared timeout values, in seconds, read by HttpRequestUtils' client. defaultHeaders
 * builds a fresh three-entry header list on each call, suited to the params argument of the
 * header-taking request methods.
 */
package com.velsanor.utils.okhttp;

import java.util.ArrayList;
import java.util.List;

public class OkHttpDataUtil {
    public static List<HttpRequestUtils.Param> defaultHeaders() {
        List<HttpRequestUtils.Param> list = new ArrayList<>();

        list.add(new HttpRequestUtils.Param("http.protocol.allow-circular-redirects", "false"));
        list.add(new HttpRequestUtils.Param("Accept", "application/json"));
        list.add(new HttpRequestUtils.Param("Accept-Language", HttpHeaderUtil.getAcceptLanguage()));
        return list;
    }
    public static final int readTimeout = 40;
    public static final int writeTimeout = 40;
    public static final int connectTimeout = 40;
}
