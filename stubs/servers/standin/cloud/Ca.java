// Stand-in for the cloud's certificate authority (part of the cloud stand-in): one CA kept under
// target/standin-cloud and shared by every cloud stand-in, issuing the broker's certificate (naming its host and
// address) and each device's certificate and key. Its certificate alone goes to truststore.p12, the trust store the
// test JVM is pointed at (pom.xml, surefire argLine).
package standin.cloud;

import java.io.*;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.*;
import java.security.*;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

final class Ca {
    static final Path DIR = Paths.get("target", "standin-cloud");
    static final char[] PASSWORD = "standin".toCharArray();
    static PrivateKey key;
    static X509Certificate cert;

    private Ca() {
    }

    /** Loads the CA, making it first if no cloud stand-in has yet (under a file lock, as several may start). */
    static synchronized void load() throws Exception {
        Files.createDirectories(DIR);
        Path store = DIR.resolve("ca.p12");
        try (FileChannel lockFile = FileChannel.open(DIR.resolve("ca.lock"), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
             FileLock lock = lockFile.lock()) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            if (Files.exists(store)) {
                try (InputStream in = Files.newInputStream(store)) {
                    ks.load(in, PASSWORD);
                }
                key = (PrivateKey) ks.getKey("ca", PASSWORD);
                cert = (X509Certificate) ks.getCertificate("ca");
                return;
            }
            KeyPair pair = rsa();
            X500Name name = new X500Name("CN=Stand-in Cloud CA");
            JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(System.currentTimeMillis() - 86_400_000L),
                    new Date(System.currentTimeMillis() + 3650L * 86_400_000L), name, pair.getPublic());
            b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
            key = pair.getPrivate();
            cert = sign(b, key);
            ks.load(null, null);
            ks.setKeyEntry("ca", key, PASSWORD, new X509Certificate[]{cert});
            try (OutputStream out = Files.newOutputStream(store)) {
                ks.store(out, PASSWORD);
            }
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("standin-cloud-ca", cert);
            try (OutputStream out = Files.newOutputStream(DIR.resolve("truststore.p12"))) {
                trust.store(out, PASSWORD);
            }
        }
    }

    static KeyPair rsa() throws NoSuchAlgorithmException {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        return g.generateKeyPair();
    }

    private static X509Certificate sign(JcaX509v3CertificateBuilder b, PrivateKey signer) throws Exception {
        return new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer)));
    }

    /** A certificate for pair's public key signed by the CA; names (host names or IPv4 addresses) go to its SAN. */
    static X509Certificate issue(String cn, PublicKey pub, String... names) throws Exception {
        JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(cert, new BigInteger(64, new SecureRandom()),
                new Date(System.currentTimeMillis() - 86_400_000L), new Date(System.currentTimeMillis() + 365L * 86_400_000L),
                new X500Name("CN=" + cn), pub);
        if (names.length > 0) {
            GeneralName[] san = new GeneralName[names.length];
            for (int i = 0; i < names.length; i++) {
                san[i] = new GeneralName(names[i].matches("[0-9.]+") ? GeneralName.iPAddress : GeneralName.dNSName, names[i]);
            }
            b.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(san));
        }
        return sign(b, key);
    }

    static String pem(String type, byte[] der) {
        return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(der) + "\n-----END " + type + "-----\n";
    }
}
