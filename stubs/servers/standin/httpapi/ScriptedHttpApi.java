// Stand-in for a speaker's httpapi.asp (port 80) that answers each command with the replies its command line gives, in
// turn (the last one again and again), for the answers the speaker stand-in never gives: a dropped connection
// (<drop>: closed unanswered), a body cut short (<cut>: 64 bytes announced, "OK" sent), a status sequence of the
// caller's choosing. GET /asked?command=X answers how many requests of X came.
// Usage: ScriptedHttpApi 127.0.0.N command=reply|reply... ...; prints "READY <ip>" once it answers.
package standin.httpapi;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class ScriptedHttpApi {
    static final String DROP = "<drop>", CUT = "<cut>";
    static final Map<String, Queue<String>> replies = new ConcurrentHashMap<>();
    static final Map<String, AtomicInteger> asked = new ConcurrentHashMap<>();

    public static void main(String[] a) throws Exception {
        if (!a[0].matches("127(\\.\\d{1,3}){3}")) throw new IllegalArgumentException("loopback address expected: " + a[0]);
        for (int i = 1; i < a.length; i++) {
            String[] script = a[i].split("=", 2);
            replies.put(script[0], new ConcurrentLinkedQueue<>(Arrays.asList(script[1].split("\\|", -1))));
        }
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(a[0], 80));
        System.out.println("READY " + a[0]);
        while (true) {
            try (Socket s = server.accept()) {
                answer(s);
            } catch (IOException e) {
                // the client left
            }
        }
    }

    static void answer(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF_8));
        String request = in.readLine(); // GET /httpapi.asp?command=... HTTP/1.1
        for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
        }
        if (request == null || !request.contains("command=")) return;
        // Only the name before the first ':' or space picks the reply and its arguments are
        // ignored, so setDeviceName:A and setDeviceName:B share one script, where a speaker acts
        // on them.
        String command = request.substring(request.indexOf("command=") + 8).split("[: ]")[0];
        String reply;
        if (request.startsWith("GET /asked?")) {
            AtomicInteger n = asked.get(command);
            reply = String.valueOf(n == null ? 0 : n.get());
        } else {
            asked.computeIfAbsent(command, c -> new AtomicInteger()).incrementAndGet();
            Queue<String> q = replies.get(command);
            reply = q == null ? "unknown command" : q.size() > 1 ? q.poll() : q.peek();
        }
        if (reply.equals(DROP)) return;
        byte[] body = (reply.equals(CUT) ? "OK" : reply).getBytes(UTF_8);
        s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: text/html\r\nConnection: close\r\nContent-Length: "
                + (reply.equals(CUT) ? 64 : body.length) + "\r\n\r\n").getBytes(UTF_8));
        s.getOutputStream().write(body);
        s.getOutputStream().flush();
    }
}
