/*
 * An OkHttp interceptor that adds HMAC-SHA256 signature headers to each request. signRequest
 * stores the current request's method, encoded path and host in fields. buildSignedHeaders reads
 * those fields, with the constructor's project, origin, uuid and body, to build a canonical
 * request, a string to sign and an Authorization header. The signing key comes from chained HMACs
 * seeded with the uuid. The payload hash covers the body string passed to the constructor.
 * buildSignedHeaders needs a prior signRequest call; called alone, its method, path and host are
 * null.
 */
package com.zentalia.statisticslibrary.utils;

import android.util.Log;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

public class ZentaLiaInterceptor implements Interceptor {

    private static final String logTag = "ZentaLiaInterceptor";
    private String projectName;
    private String uuid;
    private String body;
    private String origin;
    private String httpMethod,encodedPath,host;
    public ZentaLiaInterceptor(String projectname,String origin,String uuid,String body){
        String tempProject = "unkonw";

        try {
            // URL-encoding turns, for example, "my app" into "my+app", and the encoded form is
            // what goes into the headers and the credential scope. Every Java platform supports
            // UTF-8, so the fallback value stays in place only if encoding fails.
            tempProject = URLEncoder.encode(projectname,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d("ZentaLiaInterceptorAABB","projectname="+projectname);
        this.projectName = tempProject;
        this.origin = origin;
        this.uuid = uuid;
        this.body = body;
    }

    private Request signRequest(@NonNull Request request) throws IOException {
        Request.Builder builder = request.newBuilder();
         // These fields carry request data into buildSignedHeaders, which takes no parameters.
         httpMethod = request.method();

         encodedPath =request.url().encodedPath();
         host = request.url().host();

        Buffer requestBuffer = new Buffer();
        // A request without a body (a GET) has none to write.
        if (request.body() != null) {
            request.body().writeTo(requestBuffer);
        }

        // addHeader appends, so a header name already on the request ends up with two values.
        addHeaders(builder,buildSignedHeaders());
        return builder.build();
    }

    private void addHeaders(@NonNull Request.Builder requestBuilder, @NonNull Map<String, String> headers) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            requestBuilder.addHeader(entry.getKey(), entry.getValue());
        }
    }


