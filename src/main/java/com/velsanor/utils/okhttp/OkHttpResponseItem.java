package com.velsanor.utils.okhttp;

import okhttp3.Headers;

public class OkHttpResponseItem {
    /**
     * The response's status code. HttpRequestUtils hands an item on only when its body was read;
     * a body that could not be read is reported as an error.
     */
    public int statusCode = 200;
    public Headers headers;
    public String bodyText = "";
    public byte[] body;
}
