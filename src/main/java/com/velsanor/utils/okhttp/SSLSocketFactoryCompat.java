/*
 * Supplies an SSLSocketFactory that presents a client certificate and narrows each created
 * socket's TLS settings. A static block runs once at class load and probes a default SSLSocket. It
 * keeps every supported protocol whose name lacks "SSL" and, below API 21, builds a cipher suite
 * set. The constructor copies a PKCS12 keystore from app assets into internal storage if absent,
 * loads it, and builds a TLS SSLContext from its keys plus the caller's trust manager. Each
 * createSocket overload lets that context's factory build the socket, then applies the static
 * choices before returning it.
 */
package com.velsanor.utils.okhttp;

import android.os.Build;

import com.velsanor.MainApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * An SSLSocketFactory implementation that addresses several problems on early Android versions:
 * <ul>
 * <li>Disabling SSLv3 due to POODLE problem.</li>
 * <li>Disabling weak cipher suites.</li>
 * </ul>
 */
public class SSLSocketFactoryCompat extends SSLSocketFactory {
    /**
     * Shared by every instance and computed once in the static block; applyTlsSettings skips it if
     * unset.
     */
    static String[] enabledProtocols;
    /**
     * Assigned only when SDK_INT is below 21; otherwise it stays null and sockets keep the
     * system's cipher suites.
     */
    static String[] enabledCipherSuites;

    static {
        try {
            // An unconnected socket used only to ask which protocols and suites the platform
            // offers.
            SSLSocket s = (SSLSocket) SSLSocketFactory.getDefault().createSocket();
            if (s != null) {
                //get TLS Protocol (isn't android dependend)
                List<String> newProtocolList = new LinkedList<>();
                for (String supportedProtocol : s.getSupportedProtocols()) {
                    // Uppercasing catches any case of "SSL". From SSLv3, TLSv1, TLSv1.1 and
                    // TLSv1.2, the last three are kept.
                    if (!supportedProtocol.toUpperCase().contains("SSL"))
                        newProtocolList.add(supportedProtocol);
                }

                enabledProtocols = newProtocolList.toArray(new String[newProtocolList.size()]);

                //default cipher suites (android version specific)
                if (Build.VERSION.SDK_INT < 21) {

                    //default cipher suites (android version < 21)
                    List<String> defaultCiphers = Arrays.asList(new String[]{
                            "TLS_RSA_WITH_AES_256_GCM_SHA384"
                            , "TLS_RSA_WITH_AES_128_GCM_SHA256"
                            , "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256"
                            , "TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256"
                            , "TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384"
                            , "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256"
                            , "TLS_ECHDE_RSA_WITH_AES_128_GCM_SHA256"
                            , "TLS_RSA_WITH_3DES_EDE_CBC_SHA"
                            , "TLS_RSA_WITH_AES_128_CBC_SHA"
                            , "TLS_RSA_WITH_AES_256_CBC_SHA"
                            , "TLS_ECDHE_ECDSA_WITH_3DES_EDE_CBC_SHA"
                            , "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA"
                            , "TLS_ECDHE_RSA_WITH_3DES_EDE_CBC_SHA"
                            , "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA"
                    });

                    //get current cipher suites
                    List<String> supportedCiphers = Arrays.asList(s.getSupportedCipherSuites());

                    //get intersection
                    Set<String> intersectedCiphers = new HashSet<>(defaultCiphers);
                    // Keeps only preset names the device supports, so setEnabledCipherSuites is
                    // never handed an unknown suite.
                    intersectedCiphers.retainAll(supportedCiphers);

                    //add explicitly enabled cipher suites
                    Set<String> modifiedCiphers = new HashSet<>(intersectedCiphers);
                    Set<String> enabledCiphersList = new HashSet<>(Arrays.asList(s.getEnabledCipherSuites()));
                    // The union only adds preset suites and never drops defaults. Enabled {A,B}
                    // plus intersection {B,C} gives {A,B,C}, in HashSet order.
                    modifiedCiphers.addAll(enabledCiphersList);

                    enabledCipherSuites = modifiedCiphers.toArray(new String[modifiedCiphers.size()]);
                }
            }
        } catch (IOException e) {
            // Turns a probe failure into an unchecked exception, so class initialization fails and
            // every later use of the class fails too.
            throw new RuntimeException(e);
        }
    }

