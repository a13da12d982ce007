package com.velsanor.utils.okhttp;

import okhttp3.Headers;

public class OkHttpResponseItem {
    /**
     * Stays 200 when reading the body fails, so this value alone does not prove the request
     * succeeded.
     */
    public int statusCode = 200;
    public Headers headers;
    public String bodyText = "";
    public byte[] body;
}
