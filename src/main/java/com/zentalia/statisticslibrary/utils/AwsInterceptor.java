/*
 * Signs each outgoing OkHttp request with the AWS SDK's AWS4Signer before passing it down the
 * chain. intercept hands the request to signRequest, which builds an AWS DefaultRequest that
 * mirrors it: the endpoint (given a trailing slash), the query parameters, the HTTP method and the
 * body bytes. The signer signs that copy with the provider's current credentials. The headers it
 * adds are copied back onto a rebuilt OkHttp request. Of the original request, only the headers
 * and possibly the URL path change.
 */
package com.zentalia.statisticslibrary.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazonaws.DefaultRequest;
import com.amazonaws.auth.AWS4Signer;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.http.HttpMethodName;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class AwsInterceptor implements Interceptor {
    @NonNull private final AWSCredentialsProvider credentialsProvider;
    @NonNull private final String serviceName;

    /**
     * One signer serves every request through this interceptor; its service and region are fixed
     * here and never change afterwards.
     */
    @NonNull private final AWS4Signer signer;

    public AwsInterceptor(
            @NonNull AWSCredentialsProvider credentialsProvider,
            @NonNull String serviceName,
            @NonNull String regionName) {
        this.credentialsProvider = credentialsProvider;
        this.serviceName = serviceName;
        signer = new AWS4Signer();
        signer.setServiceName(serviceName);
        signer.setRegionName(regionName);
    }

    @NonNull
    private HttpUrl resolveEndpoint(
            @NonNull Request.Builder requestBuilder,
            @NonNull DefaultRequest defaultRequest,
            @NonNull HttpUrl endpoint) {
        // The slash is added first so the DefaultRequest endpoint and the OkHttp request carry the
        // same URL; the adjusted URL is returned so the caller reads query parameters from it.
        endpoint = addTrailingSlash(requestBuilder, endpoint);
        defaultRequest.setEndpoint(endpoint.uri());
        return endpoint;
    }

    @NonNull
    private HttpUrl addTrailingSlash(
            @NonNull Request.Builder requestBuilder, @NonNull HttpUrl endpoint) {
        // An HttpUrl always has at least one path segment (a bare host gives [""]), so the index
        // is never negative. Example: ".../log/upload" ends in "upload", which is non-empty, so ""
        // is appended to give ".../log/upload/"; a URL already ending in "/" has "" as its last
        // segment and is left as it is.
        String lastSegment = endpoint.pathSegments().get(endpoint.pathSize() - 1);
        if (!lastSegment.isEmpty()) {
            endpoint = endpoint.newBuilder().addPathSegment("").build();
            // The builder gets the new URL too, otherwise the request that is sent would not match
            // the request that was signed.
            requestBuilder.url(endpoint);
        }
        return endpoint;
    }

    @NonNull
    private Request signRequest(@NonNull Request request) throws IOException {
        Request.Builder requestBuilder = request.newBuilder();
        DefaultRequest defaultRequest = new DefaultRequest(serviceName);

        // The builder's URL may be replaced here, before the signed headers are copied onto the
        // same builder.
        HttpUrl endpoint = resolveEndpoint(requestBuilder, defaultRequest, request.url());
        copyQueryParameters(defaultRequest, endpoint);

        applyHttpMethod(defaultRequest, request.method());
        copyBody(defaultRequest, request.body());

        // Signing comes after the method, parameters and body are set, since the signer reads them
        // from defaultRequest; it writes its result, such as the Authorization header, into
        // defaultRequest's headers.
        signer.sign(defaultRequest, credentialsProvider.getCredentials());
        // header() replaces any existing header of the same name, so a value already on the
        // original request is overwritten rather than duplicated.
        copyHeaders(requestBuilder, defaultRequest.getHeaders());
        return requestBuilder.build();
    }

    private void applyHttpMethod(@NonNull DefaultRequest defaultRequest, @NonNull String httpMethod) {
        // OkHttp methods are upper-case names such as "POST", which match the enum constants
        // directly; a name with no matching constant makes valueOf throw IllegalArgumentException.
        defaultRequest.setHttpMethod(HttpMethodName.valueOf(httpMethod));
    }

    private void copyQueryParameters(
            @NonNull DefaultRequest defaultRequest, @NonNull HttpUrl endpoint) {
        for (String parameter : endpoint.queryParameterNames()) {
            // queryParameter returns only the first value of a name, so a repeated parameter
            // contributes its first value once.
            defaultRequest.addParameter(parameter, endpoint.queryParameter(parameter));
        }
    }

    private void copyBody(@NonNull DefaultRequest defaultRequest, @Nullable RequestBody requestBody) throws IOException {
        // With no body, the DefaultRequest gets no content and no Content-Length header.
        if (requestBody == null) {
            return;
        }

        final Buffer bodyBuffer = new Buffer();
        // The body is copied into an in-memory buffer so the signer can read the bytes as a
        // stream.
        requestBody.writeTo(bodyBuffer);
        defaultRequest.setContent(new ByteArrayInputStream(bodyBuffer.readByteArray()));
        defaultRequest.addHeader("Content-Length", String.valueOf(requestBody.contentLength()));
        bodyBuffer.close();
    }

    private void copyHeaders(
            @NonNull Request.Builder requestBuilder, @NonNull Map<String, String> headers) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            requestBuilder.header(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        // The request that continues down the chain is the signed copy, not chain.request().
        return chain.proceed(signRequest(chain.request()));
    }
}
