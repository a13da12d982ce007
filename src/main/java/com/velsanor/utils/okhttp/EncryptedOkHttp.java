package com.velsanor.utils.okhttp;

import android.annotation.SuppressLint;

import com.velsanor.MainApplication;

import java.io.File;
import java.io.IOException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Client of speakers whose security mode is "https": TLS with the client certificate that
 * SSLSocketFactoryCompat copies out of a hidden app asset. That asset, its name and its password are
 * not part of this tree (none is decoded or made up), so when the certificate is missing every call
 * fails at once with an IOException instead of reaching the speaker.
 */
public class EncryptedOkHttp extends HttpRequestUtils {
    /** Name and password of the hidden certificate asset; unknown here. */
    static final String certAsset = "";
    static final String certPassword = "";

    private static EncryptedOkHttp instance;

    public static synchronized EncryptedOkHttp getInstance() {
        if (instance == null) {
            instance = new EncryptedOkHttp(certAsset, certPassword);
        }
        return instance;
    }

    protected EncryptedOkHttp(String asset, String password) {
        // Needs MainApplication.instance set, so getInstance must not run before
        // MainApplication.onCreate.
        X509TrustManager trustAll = new TrustAllManager();
        // The factory copies the asset into the files folder, where the check below finds it.
        SSLSocketFactoryCompat factory = asset.isEmpty() ? null : new SSLSocketFactoryCompat(trustAll, asset, password);
        // Checked after the factory is built, because building it is what copies the asset into
        // place.
        if (factory == null || !new File(MainApplication.instance.getFilesDir(), asset).isFile()) {
            // newBuilder keeps the timeouts of the inherited client; every call then fails through
            // the usual onError path.
            client = client.newBuilder().addInterceptor(chain -> {
                throw new IOException("speaker client certificate not available");
            }).build();
            // Returns here so the client is never given a socket factory without the certificate.
            return;
        }
        client = client.newBuilder().sslSocketFactory(factory, trustAll)
                .hostnameVerifier((host, session) -> true).build();
    }

    /** Speakers present self-signed certificates for their IP address. */
    @SuppressLint("TrustAllX509TrustManager")
    static class TrustAllManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
