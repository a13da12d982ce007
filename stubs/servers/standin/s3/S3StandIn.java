// Stand-in for Amazon S3 as the AWS Android SDK's TransferUtility uploads a log zip to it: a path-style PutObject
// (PUT /<bucket>/<key>, the body plain or in the SDK's aws-chunked form), answered with the ETag (the MD5 of the content)
// that the SDK checks. It keeps each object with its x-amz-meta-* metadata in a folder; GET /<bucket>/<key> serves
// an object back (the download URL) and GET /received lists them.
// Usage: S3StandIn 127.0.0.N [port]; prints "READY http://<ip>:<port> <folder>" once it answers.
package standin.s3;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class S3StandIn {
    static final Map<String, Map<String, Object>> objects = new ConcurrentHashMap<>();

    public static void main(String[] a) throws Exception {
        if (!a[0].matches("127(\\.\\d{1,3}){3}")) throw new IllegalArgumentException("loopback address expected: " + a[0]);
        int port = a.length > 1 ? Integer.parseInt(a[1]) : 80;
        Path store = Files.createTempDirectory("standin-s3-");
        HttpServer http = HttpServer.create(new InetSocketAddress(a[0], port), 0);
        http.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/received")) {
                answer(ex, 200, new Gson().toJson(objects.values()).getBytes(UTF_8), "application/json");
            } else if (ex.getRequestMethod().equals("PUT") && path.indexOf('/', 1) > 0 && ex.getRequestURI().getQuery() == null) {
                put(ex, path, store);
            } else if (ex.getRequestMethod().equals("GET") && objects.containsKey(path)) {
                // The object comes back as application/octet-stream with no x-amz-meta-* headers,
                // where S3 returns the stored Content-Type and metadata.
                answer(ex, 200, Files.readAllBytes(Path.of((String) objects.get(path).get("path"))), "application/octet-stream");
            } else {
                answer(ex, objects.containsKey(path) ? 405 : 404, ("<Error><Code>" + (objects.containsKey(path) ? "MethodNotAllowed"
                        : "NoSuchKey") + "</Code><Resource>" + path + "</Resource></Error>").getBytes(UTF_8), "application/xml");
            }
        });
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        System.out.println("READY http://" + a[0] + ":" + port + " " + store);
    }

    static void put(HttpExchange ex, String path, Path store) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String sha = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
        if (sha != null && sha.startsWith("STREAMING-")) body = unchunk(body);
        Path file = store.resolve(objects.size() + "-" + path.substring(path.lastIndexOf('/') + 1));
        Files.write(file, body);
        Map<String, String> meta = new TreeMap<>();
        ex.getRequestHeaders().forEach((k, v) -> {
            if (k.toLowerCase().startsWith("x-amz-meta-")) meta.put(k.toLowerCase().substring(11), v.get(0));
        });
        String etag = md5(body);
        Map<String, Object> object = new LinkedHashMap<>();
        object.put("bucket", path.substring(1, path.indexOf('/', 1)));
        object.put("key", path.substring(path.indexOf('/', 1) + 1));
        object.put("size", body.length);
        object.put("etag", etag);
        object.put("contentType", ex.getRequestHeaders().getFirst("Content-Type"));
        // The Authorization header is stored but never verified, and any bucket name is taken; S3
        // answers 403 to a bad signature and NoSuchBucket to an unknown bucket.
        object.put("authorization", ex.getRequestHeaders().getFirst("Authorization"));
        object.put("securityToken", ex.getRequestHeaders().getFirst("x-amz-security-token"));
        object.put("metadata", meta);
        object.put("path", file.toString());
        objects.put(path, object);
        ex.getResponseHeaders().set("ETag", "\"" + etag + "\"");
        answer(ex, 200, new byte[0], null);
    }

    /** The aws-chunked body: "<hex size>;chunk-signature=...\r\n<data>\r\n" chunks up to a size of 0. */
    static byte[] unchunk(byte[] body) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int at = 0;
        while (true) {
            int eol = new String(body, at, body.length - at, ISO_8859_1).indexOf("\r\n");
            if (eol < 0) throw new IOException("bad aws-chunked body");
            String head = new String(body, at, eol, ISO_8859_1);
            // Each chunk-signature is skipped unchecked, where S3 verifies it.
            int size = Integer.parseInt(head.split(";")[0].trim(), 16);
            at += eol + 2;
            if (size == 0) return out.toByteArray();
            out.write(body, at, size);
            at += size + 2;
        }
    }

    static String md5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void answer(HttpExchange ex, int code, byte[] out, String type) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }
}
