package com.android.wiimu.firmwarex;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.BufferedReader;
import java.io.Closeable;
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

/**
 * A speaker's {@code httpapi.asp} on port 80 of a loopback address that answers each command with the replies a test
 * gives it, in turn (the last one again and again), for the answers the speaker stand-in never gives: a dropped
 * connection, a body cut short, a status sequence of the test's choosing. It counts the requests of each command.
 */
public class ScriptedHttpApi implements Closeable {
    /** The connection closes unanswered. */
    public static final String DROP = "<drop>";
    /** The answer announces 64 bytes of body but sends "OK" and closes. */
    public static final String CUT = "<cut>";
    private final ServerSocket server = new ServerSocket();
    private final Map<String, Queue<String>> replies = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> asked = new ConcurrentHashMap<>();

    public ScriptedHttpApi(String ip) throws IOException {
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(ip, 80));
        Thread serve = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    answer(s);
                } catch (IOException e) {
                    // closed, or the client left
                }
            }
        }, "httpapi " + ip);
        serve.setDaemon(true);
        serve.start();
    }

    /** The replies to command (the text before the first ':' of the request's command). */
    public ScriptedHttpApi answer(String command, String... replies) {
        this.replies.put(command, new ConcurrentLinkedQueue<>(Arrays.asList(replies)));
        return this;
    }

    /** How many requests of command came. */
    public int asked(String command) {
        AtomicInteger n = asked.get(command);
        return n == null ? 0 : n.get();
    }

    private void answer(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF_8));
        String request = in.readLine(); // GET /httpapi.asp?command=... HTTP/1.1
        for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
        }
        if (request == null || !request.contains("command=")) return;
        String command = request.substring(request.indexOf("command=") + 8).split("[: ]")[0];
        asked.computeIfAbsent(command, c -> new AtomicInteger()).incrementAndGet();
        Queue<String> q = replies.get(command);
        String reply = q == null ? "unknown command" : q.size() > 1 ? q.poll() : q.peek();
        if (reply.equals(DROP)) return;
        byte[] body = (reply.equals(CUT) ? "OK" : reply).getBytes(UTF_8);
        s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: text/html\r\nConnection: close\r\nContent-Length: "
                + (reply.equals(CUT) ? 64 : body.length) + "\r\n\r\n").getBytes(UTF_8));
        s.getOutputStream().write(body);
        s.getOutputStream().flush();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