    private SSLSocketFactory delegate;

    public SSLSocketFactoryCompat(X509TrustManager trustManager, String path, String fileName) {
        try {
            FileInputStream fis;
            // path is both the asset name and the file name under the app's files directory.
            String strFullPath = MainApplication.instance.getFilesDir().getAbsolutePath()
                    + File.separator + path;
            File file = new File(strFullPath);


            // The first use copies the asset to that location, and later uses read the existing
            // copy. Either way, the same file is then opened.
            if (!file.exists()) {

                copyAssetToFile(strFullPath, path);

                fis = new FileInputStream(file);
            } else {
                fis = new FileInputStream(file);
            }

            KeyStore clientKeyStore = KeyStore.getInstance("PKCS12");
            // The characters of fileName serve as the keystore password.
            clientKeyStore.load(fis, fileName.toCharArray());

            //生成KeyManager、TrustManager
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.
                    getInstance("X509");
            // The same characters must also unlock the private key inside the keystore.
            keyManagerFactory.init(clientKeyStore, fileName.toCharArray());

            KeyManager[] keyManagers = keyManagerFactory.getKeyManagers();
            // The key managers present the client certificate, and the caller's trust manager
            // alone decides which server certificates are accepted.
            X509TrustManager[] tmList = {trustManager};
            //生成ssl context
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagers, tmList, new SecureRandom());
            //使用SSLSocketFactory创建SSLSocket，既启用TLS protocol和cipher suites
            this.delegate = sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Combined with every asset byte in copyAssetToFile; final, so subclasses cannot change it.
     */
    protected final int xorKey() {
        return 2;
    }

    /**
     * Copies one byte at a time and XORs each byte with xorKey(). Returns false if an IOException
     * stops the copy, after deleting the partial file so that the next call copies it again.
     */
    protected boolean copyAssetToFile(String filePath, String pfxFileName) {
        try {
            InputStream open = MainApplication.instance.getAssets().open(pfxFileName);
            File file = new File(filePath);
            if (!file.exists()) {
                file.createNewFile();
            }

            int bufferlen;
            FileOutputStream fos = new FileOutputStream(filePath);
            // read returns 0 to 255, or -1 at the end, so the loop stops only at the end. For
            // example, 65 ^ 2 = 67 is written as one byte.
            while ((bufferlen = open.read()) != -1) {
                fos.write(bufferlen ^ xorKey());
            }

            open.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            new File(filePath).delete();
            return false;
        }

        return true;
    }

    /**
     * Replaces the socket's protocols every time, but touches cipher suites only below API 21.
     */
    private void applyTlsSettings(SSLSocket s) {
        if (enabledProtocols != null)
            s.setEnabledProtocols(enabledProtocols);

        // for API level 21+, let the system handle secure cipher suites
        if (Build.VERSION.SDK_INT < 21 && enabledCipherSuites != null) {
            s.setEnabledCipherSuites(enabledCipherSuites);
        }
    }

    @Override
    public String[] getDefaultCipherSuites() {
        // Returns the shared static array itself, so callers must not modify it.
        return enabledCipherSuites;
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return enabledCipherSuites;
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an existing connection, as a proxy tunnel does; autoClose decides
        // whether closing it also closes s. Settings are applied before returning, so they are in
        // place before any handshake.
        Socket s1 = delegate.createSocket(s, host, port, autoClose);
        if (s1 instanceof SSLSocket)
            applyTlsSettings((SSLSocket) s1);
        return s1;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        // Same build-then-configure order as the layered overload, connecting by host name.
        Socket s = delegate.createSocket(host, port);
        if (s instanceof SSLSocket)
            applyTlsSettings((SSLSocket) s);
        return s;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        Socket s = delegate.createSocket(host, port, localHost, localPort);
        if (s instanceof SSLSocket)
            applyTlsSettings((SSLSocket) s);
        return s;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        // Same order, connecting by resolved address.
        Socket s = delegate.createSocket(host, port);
        if (s instanceof SSLSocket)
            applyTlsSettings((SSLSocket) s);
        return s;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        // Same order, with an explicit local address and port to bind.
        Socket s = delegate.createSocket(address, port, localAddress, localPort);
        if (s instanceof SSLSocket)
            applyTlsSettings((SSLSocket) s);
        return s;
    }

}
