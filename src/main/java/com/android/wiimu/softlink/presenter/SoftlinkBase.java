/*
 * Builds the one shared OkHttpClient that the softlink requests use. When SoftlinkConfig reports
 * no encryption the client is plain, with a 15-second connect timeout. Otherwise init loads a
 * PKCS12 key store from the app's files directory and wraps it in a TLS socket factory; the store
 * is first recovered from an app asset by XOR-ing each byte. getName and getPwd choose by the same
 * two config checks, so the key store file and its password come from one mode. init must run
 * before any subclass request, because those return early while the client is null.
 */
package com.android.wiimu.softlink.presenter;

import android.content.Context;

import com.android.wiimu.softlink.config.SoftlinkConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class SoftlinkBase {

    /**
     * Shared by every subclass; it stays null until init runs, and each later init replaces it.
     */
    protected static OkHttpClient mOkHttpClient;

    /**
     * Streams the asset chosen by getName into filepath one byte at a time, so the file on disk
     * holds the decoded form. Returns false on any IOException and true once both streams are
     * closed.
     */
    protected static boolean copyToSD(Context context, String filepath) {
        try {
            int data;
            InputStream inputStream = context.getAssets().open(getName());
            File download = new File(filepath);
            if (!download.exists()) {
                download.createNewFile();
            }
            FileOutputStream outputStream = new FileOutputStream(filepath);

            // the asset is stored XOR-ed byte by byte
            while ((data = inputStream.read()) != -1) {
                // read yields 0..255 or -1, and -1 ends the loop, so the XOR result stays within
                // one byte; write keeps only the low eight bits.
                outputStream.write(data ^ getConstant());
            }

            inputStream.close();
            outputStream.close();

            return true;
        } catch (IOException e1) {
            e1.printStackTrace();
            return false;
        }
    }

    private static final int getConstant() {
        return 0x02;
    }

    /**
     * Checks the same two config flags in the same order as getPwd, first match wins, so the file
     * name and the password always belong to one mode. Each name is assembled one character at a
     * time.
     */
    protected static final String getName() {
        if (SoftlinkConfig.isEncryptedHttps()) {
            StringBuilder mBuilder = new StringBuilder();
            mBuilder.append('c');
            mBuilder.append('e');
            mBuilder.append("r");
            mBuilder.append("t");
            mBuilder.append('i');
            mBuilder.append('f');
            mBuilder.append('i');
            mBuilder.append('c');
            mBuilder.append('a');
            mBuilder.append('t');
            mBuilder.append('e');
            mBuilder.append('_');
            mBuilder.append('o');
            mBuilder.append('l');
            mBuilder.append('d');
            return mBuilder.toString();
        } else if (SoftlinkConfig.isEncryptedHttps2()) {
            StringBuilder mBuilder = new StringBuilder();
            mBuilder.append('c');
            mBuilder.append("e");
            mBuilder.append('r');
            mBuilder.append('t');
            mBuilder.append('i');
            mBuilder.append('f');
            mBuilder.append('i');
            mBuilder.append('c');
            mBuilder.append('a');
            mBuilder.append('t');
            mBuilder.append('e');
            mBuilder.append("_");
            mBuilder.append('n');
            mBuilder.append("e");
            mBuilder.append('w');
            return mBuilder.toString();
        } else {
            return "";
        }
    }

    private static final String getPwd() {
        if (SoftlinkConfig.isEncryptedHttps()) {
            return "KEYSTORE_PASSWORD_OLD";
        } else if (SoftlinkConfig.isEncryptedHttps2()) {
            return "KEYSTORE_PASSWORD_NEW";
        } else {
            return "";
        }
    }

    /**
     * Returns null when any step throws, including the final catch-all for Throwable, and init
     * passes that null on to the builder unchanged.
     */
    private static SSLSocketFactory getSSLSocketFactory(Context context) {
        String pfxPassword = getPwd();
        try {

            InputStream inputStream = null;
            //读取证书文件，不存在时先从assets复制
            String pfxPath = context.getFilesDir().getAbsolutePath() + File.separator + getName();
            File pfxFile = new File(pfxPath);
            // The decoded key store is written once and then reused. An existing file is never
            // refreshed from the assets, so a changed asset only takes effect after the file is
            // removed.
            if (!pfxFile.exists()) {
                copyToSD(context, pfxPath);
            }
            inputStream = new FileInputStream(pfxFile);

            //加载PKCS12证书
            KeyStore clientStore = KeyStore.getInstance("PKCS12");
            // The same password opens the store here and unlocks its private key in kmf.init
            // below.
            clientStore.load(inputStream, pfxPassword.toCharArray());

            KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
            kmf.init(clientStore, pfxPassword.toCharArray());
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // The key managers present the client key from the store to the server, while server
            // chains go to AmazonX509TrustManager.
            sslContext.init(kmf.getKeyManagers(), new X509TrustManager[]{new AmazonX509TrustManager()}, new SecureRandom());
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            return sslSocketFactory;
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (Throwable e) {

        }
        return null;
    }

    public static void init(Context context) {
        OkHttpClient.Builder mBuilder = null;
        // Both branches keep the 15-second connect timeout; only the encrypted branch adds the
        // host name verifier and the socket factory.
        if (!SoftlinkConfig.isEncrypted()) {
            //unencrypted
            mBuilder = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS);
        } else {
            //encrypted
            SSLSocketFactory sslSocketFactory = getSSLSocketFactory(context);
            mBuilder = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .hostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String s, SSLSession sslSession) {
                            return true;
                        }
                    }).sslSocketFactory(sslSocketFactory);
        }
        mOkHttpClient = mBuilder.build();
    }

}
