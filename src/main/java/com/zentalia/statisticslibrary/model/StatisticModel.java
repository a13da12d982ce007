/*
 * Builds and sends the statistics server's POST requests and turns each answer into a listener
 * call. Every request goes through post, which joins the stored base URL with a path, adds a
 * signing interceptor built from the project name, platform, uuid and body, and passes the status
 * code and body to a Reply. appName is shared state: initDevice and getUpLoadMessage overwrite it,
 * and event posts sign with its latest value.
 */
package com.zentalia.statisticslibrary.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zentalia.statisticslibrary.bean.DeviceBackData;
import com.zentalia.statisticslibrary.bean.EventBackData;
import com.zentalia.statisticslibrary.bean.UpLoadMessage;
import com.zentalia.statisticslibrary.utils.Constants;
import com.zentalia.statisticslibrary.utils.ToolUtils;
import com.zentalia.statisticslibrary.utils.ZentaLiaInterceptor;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Requests to the statistics server, each signed by ZentaLiaInterceptor. The server's base URL is
 * the Constants.serverUrl setting; the hosts in Constants give only the paths. Listeners are called
 * on OkHttp's threads.
 */
public class StatisticModel {
    /**
     * Every body is sent with this JSON type, also when the content is a JSON array.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final String eventPath = "/datav2/app/event";
    /**
     * One shared base client; post derives a new client from it per request, so the connection
     * pool is shared while each call gets its own interceptor.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private final Context context;
    private final Gson gson = new Gson();
    private String appName;

    public StatisticModel(Context context) {
        this.context = context;
        // Starts as the app's visible label, until initDevice or getUpLoadMessage replaces it.
        appName = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /**
     * Common callback of post, so each public method can read the status code and body in its own
     * way.
     */
    private interface Reply {
        /** code is 0 when no answer came, body then null. */
        void done(int code, String body, Exception e);
    }

    /**
     * The reply runs later on an OkHttp thread, or at once on the caller's thread when building
     * the request throws.
     */
    private void post(String path, String project, String uuid, String body, final Reply reply) {
        try {
            String base = ToolUtils.getString(context, Constants.serverUrl, "").replaceAll("/+$", "");
            Request request = new Request.Builder().url(base + path).post(RequestBody.create(JSON, body)).build();
            // The interceptor gets the exact body string so its signature covers what is sent; a
            // new client is needed each time because its arguments change per request.
            client.newBuilder().addInterceptor(new ZentaLiaInterceptor(project, Constants.platform, uuid, body)).build()
                    .newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    reply.done(0, null, e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        // The body is read whole before close, since it cannot be read after the
                        // response is closed. Every status, 4xx and 5xx included, arrives here
                        // with e null.
                        reply.done(response.code(), response.body().string(), null);
                    } finally {
                        response.close();
                    }
                }
            });
        } catch (Exception e) {
            // No or a bad server URL: the request fails like one that got no answer.
            reply.done(0, null, e);
        }
    }

    /**
     * Prefers the exception text; with no exception it reports the status, e.g. code 500 gives
     * "HTTP 500".
     */
    private static String error(int code, Exception e) {
        return e != null ? String.valueOf(e) : "HTTP " + code;
    }

    public void initDevice(String appName, String json, String uuid, final OnUpDeviceListener listener) {
        this.appName = appName;
        // Only the path of the configured registration URL is used; its host is replaced by the
        // serverUrl setting.
        post(HttpUrl.get(Constants.deviceInfoUrl).encodedPath(), appName, uuid, json, (code, body, e) -> {
            DeviceBackData data = null;
            try {
                // A non-2xx status, or a body that parses to null, leaves data null and reports an
                // error; a parse failure replaces e so its message is the one reported.
                data = code / 100 == 2 ? gson.fromJson(body, DeviceBackData.class) : null;
            } catch (Exception x) {
                e = x;
            }
            if (data == null) {
                listener.onError(error(code, e));
            } else {
                listener.onSuccess(data);
            }
        });
    }

    private void postEvent(String body, Reply reply) {
        // The uuid is read from preferences at each send; an unset one is sent as an empty string.
        post(eventPath, appName, ToolUtils.getString(context, Constants.uuidKey, ""), body, reply);
    }

    /** Sends one event (a JSON object); HTTP 401 means the device registration expired. */
    public void upEvent(final String content, final OnUpEventListener listener) {
        postEvent(content, (code, body, e) -> {
            // 401 is checked before the 2xx range so an expired registration hands the content
            // back for resending; every other outcome, including no answer (code 0), is an error.
            if (code == 401) {
                listener.onExpire(content);
            } else if (code / 100 == 2) {
                listener.onSuccess(new EventBackData());
            } else {
                listener.onError(error(code, e));
            }
        });
    }

    /** Sends the events as one JSON array; HTTP 401 means the device registration expired. */
    public void upEvents(final List<String> contents, final OnUpEventsListener listener) {
        // Each entry must already be a JSON object: joining "{a}" and "{b}" gives "[{a},{b}]", and
        // an empty list sends "[]".
        postEvent("[" + TextUtils.join(",", contents) + "]", (code, body, e) -> {
            if (code == 401) {
                // The same list is handed back so all of its events can be resent after
                // registering again.
                listener.onExpire(contents);
            } else if (code / 100 == 2) {
                listener.onSuccess(new EventBackData());
            } else {
                listener.onError(error(code, e));
            }
        });
    }

    /** Asks where and with which S3 session credentials a log zip is uploaded. */
    public void getUpLoadMessage(String appName, String content, String uuid, final OnGetUpLoadMessageListener listener) {
        this.appName = appName;
        post(HttpUrl.get(Constants.logUploadUrl).encodedPath(), appName, uuid, content, (code, body, e) -> {
            UpLoadMessage message = null;
            try {
                message = code / 100 == 2 ? gson.fromJson(body, UpLoadMessage.class) : null;
            } catch (Exception x) {
                e = x;
            }
            if (message == null) {
                // Without an exception, e.g. on a 403 answer, the failure is an IOException with
                // the text "HTTP 403".
                listener.onFaile(e != null ? e : new IOException(error(code, null)));
            } else {
                listener.onSuccess(message);
            }
        });
    }
}