    /**
     * Each hmacSha256 result feeds the next call, starting from "LKP1" plus the secret and ending
     * with "zentalia_request". Returns null if any step throws.
     */
    private byte[] deriveSigningKey(String ableSecret,String x_zentalia_date,String x_zentalia_origin,String deviceInfoStr){
        String Prefix = "LKP1";
        Prefix += ableSecret;
        byte[] prepareProject = null;
        try {
            prepareProject = Prefix.getBytes("UTF8");
            // Each step's output becomes input to the next HMAC, so changing any one of date,
            // origin or project changes the final key.
            prepareProject = ToolUtils.hmacSha256(x_zentalia_date,prepareProject);
            prepareProject =  ToolUtils.hmacSha256(x_zentalia_origin,prepareProject);
            prepareProject = ToolUtils.hmacSha256(deviceInfoStr,prepareProject);
            final String fixRequest = "zentalia_request";
            prepareProject = ToolUtils.hmacSha256(fixRequest,prepareProject);
            return prepareProject;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    public Map<String, String> buildSignedHeaders(){
        final String tag = "ZentaLiaInterceptor";
       final String apikey = uuid;
        final String origin = this.origin;
        final String project = this.projectName;

        // Both strings come from the same instant in UTC, so the date stamp is always the first
        // eight characters of the timestamp.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // A single instant feeds both formats, so the date stamp and the timestamp cannot fall on
        // different days.
        long time = System.currentTimeMillis();
        Date date = new Date(time);
        String headDataString = sdf.format(date);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String sigKDataString = dateFormat.format(date);

        final String httpmethoud = httpMethod;
        final String canonicalUri = encodedPath;

                // canonical headers, in sorted key order
                final String canonical_headers_str = "host:" + host + "\n" +
                        "x-zentalia-date:" + headDataString + "\n" +
                        "x-zentalia-origin:" + origin + "\n" +
                        "x-zentalia-project:" + project + "\n" +
                        "x-zentalia-uuid:" + apikey + "\n";

                // The query string is always empty, so query parameters take no part in the
                // signature.
                final String canonical_query_string = "";
                final String signed_headers = "host;x-zentalia-date;x-zentalia-origin;x-zentalia-project;x-zentalia-uuid";

                // The hash is of the constructor's body string, so it is fixed for the
                // interceptor's lifetime.
                String payloadHash = ToolUtils.sha256Hex(body);

                // The canonical headers already end with a newline, and the join adds another, so
                // a blank line separates the last header from the signed-header list:
                // "...x-zentalia-uuid:<uuid>\n\nhost;x-zentalia-date;...".
                final String test_canonical_request = httpmethoud + "\n" +
                    canonicalUri + "\n" +
                    canonical_query_string + "\n" +
                    canonical_headers_str + "\n" +
                    signed_headers + "\n" +
                    payloadHash;
            Log.d(tag,"canonical_request="+test_canonical_request);



                String algorithm = "LKP1-HMAC-SHA256";
                String originalDateTime = headDataString;
                // Credential scope: date/origin/project/zentalia_request, in that order, matching
                // the key derivation steps.
                String expectedCredential = sigKDataString + "/" + origin+ "/" + project + "/zentalia_request";
                final String expectedCanonicalRequestHash = ToolUtils.sha256Hex(test_canonical_request);

                String expectedStringToSign =
                algorithm + "\n" +
                        originalDateTime + "\n" +
                        expectedCredential + "\n" +
                        expectedCanonicalRequestHash;
                Log.d(tag,"string_to_sign="+expectedStringToSign);


                // The project is the fourth argument, so the key chain runs date, origin, project,
                // the same order as expectedCredential.
                byte[] signingKey = deriveSigningKey(uuid,sigKDataString,origin,project);
                Log.d(tag,"signing_key="+signingKey);


                // If signing throws, this stays null and the header ends in "Signature=null".
                String expectedSignature = null;
                try {
                    expectedSignature = ToolUtils.toHex(ToolUtils.hmacSha256(expectedStringToSign,signingKey));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            // The result has the form "LKP1-HMAC-SHA256
            // Credential=zentalia/<date>/<origin>/<project>/zentalia_request, SignedHeaders=...,
            // Signature=<hex>".
            final String expectedAuthHeader = algorithm + " " +
                    "Credential=" + "zentalia" + "/" + expectedCredential + ", " +
                    "SignedHeaders=" + signed_headers + ", " +
                    "Signature=" + expectedSignature;


            // A LinkedHashMap keeps insertion order, so the headers are added to the request in
            // exactly this order.
            final Map<String,String> map = new LinkedHashMap<>();
            map.put("X-Zentalia-Date",headDataString);
            map.put("X-Zentalia-Uuid",uuid);
            map.put("X-Zentalia-Project",project);
            map.put("X-Zentalia-Origin",this.origin);
            // The payload hash from the canonical request is also sent on its own in this header.
            map.put("X-Zentalia-Content",payloadHash);
            map.put("Authorization",expectedAuthHeader);


            Log.d(tag,"Date="+headDataString);
            Log.d(tag,"Uuid="+uuid);
            Log.d(tag,"Project="+project);
            Log.d(tag,"Origin="+origin);
            Log.d(tag,"Content="+payloadHash);
            Log.d(tag,"Authorization="+expectedAuthHeader);
            return map;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The signed copy continues down the chain; the original request is not sent.
        Request signedRequest = signRequest(chain.request());
        Log.d("ZentaLiaInterceptorAA","signedRequest.head="+signedRequest.headers());
        return chain.proceed(signedRequest);
    }
}
