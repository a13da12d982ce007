// Stand-in for the app's feedback (log) server: takes the multipart POST of LogSendServerRequest (an "info" part with
// the LogInfoItem as JSON, one "file" part per encrypted log), keeps each upload's parts in a folder of its own and
// answers with a confirmation computed from what came. GET /received lists the uploads kept so far.
// Usage: FeedbackStandIn 127.0.0.N [port]; prints "READY http://<ip>:<port>/feedback <folder>" once it answers.
package standin.feedback;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackStandIn {
    static final List<Map<String, Object>> uploads = new CopyOnWriteArrayList<>();
    static final Gson gson = new Gson();

    public static void main(String[] a) throws Exception {
        if (!a[0].matches("127(\\.\\d{1,3}){3}")) throw new IllegalArgumentException("loopback address expected: " + a[0]);
        int port = a.length > 1 ? Integer.parseInt(a[1]) : 80;
        Path store = Files.createTempDirectory("standin-feedback-");
        HttpServer http = HttpServer.create(new InetSocketAddress(a[0], port), 0);
        http.createContext("/feedback", ex -> {
            try {
                if (!ex.getRequestMethod().equals("POST")) {
                    answer(ex, 405, "{\"result\":\"fail\",\"msg\":\"POST only\"}");
                    return;
                }
                answer(ex, 200, gson.toJson(receive(ex, store)));
            } catch (Exception e) {
                answer(ex, 400, "{\"result\":\"fail\",\"msg\":" + gson.toJson(String.valueOf(e.getMessage())) + "}");
            }
        });
        http.createContext("/received", ex -> answer(ex, 200, gson.toJson(uploads)));
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        System.out.println("READY http://" + a[0] + ":" + port + "/feedback " + store);
    }

    /** Keeps the parts of one upload; its answer names the confirmation, the files and their sizes. */
    static Map<String, Object> receive(HttpExchange ex, Path store) throws IOException {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        if (!b.find()) throw new IOException("multipart/form-data expected");
        String body = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1);
        String confirmId = String.format("FB%04d", uploads.size() + 1);
        Path dir = Files.createDirectories(store.resolve(confirmId));
        JsonObject info = null;
        List<Map<String, Object>> files = new ArrayList<>();
        for (String part : body.split("\r?\n?--" + Pattern.quote(b.group(1)))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) continue;
            String head = part.substring(0, end);
            byte[] content = part.substring(end + 4).getBytes(ISO_8859_1);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            if (name.group(1).equals("info")) {
                info = JsonParser.parseString(new String(content, UTF_8)).getAsJsonObject();
                Files.write(dir.resolve("info.json"), content);
            } else if (file.find()) {
                Path saved = dir.resolve(files.size() + "-" + Path.of(file.group(1)).getFileName());
                Files.write(saved, content);
                Map<String, Object> f = new LinkedHashMap<>();
                f.put("name", file.group(1));
                f.put("size", content.length);
                f.put("path", saved.toString());
                files.add(f);
            }
        }
        if (info == null) throw new IOException("no info part");
        if (files.isEmpty()) throw new IOException("no log file");
        Map<String, Object> upload = new LinkedHashMap<>();
        upload.put("result", "success");
        upload.put("confirmID", confirmId);
        upload.put("info", info);
        upload.put("files", files);
        uploads.add(upload);
        return upload;
    }

    /** A JSON answer with its status code (the statistics stand-in answers with it too). */
    public static void answer(HttpExchange ex, int code, String json) throws IOException {
        byte[] out = json.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }
}
