/*
 * Trust manager whose client and server checks return without examining the certificate chain or
 * throwing, and which reports an empty list of accepted issuers; SoftlinkBase hands it to its TLS
 * context.
 */
package com.android.wiimu.softlink.presenter;

import javax.net.ssl.X509TrustManager;

/**
 * 证书管理
 */
public class AmazonX509TrustManager implements X509TrustManager {

    @Override
    public void checkClientTrusted(
            final java.security.cert.X509Certificate[] x509Certificates, final String s) {
        // do nothing - accept everything
    }

    @Override
    public void checkServerTrusted(
            final java.security.cert.X509Certificate[] x509Certificates, final String s) {
        // do nothing - accept everything
    }

    @Override
    public java.security.cert.X509Certificate[] getAcceptedIssuers() {
        return new java.security.cert.X509Certificate[0];
    }
}
