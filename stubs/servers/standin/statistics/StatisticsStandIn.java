// Stand-in for the statistics server of com.zentalia.statisticslibrary: device registration
// (/datav2/app/device/info, answering the reporting status and the allowed levels), events (/datav2/app/event, one
// JSON object or an array; 401 for a device it has not registered, as after an expiry) and the log upload request
// (/datav2/log/upload, answering fresh temporary S3 credentials, bucket, file key and download URL on the S3
// stand-in). It keeps everything it receives; GET /received lists it.
// Usage: StatisticsStandIn 127.0.0.N s3-url [levels, default INFO,WARNING,ERROR] [port];
// prints "READY http://<ip>:<port>" once it answers.
package standin.statistics;

import static java.nio.charset.StandardCharsets.UTF_8;
import static standin.feedback.FeedbackStandIn.answer;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class StatisticsStandIn {
    static final Gson gson = new Gson();
    static final SecureRandom random = new SecureRandom();
    /** Registered devices by uuid. */
    static final Map<String, JsonObject> devices = new ConcurrentHashMap<>();
    static final List<Object> received = new CopyOnWriteArrayList<>();
    static final AtomicInteger requests = new AtomicInteger();

    public static void main(String[] a) throws Exception {
        if (!a[0].matches("127(\\.\\d{1,3}){3}")) throw new IllegalArgumentException("loopback address expected: " + a[0]);
        String s3 = a[1].replaceAll("/+$", "");
        List<String> levels = Arrays.asList((a.length > 2 ? a[2] : "INFO,WARNING,ERROR").split(","));
        int port = a.length > 3 ? Integer.parseInt(a[3]) : 80;
        HttpServer http = HttpServer.create(new InetSocketAddress(a[0], port), 0);
        http.createContext("/datav2/app/device/info", ex -> {
            JsonObject device = JsonParser.parseString(body(ex)).getAsJsonObject();
            devices.put(uuid(ex), device);
            keep("device", ex, device);
            JsonObject data = new JsonObject();
            data.addProperty("status", 1);
            data.addProperty("appLevel", gson.toJson(levels));
            answer(ex, 200, "{\"result\":\"success\",\"api\":{\"data\":" + data + "}}");
        });
        http.createContext("/datav2/app/event", ex -> {
            JsonElement events = JsonParser.parseString(body(ex));
            ex.setAttribute("request", requests.incrementAndGet());
            if (!devices.containsKey(uuid(ex))) {
                answer(ex, 401, "{\"result\":\"expired\"}");
                return;
            }
            for (JsonElement event : events.isJsonArray() ? events.getAsJsonArray() : List.of(events)) keep("event", ex, event);
            answer(ex, 200, "{\"result\":\"success\"}");
        });
        http.createContext("/datav2/log/upload", ex -> {
            JsonObject log = JsonParser.parseString(body(ex)).getAsJsonObject();
            if (!devices.containsKey(uuid(ex))) {
                answer(ex, 401, "{\"result\":\"expired\"}");
                return;
            }
            keep("logUpload", ex, log);
            String fileKey = ex.getRequestHeaders().getFirst("X-Zentalia-Project") + "/" + uuid(ex) + "/"
                    + text(log, "logType") + "/" + text(log, "confirmationID") + "-" + System.currentTimeMillis() + ".zip";
            JsonObject data = new JsonObject();
            // The values are random and only shaped like temporary AWS credentials: an ASIA prefix
            // and 16 hex digits, plus a secret and a session token. Unlike keys issued by AWS STS,
            // nothing can verify them.
            data.addProperty("accessKeyId", String.format("ASIA%016X", random.nextLong()));
            data.addProperty("secretAccessKey", token(20));
            data.addProperty("sessionToken", token(32));
            data.addProperty("bucket", "statistics-logs");
            data.addProperty("fileKey", fileKey);
            data.addProperty("downloadUrl", s3 + "/statistics-logs/" + fileKey);
            data.add("metadataKeys", gson.toJsonTree(List.of("content", "subject", "receivers")));
            answer(ex, 200, "{\"result\":\"success\",\"api\":{\"data\":" + data + "}}");
        });
        http.createContext("/received", ex -> answer(ex, 200, gson.toJson(received)));
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        System.out.println("READY http://" + a[0] + ":" + port);
    }

    static void keep(String kind, HttpExchange ex, JsonElement what) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("kind", kind);
        entry.put("uuid", uuid(ex));
        entry.put("project", ex.getRequestHeaders().getFirst("X-Zentalia-Project"));
        entry.put("request", ex.getAttribute("request"));
        entry.put("body", what);
        received.add(entry);
    }

    static String uuid(HttpExchange ex) {
        return String.valueOf(ex.getRequestHeaders().getFirst("X-Zentalia-Uuid"));
    }

    static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), UTF_8);
    }
}
