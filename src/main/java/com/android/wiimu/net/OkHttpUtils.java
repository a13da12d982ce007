/*
 * Wraps one shared OkHttp client so callers can send GET, POST, PUT and DELETE requests, with
 * optional headers, and get the results back on the Android main thread. Each public method
 * forwards to a private request method. That method builds an okhttp Request through a builder
 * helper (headers plus a form, raw string, JSON or file body), enqueues it on the client, and
 * routes the outcome through sendFailCallback or sendSuccessCallBack. Both helpers post onto a
 * Handler bound to the main Looper, so ResultCallback methods run on the UI thread. parseResponse
 * turns a response into an OkHttpResponseItem, and a null item reaches the caller as a failure;
 * getExecute is the one blocking path and returns the item directly.
 */
package com.android.wiimu.net;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Request.Builder;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Description:okhttp工具类
 */
public class OkHttpUtils {

    public static final String TAG = "OkHttpUtils";
    /**
     * Content type for the String overload of put; because the type names utf-8,
     * RequestBody.create encodes the JSON text as UTF-8 bytes.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Content type for PUT uploads of a File, whose bytes are sent as they are.
     */
    private static final MediaType MEDIA_OBJECT_STREAM = MediaType.parse("application/octet-stream");

    /**
     * Built once in the constructor and reused by every request, so all calls share one connection
     * pool, one dispatcher and the same timeouts.
     */
    private OkHttpClient mOkHttpClient;//实现客户端
    /**
     * Every ResultCallback invocation is posted through this handler, which is what moves results
     * off OkHttp's background threads.
     */
    private Handler mUIHandler;
    /**
     * Created lazily by getInstance; all public methods are reached through this single object.
     */
    private static OkHttpUtils mInstance;//实现本类对象

    /**
     * 请求参数
     */
    public static class Param {
        /**
         * Used as a header name when the Param is in a header list and as a form field name when
         * it is in a form list.
         */
        String key;
        String value;

        /**
         * Leaves key and value null; the fields are package-private, so they must be set before
         * use, since the header and form builders expect non-null names and values.
         */
        public Param() {
        }

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }


    /**
     * 普通请求回调接口
     */
    public static abstract class ResultCallback {
        /**
         * UI线程处理
         * @param response
         */
        public abstract void onSuccess(OkHttpResponseItem response);

        /**
         * 错误信息处理
         * @param e
         */
        public abstract void onFailure(Exception e);
    }

    /**
     * Timeouts are read from OkHttpDataUtil once, in seconds, when the singleton is built, so
     * values changed later do not reach this client. The Handler names the main Looper explicitly,
     * so construction can happen on any thread.
     */
    private OkHttpUtils() {
        mUIHandler = new Handler(Looper.getMainLooper());
        //配置构建
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .readTimeout(OkHttpDataUtil.getReadTimeOut(), TimeUnit.SECONDS)
                .writeTimeout(OkHttpDataUtil.getWriteTimeOut(), TimeUnit.SECONDS)
                .connectTimeout(OkHttpDataUtil.getConnectTimeOut(), TimeUnit.SECONDS);
        mOkHttpClient = builder.build();
    }


