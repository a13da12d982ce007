/*
 * Sends GET, POST, PUT and DELETE requests through one OkHttp client and hands each response back
 * as an OkHttpResponseItem. Each public async method forwards to a private enqueue method. That
 * method builds a Request, enqueues it, turns the Response into an item on OkHttp's worker thread,
 * and posts the outcome through mainHandler, so ResultCallback methods run on the Android main
 * thread. Where a params list is taken it becomes request headers, except in postParamsAsync,
 * which sends it as form fields. Static helpers build device command URLs and pick a shared
 * instance by the device's security mode, and getSync is the one blocking path.
 */
package com.velsanor.utils.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.android.wiimu.model.DeviceItem;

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
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpRequestUtils {

    /**
     * Content-Type for PUT string bodies only; POST string bodies are sent without a declared
     * type.
     */
    public final MediaType jsonType = MediaType.parse("application/json; charset=utf-8");
    /**
     * Content-Type for file bodies sent by putFileAsync.
     */
    private final MediaType octetType = MediaType.parse("application/octet-stream");

    /**
     * Built per instance when the object is constructed, so each subclass singleton owns a
     * separate client and connection pool; all three timeouts come from OkHttpDataUtil and are
     * read as seconds (40 s each).
     */
    protected OkHttpClient client = new OkHttpClient.Builder()
            .readTimeout(OkHttpDataUtil.readTimeout, TimeUnit.SECONDS)
            .writeTimeout(OkHttpDataUtil.writeTimeout, TimeUnit.SECONDS)
            .connectTimeout(OkHttpDataUtil.connectTimeout, TimeUnit.SECONDS)
            .build();

    /**
     * Protected so instances come only from subclasses, such as the lazily created OkHttpUtils
     * singleton.
     */
    protected HttpRequestUtils() {
    }


    /**
     * Plain GET with no extra headers; any query string must already be in url.
     */
    public void getAsync(String url, ResultCallback callback) {
        enqueueGetUrl(url, callback);
    }

    /**
     * Passing null params still sends a POST, with an empty form-encoded body and no extra
     * headers.
     */
    public void postAsync(String url, ResultCallback callback) {
        enqueuePostFormParams(url, callback, null);
    }

    /**
     * params become headers and the file becomes an octet-stream body.
     */
    public void putFileAsync(String url, ResultCallback callback,
                        List<Param> params, File file) {
        enqueuePutFile(url, callback, params, file);
    }

    /**
     * Same request as the overload below; only the argument order differs.
     */
    public void postStringAsync(String url, ResultCallback callback,
                        List<Param> params, String content) {
        enqueuePostString(url, callback, params, content);
    }

    public void postFormAsync(String url, ResultCallback callback,
                        List<Param> params, List<Param> formParams) {
        enqueuePostForm(url, callback, params, formParams);
    }


    /**
     * Unlike the other params methods, params here become form fields, not headers: [("vol","5")]
     * gives the body vol=5.
     */
    public void postParamsAsync(String url, ResultCallback callback, List<Param> params) {
        enqueuePostFormParams(url, callback, params);
    }

    public void putStringAsync(String url, ResultCallback callback,
                        List<Param> params, String content) {
        enqueuePutString(url, callback, params, content);
    }

    public void putFormAsync(String url, ResultCallback callback,
                        List<Param> params, List<Param> formParams) {
        enqueuePutForm(url, callback, params, formParams);
    }

    public void deleteAsync(String url, ResultCallback callback) {
        enqueueDeleteUrl(url, callback);
    }

    /**
     * params become headers, not query arguments, so url must carry any query itself.
     */
    public void getWithParamsAsync(List<Param> params, String url, ResultCallback callback) {
        enqueueGet(params, url, callback);
    }

    public void postStringAsync(String url, List<Param> params,
                         String content, ResultCallback callback) {
        enqueuePostString(url, callback, params, content);
    }

    /**
     * params become headers on a DELETE with no caller-supplied body.
     */
    public void deleteWithParamsAsync(List<Param> params, String url, ResultCallback callback) {
        enqueueDelete(url, callback, params);
    }

    /**
     * Blocks the calling thread until the response is read, so it must not run on the main thread,
     * where Android rejects network access. Returns null on any failure.
     */
    public OkHttpResponseItem getSync(String url) {
        return executeGet(url);
    }

    /**
     * Appended after the host, so the caller adds the command text after the returned string.
     */
    public static final String commandPath = "/httpapi.asp?command=";
    public static String buildBaseUrl(DeviceItem device) {
        StringBuilder sb = new StringBuilder();
        if (isSecureDevice(device)) {
            sb.append("https://");
        } else {
            sb.append("http://");
        }
        sb.append(device.getDevStatus().getIP()).append(commandPath);
        return sb.toString();
    }

    public static String buildSlaveUrl(DeviceItem device, String slaveIP) {
        StringBuilder sb = new StringBuilder();
        if (isSecureDevice(device)) {
            sb.append("https://");
        } else {
            sb.append("http://");
        }
        sb.append(slaveIP).append(commandPath).append("SlaveIP:");
        sb.append(device.getDevStatus().getIP());
        return sb.toString();
    }
    /**
     * Uses HTTPS only when the mode is exactly "https" or "https/2.0", the modes for which
     * getForDevice picks an encrypted client. A missing status means plain HTTP.
     */
    public static boolean isSecureDevice(DeviceItem device) {
        if (device.getDevStatus() == null) {
            return false;
        }
        String mode = device.getDevStatus().getSecurity();
        // A null mode yields false, because the comparisons call equals on the literal.
        return isSecureScheme(mode);
    }

    /**
     * The same choice as isSecureDevice. A null device or null status falls back to the plain
     * client.
     */
    public static HttpRequestUtils getForDevice(DeviceItem device) {
        if (device == null) {
            return OkHttpUtils.getInstance();
        }
        if (device.getDevStatus() == null) {
            return OkHttpUtils.getInstance();
        }
        String mode = device.getDevStatus().getSecurity();
        if (isSecureScheme(mode)) {
            // Inside the secure branch only "https" and "https/2.0" remain, so "https" gives
            // EncryptedOkHttp and the else branch is reached only for "https/2.0".
            if (isHttpsScheme(mode)) {
                return EncryptedOkHttp.getInstance();
            } else {
                return EncryptedNewOkHttp.getInstance();
            }
        } else {
            return OkHttpUtils.getInstance();
        }
    }

    private static boolean isSecureScheme(String mode) {
        return isHttpsScheme(mode) || isHttps2Scheme(mode);
    }

    /**
     * Exact, case-sensitive match: "HTTPS" or "https " count as plain HTTP.
     */
    private static boolean isHttpsScheme(String mode) {
        return "https".equals(mode);
    }

    private static boolean isHttps2Scheme(String mode) {
        return "https/2.0".equals(mode);
    }

    /**
     * A null callback drops the outcome silently, which lets callers fire a request without
     * listening.
     */
    private static void notifyError(ResultCallback callback, Exception ex) {
        if (null != callback) {
            callback.onError(ex);
        }
    }

    private static void notifyResult(ResultCallback callback, Object response) {
        if(null != callback) {
            callback.onSuccess(response);
        }
    }

    /**
     * Passing null params means no headers are added.
     */
    private OkHttpResponseItem executeGet(String url) {
        Request request = buildGetRequest(url, null);
        if(request == null) {
            return null;
        }
        Call call = client.newCall(request);
        try {
            // Null here covers both a network failure and a body that could not be read, so
            // callers cannot tell the two apart.
            return toResponseItem(call.execute());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void enqueueGetUrl(String url, ResultCallback callback) {
        // Equivalent to buildGetRequest(url, null): no headers are added.
        Request request = new Request.Builder().url(url).build();
        if (request == null) {
            postError(callback, new Exception("okhttp Request is nullponter"));
            return;
        }
        Call call = client.newCall(request);
        if (call == null) {
            postError(callback, new Exception("okhttp call is nullponter"));
            return;
        }
        // enqueue returns at once. onFailure and onResponse run on OkHttp's dispatcher thread, and
        // exactly one of them fires per call.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is read on the worker thread before posting, so the main thread never
                // waits on network I/O.
                OkHttpResponseItem result = toResponseItem(response);
                postResult(callback, result);
            }
        });
    }

    private void enqueueDeleteUrl(String url, ResultCallback callback) {
        Request request = new Request.Builder().url(url).delete().build();
        if (request == null) {
            postError(callback, new Exception("okhttp Request is nullponter"));
            return;
        }
        Call call = client.newCall(request);
        if (call == null) {
            postError(callback, new Exception("okhttp Call is nullponter"));
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                OkHttpResponseItem result = toResponseItem(response);
                postResult(callback, result);
            }
        });
    }

    private void enqueuePostFormParams(String url, ResultCallback callback,
                                       List<Param> params) {
        // Uses buildPostFormParams, which puts params in the body instead of in headers.
        Request request = buildPostFormParams(url, params);
        if (request == null) {
            postError(callback, new Exception("okhttp Request is nullponter"));
            return;
        }
        Call call = client.newCall(request);
        if (call == null) {
            postError(callback, new Exception("okhttp Call is nullponter"));
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                OkHttpResponseItem result = toResponseItem(response);
                postResult(callback, result);
            }
        });
    }

    private void enqueueGet(List<Param> params, String url, ResultCallback callback) {
        Request request = buildGetRequest(url, params);
        if(request == null) {
            postError(callback, new Exception("okhttp Request is nullponter"));
            return;
        }
        Call call = client.newCall(request);
        if(call == null) {
            postError(callback, new Exception("okhttp call is nullponter"));
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                OkHttpResponseItem result = toResponseItem(response);
                postResult(callback, result);
            }
        });
    }

    private void enqueuePostString(String url, ResultCallback callback,
                                   List<Param> params, String content) {
        Request request = buildPostStringRequest(url, params, content);
        if(request == null) {
            postError(callback, new Exception("okhttp Request is nullponter"));
            return;
        }
        Call call = client.newCall(request);
        if(call == null) {
            postError(callback, new Exception("okhttp Call is nullponter"));
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                OkHttpResponseItem result = toResponseItem(response);
                postResult(callback, result);
            }
        });
    }

    private void enqueuePostForm(String url, ResultCallback callback,
                                 List<Param> params, List<Param> formParams) {
        Request request = buildPostFormRequest(url, params, formParams);
        if(request == null) {
            postError(callback, new Exception("okhttp Request is nullponter"));
            return;
        }
        Call call = client.newCall(request);
        if(call == null) {
            postError(callback, new Exception("okhttp Call is nullponter"));
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                OkHttpResponseItem result = toResponseItem(response);
                postResult(callback, result);
            }
        });
    }

    private void enqueuePutString(String url, ResultCallback callback,
                                  List<Param> params, String content) {
        Request request = buildPutStringRequest(url, params, content);
        if(request == null) {
            postError(callback, new Exception("okhttp Request is nullponter"));
            return;
        }
        Call call = client.newCall(request);
        if(call == null) {
            postError(callback, new Exception("okhttp Call is nullponter"));
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                OkHttpResponseItem result = toResponseItem(response);
                postResult(callback, result);
            }
        });
    }

    private void enqueuePutForm(String url, ResultCallback callback,
                                List<Param> params, List<Param> formParams) {
        Request request = buildPutFormRequest(url, params, formParams);
        if(request == null) {
            postError(callback, new Exception("okhttp Request is nullponter"));
            return;
        }
        Call call = client.newCall(request);
        if(call == null) {
            postError(callback, new Exception("okhttp Call is nullponter"));
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                OkHttpResponseItem result = toResponseItem(response);
                postResult(callback, result);
            }
        });
    }

    private void enqueuePutFile(String url, ResultCallback callback,
                                List<Param> params, File file) {
        Request request = buildPutFileRequest(url, params, file);
        if(request == null) {
            postError(callback, new Exception("okhttp Request is nullponter"));
            return;
        }
        Call call = client.newCall(request);
        if(call == null) {
            postError(callback, new Exception("okhttp Call is nullponter"));
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                OkHttpResponseItem result = toResponseItem(response);
                postResult(callback, result);
            }
        });
    }

    private void enqueueDelete(String url, ResultCallback callback,
                               List<Param> params) {
        // Headers come from params; the outcome is delivered like every other enqueue path, once,
        // on the main thread.
        Request request = buildDeleteRequest(url, params);
        if(request == null) {
            postError(callback, new Exception("okhttp Request is nullponter"));
            return;
        }
        Call call = client.newCall(request);
        if(call == null) {
            postError(callback, new Exception("okhttp Call is nullponter"));
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                OkHttpResponseItem result = toResponseItem(response);
                postResult(callback, result);
            }
        });
    }

    /**
     * Header order follows the list order; null params gives a bare GET.
     */
    private Request buildGetRequest(String url, List<Param> params) {
        Request.Builder builder = new Request.Builder();
        addParams(builder, params);
        return builder
                .url(url)
                .build();
    }

    private Request buildPostStringRequest(String url, List<Param> params, String content) {
        Request.Builder builder = new Request.Builder();
        addParams(builder, params);

        // With a null MediaType, OkHttp encodes content as UTF-8 and sends no Content-Type header.
        RequestBody requestBody = RequestBody.create(null, content);
        return builder
                .url(url).post(requestBody)
                .build();
    }

    private Request buildPostFormRequest(String url, List<Param> params, List<Param> formParams) {
        Request.Builder builder = new Request.Builder();
        addParams(builder, params);

        FormBody.Builder formBuilder = new FormBody.Builder();
        // A null formParams still produces a POST, with an empty form body.
        if (formParams != null) {
            for (Param param : formParams) {
                // FormBody URL-encodes each name and value and keeps list order and duplicates.
                formBuilder.add(param.name, param.value);
            }
        }
        RequestBody formBody = formBuilder.build();
        return builder.url(url).post(formBody).build();
    }

    private Request buildPostFormParams(String url, List<Param> params) {
        // No headers are set on this request; every Param goes into the form body.
        FormBody.Builder formBuilder = new FormBody.Builder();
        if (params != null) {
            for (Param param : params) {
                formBuilder.add(param.name, param.value);
            }
        }
        RequestBody formBody = formBuilder.build();
        return new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
    }

    private Request buildDeleteRequest(String url, List<Param> params) {
        Request.Builder builder = new Request.Builder();
        addParams(builder, params);
        return builder
                .url(url)
                .delete()
                .build();
    }

    /**
     * Labels the body as JSON whatever content holds.
     */
    private Request buildPutStringRequest(String url, List<Param> params, String content) {
        Request.Builder builder = new Request.Builder();
        addParams(builder, params);
        RequestBody requestBody = RequestBody.create(jsonType, content);
        return builder
                .url(url).put(requestBody)
                .build();
    }

    private Request buildPutFormRequest(String url, List<Param> params, List<Param> formParams) {
        Request.Builder builder = new Request.Builder();
        addParams(builder, params);
        FormBody.Builder formBuilder = new FormBody.Builder();
        // Mirrors buildPostFormRequest, but sends the form with PUT.
        if (formParams != null) {
            for (Param param : formParams) {
                formBuilder.add(param.name, param.value);
            }
        }
        RequestBody formBody = formBuilder.build();
        return builder.url(url).put(formBody).build();
    }

    private Request buildPutFileRequest(String url, List<Param> params, File file) {
        Request.Builder builder = new Request.Builder();
        addParams(builder, params);
        // The file is opened when the request body is written, not here. A file that cannot be
        // read surfaces later through onFailure.
        RequestBody requestBody = RequestBody.create(octetType, file);
        return builder
                .url(url).put(requestBody)
                .build();
    }

    private void addParams(Request.Builder builder, List<Param> params) {
        if (params != null) {
            for (Param param : params) {
                // addHeader appends rather than replaces, so two Params named Accept send two
                // Accept lines.
                builder.addHeader(param.name, param.value);
            }
        }
    }

    /**
     * Reads the whole body into memory, which also closes it. Returns null for a null response
     * and when the body cannot be read.
     */
    private OkHttpResponseItem toResponseItem(Response response) {
        if(response == null) {
            return null;
        }
        OkHttpResponseItem responseItem = new OkHttpResponseItem();
        try {
            try {
                // The body is read first, so a read failure returns null before headers and status
                // are set.
                responseItem.body = response.body().bytes();
                // Decoded with the platform default charset, which is UTF-8 on Android.
                responseItem.bodyText = new String(responseItem.body);
                responseItem.headers = response.headers();
                // Any status, including 4xx and 5xx, is stored and later delivered through
                // onSuccess, so callers must check statusCode themselves.
                responseItem.statusCode = response.code();
            } catch (IOException e) {
                return null;
            }
        } catch (Throwable e) {
        }

        return responseItem;
    }

    private void postError(ResultCallback callback, final Exception e) {
        // Hops to the main thread. Posts from one instance run in the order they were queued.
        mainHandler.post( () -> notifyError(callback, e) );
    }

    /**
     * A null result is a response whose body could not be read, which is reported as an error.
     */
    private void postResult(ResultCallback callback, final Object result) {
        mainHandler.post( () -> {
            if (result == null) {
                notifyError(callback, new IOException("response body could not be read"));
            } else {
                notifyResult(callback,result);
            }
        });
    }

    /**
     * The handler is tied to the main looper, so instances can be created on any thread and still
     * deliver callbacks on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * One name/value pair, used as a header or a form field depending on the method it is passed
     * to. The fields are set only through the two-argument constructor.
     */
    public static class Param {
        String name;
        String value;

        public Param() {
        }

        public Param(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    /**
     * Here onSuccess always receives an OkHttpResponseItem, and onError receives OkHttp's
     * IOException or an exception made in this class. Each request calls at most one of them,
     * once, on the main thread, and none when the callback is null.
     */
    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T response);

        public abstract void onError(Exception e);
    }

}
