/*
 * uploadLogs and sendLog each gather AES* files and hand them to post. uploadLogs searches the
 * whole logs tree and throws to its caller when nothing is found. sendLog first encrypts the crash
 * folder, then reports an empty result through onError. post reads the server URL, builds the form
 * and enqueues it on the shared client. Each callback from post is passed to the main looper.
 */
package com.velsanor.utils.log.mail;

import android.os.Handler;
import android.os.Looper;

import com.velsanor.cloud.utils.GsonUtil;
import com.velsanor.local.util.SPUtil;
import com.velsanor.utils.log.LogInfoItem;
import com.velsanor.utils.log.crashlog.LogContextUtil;
import com.velsanor.utils.okhttp.IOkHttpRequestCallback;
import com.velsanor.utils.okhttp.OkHttpDataUtil;
import com.velsanor.utils.okhttp.OkHttpResponseItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends feedback to the log server: one multipart POST with the LogInfoItem as JSON ("info") and
 * every encrypted (AES*) log file ("file"). The server URL is the sp_config setting serverUrlKey.
 * Callbacks run on the main thread, as HttpRequestUtils' do.
 */
public class LogSendServerRequest {
    /**
     * Preference key read through SPUtil.
     */
    public static final String serverUrlKey = "feedback_server_url";

    private static final MediaType octetType = MediaType.parse("application/octet-stream");
    /**
     * One client shared by every upload; its timeouts come from OkHttpDataUtil and are given in
     * seconds.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .readTimeout(OkHttpDataUtil.readTimeout, TimeUnit.SECONDS)
            .writeTimeout(OkHttpDataUtil.writeTimeout, TimeUnit.SECONDS)
            .connectTimeout(OkHttpDataUtil.connectTimeout, TimeUnit.SECONDS)
            .build();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Uploads the log files under logsDir that feedback has encrypted.
     *
     * @throws IOException when there is no encrypted log to send
     */
    public static void uploadLogs(LogInfoItem item, IOkHttpRequestCallback callback) throws IOException {
        List<File> files = aesFiles(new File(LogContextUtil.logsDir), new ArrayList<>());
        if (files.isEmpty()) {
            // Thrown to the caller, not passed to the callback as sendLog does.
            throw new IOException("no log");
        }
        post(item, files, callback);
    }

    /**
     * Sends the crash logs only: encrypts the crash folder, then uploads its AES* files.
     */
    public static void sendLog(LogInfoItem item, IOkHttpRequestCallback callback) {
        // Encryption runs on the calling thread before the folder is listed.
        new LogSendAESHelper().encryptRecursive(LogContextUtil.crashLogDir);
        List<File> files = aesFiles(new File(LogContextUtil.crashLogDir), new ArrayList<>());
        if (files.isEmpty()) {
            // Called directly on the caller's thread, not posted to the main looper.
            callback.onError(new IOException("no crash log"));
            return;
        }
        post(item, files, callback);
    }

    /**
     * Depth-first; it adds to out and returns that same list. A folder that cannot be listed is
     * skipped. For example, logs/app/AES_a and logs/AES_b are collected, while logs/app/a.log is
     * not.
     */
    private static List<File> aesFiles(File dir, List<File> out) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    aesFiles(f, out);
                } else if (f.getName().startsWith("AES")) {
                    out.add(f);
                }
            }
        }
        return out;
    }

    private static void post(LogInfoItem item, List<File> files, IOkHttpRequestCallback callback) {
        // HttpUrl.parse returns null for a missing, malformed or non-http(s) URL, and then no
        // request is sent.
        HttpUrl url = HttpUrl.parse(SPUtil.getString(serverUrlKey, ""));
        if (url == null) {
            mainHandler.post(() -> callback.onError(new IOException("no log server url")));
            return;
        }
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("info", GsonUtil.toJson(item));
        for (File f : files) {
            // Every file goes under the same field "file" with its own name; its bytes are read
            // when the request is sent.
            body.addFormDataPart("file", f.getName(), RequestBody.create(octetType, f));
        }
        Request request = new Request.Builder().url(url).post(body.build()).build();
        // Asynchronous; OkHttp calls back on its own threads.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> callback.onError(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                OkHttpResponseItem result = new OkHttpResponseItem();
                result.statusCode = response.code();
                result.headers = response.headers();
                try {
                    // The whole body is read into memory. A read failure is passed to onFailure,
                    // so the callback still gets exactly one onError.
                    result.body = response.body().bytes();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                result.bodyText = new String(result.body);
                // Only a 2xx status counts as success; any other status becomes an error such as
                // "HTTP 500 <body>".
                if (response.isSuccessful()) {
                    mainHandler.post(() -> callback.onSuccess(result));
                } else {
                    mainHandler.post(() -> callback.onError(new IOException("HTTP " + result.statusCode + " " + result.bodyText)));
                }
            }
        });
    }
}
