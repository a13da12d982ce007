/*
 * Keeps process-wide timeout values and builds the default header list for OkHttpUtils requests.
 * The timeouts are static and mutable, so a setter changes what every later getter call returns;
 * defaults are 15, 30 and 10.
 */
package com.android.wiimu.net;

import java.util.ArrayList;
import java.util.List;

public class OkHttpDataUtil {
    private static int ConnectTimeOut = 15;
    private static int ReadTimeOut = 30;
    private static int WriteTimeOut = 10;

    public static int getConnectTimeOut() {
        return ConnectTimeOut;
    }

    public static List<OkHttpUtils.Param> getHeaders() {
        // A new list on each call, holding one JSON Content-Type entry, so callers may add headers
        // without affecting others.
        List<OkHttpUtils.Param> headers = new ArrayList<>();
        headers.add(new OkHttpUtils.Param("Content-Type", "application/json"));
        return headers;
    }

    public static int getReadTimeOut() {
        return ReadTimeOut;
    }

    public static int getWriteTimeOut() {
        return WriteTimeOut;
    }


    public static void setConnectTimeOut(int connectTimeOut) {
        ConnectTimeOut = connectTimeOut;
    }

    public static void setReadTimeOut(int readTimeOut) {
        ReadTimeOut = readTimeOut;
    }

    public static void setWriteTimeOut(int writeTimeOut) {
        WriteTimeOut = writeTimeOut;
    }
}