    /**
     * 单例模式，构造本类
     *
     * @return
     */
    public static OkHttpUtils getInstance() {
        // The unlocked check skips synchronization once the instance exists; the second check
        // inside the lock stops two threads that both saw null from each building a client.
        if (mInstance == null) {
            synchronized (OkHttpUtils.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpUtils();
                }
            }
        }
        return mInstance;
    }

    /**
     * 删除一个请求
     * @param url
     * @param callback
     */
    public void delete(String url, ResultCallback callback) {
        // DELETE with no headers and no body; the result arrives on the main thread through the
        // callback.
        delRequest(url, callback);
    }


    /**
     * 删除一个请求
     * @param headerParam
     * @param url
     * @param callback
     */
    public void delete(List<Param> headerParam, String url, ResultCallback callback) {
        // A null headerParam is accepted and means no extra headers.
        delRequest(url, callback, headerParam);
    }


    /**
     * headerParams may be null; each Param becomes one request header on a plain GET.
     */
    public void get(List<Param> headerParams, String url, ResultCallback callback) {
        getRequest(headerParams, url, callback);
    }


    /**
     * Plain GET with no extra headers, answered asynchronously on the main thread.
     */
    public void get(String url, ResultCallback callback) {
        getRequest(url, callback);
    }


    /**
     * 运行get 同步请求 需要再子线程中
     * @param url
     * @return
     */
    public OkHttpResponseItem getExecute(String url) {
        // Blocks until the response is fully read. It returns null for any exception, including
        // network errors, so the caller cannot tell a failed request from an unreadable body.
        return getExecuteRequest(url);
    }


    /**
     * post不带参
     * @param url
     * @param callback
     */
    public void post(String url, ResultCallback callback) {
        // Passing null params still sends a POST, but with an empty form body, because
        // buildPostRequest skips the loop and builds a FormBody with no fields.
        postRequest(url, callback, null);
    }


    /**
     * post请求
     * @param url
     * @param callback
     * @param params
     */
    public void post(String url, ResultCallback callback, List<Param> params) {
        // Each Param is sent as one url-encoded form field, in list order.
        postRequest(url, callback, params);
    }


    /**
     * post请求 with header
     * @param url
     * @param callback
     * @param headerParam
     * @param postStr postStr
     */
    public void post(String url, ResultCallback callback, List<Param> headerParam, String postStr) {
        // postStr is sent as raw UTF-8 text with no Content-Type header; headerParam is where a
        // caller supplies one if the server needs it.
        postRequest(url, callback, headerParam, postStr);
    }


    /**
     * post请求 with Param
     * @param url
     * @param callback
     * @param headerParam
     * @param params
     */

    public void post(String url, ResultCallback callback, List<Param> headerParam, List<Param> params) {
        // Headers and url-encoded form fields together; either list may be null.
        postRequest(url, callback, headerParam, params);
    }


    //更新传入一个文件
    public void put(String url, ResultCallback callback, List<Param> headerParam, File file) {
        // The file is uploaded as an octet-stream body and read only when OkHttp writes the
        // request.
        putRequest(url, callback, headerParam, file);
    }


    /**
     * update
     * @param url
     * @param callback
     * @param headerParam
     * @param json
     */
    public void put(String url, ResultCallback callback, List<Param> headerParam, String json) {
        // The string is not checked; it is sent as given with an application/json UTF-8 content
        // type and must not be null.
        putRequest(url, callback, headerParam, json);
    }


    /**
     * update
     * @param url
     * @param callback
     * @param headerParam
     * @param params
     */
    public void put(String url, ResultCallback callback, List<Param> headerParam, List<Param> params) {
        // Same form encoding as the POST overloads, but sent with the PUT method.
        putRequest(url, callback, headerParam, params);
    }


    /**
     * 删除请求
     * @param url
     * @param callback
     */
    private void delRequest(String url, final ResultCallback callback) {
        // The same build, enqueue and dispatch sequence as the other request methods, with a
        // DELETE that carries no body.
        final Request request = new Request.Builder()
                .url(url)
                .delete()
                .build();
        if (request == null) {
            sendFailCallback(callback, new Exception("okhttp Request is nullponter"));
            return;
        }

        Call call = mOkHttpClient.newCall(request);
        if (call == null) {
            sendFailCallback(callback, new Exception("okhttp Call is nullponter"));
            return;
        }

        // enqueue returns at once; OkHttp runs the call on its dispatcher threads, which is why
        // both branches hand off through the UI-thread helpers instead of calling the callback
        // directly.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Covers connection failures, timeouts and cancellation; no response item exists
                // in this branch.
                sendFailCallback(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is read here, on the dispatcher thread, so the main thread never does
                // network I/O. An HTTP error status still goes on to onSuccess.
                OkHttpResponseItem item = parseResponse(response);
                sendSuccessCallBack(callback, item);
            }
        });
    }


    /**
     * 请求删除单个请求
     * @param url
     * @param callback
     * @param headerParams
     */
    private void delRequest(String url, final ResultCallback callback, List<Param> headerParams) {
        // A null header list is allowed and behaves like the no-header overload.
        final Request request = buildDelRequestHeader(url, headerParams);
        if (request == null) {
            sendFailCallback(callback, new Exception("okhttp Request is nullponter"));
            return;
        }

        Call call = mOkHttpClient.newCall(request);
        if (call == null) {
            sendFailCallback(callback, new Exception("okhttp Call is nullponter"));
            return;
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailCallback(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                OkHttpResponseItem item = parseResponse(response);
                sendSuccessCallBack(callback, item);
            }
        });
    }


    /**
     * 构建带请求头的删除请求
     * @param url
     * @param headerParams
     * @return
     */
    private Request buildDelRequestHeader(String url, List<Param> headerParams) {
        // addHeader appends rather than replaces, so two Params with the same key, for example two
        // named Accept, produce two header lines.
        Builder builder = new Builder();
        if (headerParams != null) {
            for (Param param : headerParams) {
                builder.addHeader(param.key, param.value);
            }
        }

        // url() throws IllegalArgumentException for a malformed or non-http(s) URL, and this
        // happens on the caller's thread rather than through the failure callback.
        return builder
                .url(url)
                .delete()
                .build();
    }


    /**
     * 执行get 同步请求
     * @param url
     * @return
     */
    private OkHttpResponseItem getExecuteRequest(String url) {
        // With no method call, the builder produces a GET.
        final Request request = new Builder()
                .url(url)
                .build();

        if (request == null) {
            return null;
        }

        Call call = mOkHttpClient.newCall(request);
        try {
            // execute() blocks the calling thread; parseResponse then reads the whole body before
            // returning.
            return parseResponse(call.execute());
        } catch (Exception e) {
            // Every exception, not only IOException, is printed and turned into a null result.
            e.printStackTrace();
            return null;
        }

    }


    /**
     * GET with no extra headers, using the same asynchronous dispatch as the header variant.
     */
    private void getRequest(String url, final ResultCallback callback) {
        final Request request = new Builder()
                .url(url)
                .build();

        if (request == null) {
            sendFailCallback(callback, new Exception("okhttp Request is nullponter"));
            return;
        }

        Call call = mOkHttpClient.newCall(request);
        if (call == null) {
            sendFailCallback(callback, new Exception("okhttp call is nullponter"));
            return;
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailCallback(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                OkHttpResponseItem item = parseResponse(response);
                sendSuccessCallBack(callback, item);
            }
        });
    }


    /**
     * Get请求
     * @param headerParams
     * @param url
     * @param callback
     */
    private void getRequest(List<Param> headerParams, String url, final ResultCallback callback) {
        // Headers are applied by buildGetRequestHeader; a null list means none.
        final Request request = buildGetRequestHeader(url, headerParams);
        if (request == null) {
            sendFailCallback(callback, new Exception("okhttp Request is nullponter"));
            return;
        }

        Call call = mOkHttpClient.newCall(request);
        if (call == null) {
            sendFailCallback(callback, new Exception("okhttp call is nullponter"));
            return;
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailCallback(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                OkHttpResponseItem item = parseResponse(response);
                sendSuccessCallBack(callback, item);
            }
        });
    }

    /**
     * Any HTTP response that arrives, including 4xx and 5xx, becomes an item; the status is only
     * in code, so callers must check it. Returns null for a null response or a body that could not
     * be read.
     */
    private OkHttpResponseItem parseResponse(Response response) {
        // Gives sendSuccessCallBack a null, which it reports to the caller as a failure.
        if (response == null) {
            return null;
        }
        OkHttpResponseItem item = new OkHttpResponseItem();
        try {
            try {
                // The body is read first and fully into memory, which also closes it. If the read
                // fails, headers and code are never set, and large responses are held entirely in
                // memory.
                item.bytes = response.body().bytes();
                item.headers = response.headers();
                item.code = response.code();
                return item;

            } catch (IOException e) {
                // A body read error (e.g. the connection dropped) is a failed request, not a body:
                // sendSuccessCallBack hands the null on as a failure.
                return null;
            }
        } catch (Throwable e) {
            // 其他异常时返回已解析的部分
        }
        return item;
    }

    /**
     * 构建带请求头的get请求
     * @param headerParams
     * @param url
     * @return
     */
    private Request buildGetRequestHeader(String url, List<Param> headerParams) {
        // Header-only builder; the request body stays empty because GET carries none.
        Builder builder = new Builder();
        if (headerParams != null) {
            for (Param param : headerParams) {
                builder.addHeader(param.key, param.value);
            }
        }

        // No method is set, so the request is a GET.
        return builder
                .url(url)
                .build();
    }

    /**
     * POST请求
     * @param url
     * @param callback
     * @param params
     */
    private void postRequest(String url, final ResultCallback callback, List<Param> params) {
        // Form body built from params, which may be null.
        final Request request = buildPostRequest(url, params);
        if (request == null) {
            sendFailCallback(callback, new Exception("okhttp Request is nullponter"));
            return;
        }

        Call call = mOkHttpClient.newCall(request);
        if (call == null) {
            sendFailCallback(callback, new Exception("okhttp Call is nullponter"));
            return;
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailCallback(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                OkHttpResponseItem item = parseResponse(response);
                sendSuccessCallBack(callback, item);
            }
        });
    }


    /**
     * Post请求
     * @param url
     * @param callback
     * @param headerParams
     * @param params
     */
    private void postRequest(String url, final ResultCallback callback, List<Param> headerParams, List<Param> params) {
        // Combines the header list and form fields into one POST request.
        final Request request = buildPostRequest(url, headerParams, params);
        if (request == null) {
            sendFailCallback(callback, new Exception("okhttp Request is nullponter"));
            return;
        }

        Call call = mOkHttpClient.newCall(request);
        if (call == null) {
            sendFailCallback(callback, new Exception("okhttp Call is nullponter"));
            return;
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailCallback(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                OkHttpResponseItem item = parseResponse(response);
                sendSuccessCallBack(callback, item);
            }
        });
    }


    /**
     * post请求
     * @param url
     * @param callback
     * @param headerParams
     * @param postStr
     */
    private void postRequest(String url, final ResultCallback callback, List<Param> headerParams, String postStr) {
        // Headers plus a raw string body without a media type.
        final Request request = buildPostRequest(url, headerParams, postStr);
        if (request == null) {
            sendFailCallback(callback, new Exception("okhttp Request is nullponter"));
            return;
        }

        Call call = mOkHttpClient.newCall(request);
        if (call == null) {
            sendFailCallback(callback, new Exception("okhttp Call is nullponter"));
            return;
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailCallback(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                OkHttpResponseItem item = parseResponse(response);
                sendSuccessCallBack(callback, item);
            }
        });
    }


    /**
     * POST请求构造
     * @param url
     * @param params
     * @return
     */
    private Request buildPostRequest(String url, List<Param> params) {
        // FormBody joins fields as application/x-www-form-urlencoded, percent-encoding names and
        // values; for example, Params a=1 and b=2 become a=1&b=2.
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Param param : params) {
                builder.add(param.key, param.value);
            }
        }
        // Even with no fields this yields a zero-length body, which OkHttp requires because post()
        // will not accept a null body.
        RequestBody body = builder.build();
        return new Request.Builder()
                .url(url)
                .post(body)
                .build();
    }


    /**
     * post请求根据参数 构建
     * @param url
     * @param headerParams
     * @param postStr
     * @return
     */
    private Request buildPostRequest(String url, List<Param> headerParams, String postStr) {
        // Header Params are added before the body, in list order.
        Builder builder = new Builder();
        if (headerParams != null) {
            for (Param param : headerParams) {
                builder.addHeader(param.key, param.value);
            }
        }

        // A null media type means no Content-Type header is sent and the string is encoded as
        // UTF-8; postStr must be non-null.
        RequestBody body = RequestBody.create(null, postStr);
        return builder
                .url(url)
                .post(body)
                .build();
    }

    /**
     * POST 请求构造
     * @param url
     * @param headerParams
     * @param params
     * @return
     */
    private Request buildPostRequest(String url, List<Param> headerParams, List<Param> params) {
        // Headers come first, then form fields are collected separately into formBuilder.
        Builder builder = new Builder();
        if (headerParams != null) {
            for (Param param : headerParams) {
                builder.addHeader(param.key, param.value);
            }
        }

        FormBody.Builder formBuilder = new FormBody.Builder();
        if (params != null) {
            for (Param param : params) {
                formBuilder.add(param.key, param.value);
            }
        }
        // An empty or null params list still gives a valid empty form body for the POST.
        RequestBody body = formBuilder.build();
        return builder
                .url(url)
                .post(body)
                .build();
    }


    /**
     * Update请求 传入files
     * @param url
     * @param callback
     * @param file
     * @param headerParams
     */
    private void putRequest(String url, final ResultCallback callback, List<Param> headerParams, File file) {
        // Any error reading the file surfaces later, during sending, as an IOException to
        // onFailure.
        final Request request = buildPutRequest(url, headerParams, file);
        if (request == null) {
            sendFailCallback(callback, new Exception("okhttp Request is nullponter"));
            return;
        }

        Call call = mOkHttpClient.newCall(request);
        if (call == null) {
            sendFailCallback(callback, new Exception("okhttp Call is nullponter"));
            return;
        }
        // Upload progress is not reported; only the final response or failure reaches the
        // callback.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailCallback(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                OkHttpResponseItem item = parseResponse(response);
                sendSuccessCallBack(callback, item);
            }
        });
    }


    /**
     * put请求
     * @param url
     * @param callback
     * @param headerParams
     * @param params
     */
    private void putRequest(String url, final ResultCallback callback, List<Param> headerParams, List<Param> params) {
        // PUT with url-encoded form fields built by buildPutRequest.
        final Request request = buildPutRequest(url, headerParams, params);
        if (request == null) {
            sendFailCallback(callback, new Exception("okhttp Request is nullponter"));
            return;
        }

        Call call = mOkHttpClient.newCall(request);
        if (call == null) {
            sendFailCallback(callback, new Exception("okhttp Call is nullponter"));
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailCallback(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                OkHttpResponseItem item = parseResponse(response);
                sendSuccessCallBack(callback, item);
            }
        });
    }

    private void putRequest(String url, final ResultCallback callback, List<Param> headerParams, String put) {
        // PUT with a JSON string body; the overload is picked by the String type of put.
        final Request request = buildPutRequest(url, headerParams, put);
        if (request == null) {
            sendFailCallback(callback, new Exception("okhttp Request is nullponter"));
            return;
        }

        Call call = mOkHttpClient.newCall(request);
        if (call == null) {
            sendFailCallback(callback, new Exception("okhttp Call is nullponter"));
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailCallback(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                OkHttpResponseItem item = parseResponse(response);
                sendSuccessCallBack(callback, item);
            }
        });
    }


    /**
     * 更新构造
     * @param url
     * @param headerParams
     * @param json
     * @return
     */
    private Request buildPutRequest(String url, List<Param> headerParams, String json) {
        // Header Params are copied into the request in list order.
        Builder builder = new Builder();
        if (headerParams != null) {
            for (Param param : headerParams) {
                builder.addHeader(param.key, param.value);
            }
        }
        // json must be non-null; its text goes out unchanged with the JSON content type.
        RequestBody body = RequestBody.create(JSON, json);
        return builder
                .url(url)
                .put(body)
                .build();
    }


    /**
     * 更新请构建
     * @param url
     * @param headerParams
     * @param params
     * @return
     */
    private Request buildPutRequest(String url, List<Param> headerParams, List<Param> params) {
        Builder builder = new Builder();
        if (headerParams != null) {
            for (Param param : headerParams) {
                builder.addHeader(param.key, param.value);
            }
        }
        // Form fields are kept in a separate builder from the headers, then attached as the PUT
        // body.
        FormBody.Builder formBuilder = new FormBody.Builder();
        if (params != null) {
            for (Param param : params) {
                formBuilder.add(param.key, param.value);
            }
        }

        // As with POST, no fields still yield an empty form body, because PUT also requires a
        // body.
        RequestBody body = formBuilder.build();
        return builder
                .url(url)
                .put(body)
                .build();
    }


    /**
     * 更新请构建
     * @param url
     * @param headerParams
     * @param file
     * @return
     */
    private Request buildPutRequest(String url, List<Param> headerParams, File file) {
        // Header Params are added exactly as they are for the other PUT builders.
        Builder builder = new Builder();
        if (headerParams != null) {
            for (Param param : headerParams) {
                builder.addHeader(param.key, param.value);
            }
        }
        // The body streams the file's contents when the request is written, with Content-Length
        // taken from the file's size, so a missing file appears as an IOException in onFailure.
        RequestBody body = RequestBody.create(MEDIA_OBJECT_STREAM, file);
        return builder
                .url(url)
                .put(body)
                .build();
    }


    /**
     * 在UI线程回调失败信息
     * @param callback
     * @param e
     */
    private void sendFailCallback(final ResultCallback callback, final Exception e) {
        // Failures are posted too, so onFailure always runs on the main thread. The null check
        // sits inside the runnable, so a caller may pass a null callback to fire and forget.
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    private void sendSuccessCallBack(final ResultCallback callback, final OkHttpResponseItem item) {
        // The null-item check happens on the main thread, right before dispatch.
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    if (item == null) {
                        // A null item from parseResponse is the unreadable-body or null-response
                        // case, reported with a fixed message instead of calling onSuccess.
                        callback.onFailure(new Exception("okhttp response body could not be read"));
                    } else {
                        // The item can carry any HTTP status, so onSuccess implementations must
                        // check its code.
                        callback.onSuccess(item);
                    }
                }
            }
        });
    }

}
