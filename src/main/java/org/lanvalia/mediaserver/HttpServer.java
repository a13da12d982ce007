/*
 * The constructor binds the loopback address with a backlog of 50 and starts a daemon accept loop,
 * which runs until the socket closes and does not keep the process alive. Each connection reads
 * one request line, skips the headers, looks the decoded path up in ContentTree and answers once
 * before closing, so there is no keep-alive. Any method other than HEAD gets the body.
 */
package org.lanvalia.mediaserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.teleal.cling.support.model.Res;

/**
 * Serves the media server's items over HTTP on the loopback address: GET (or HEAD) /<item id> gives
 * the item's file with the type of its resource, an unknown id 404. One thread per connection.
 */
public class HttpServer implements Runnable {
	private final ServerSocket serverSocket;

	public HttpServer(int port) throws IOException {
		// Binding happens in the constructor, so a port already in use throws before any thread
		// starts.
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(this, "MediaServer-http-" + port);
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void run() {
		// An accept error is printed and the loop retries; it ends only once the socket is closed.
		while (!serverSocket.isClosed()) {
			try {
				final Socket socket = serverSocket.accept();
				new Thread(new Runnable() {
					public void run() {
						serve(socket);
					}
				}).start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static void serve(Socket socket) {
		try (Socket s = socket) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
			// A connection closed before any line gives "null", a single token, so the id is empty
			// and the answer is 404.
			String[] request = String.valueOf(in.readLine()).split(" ");
			// Headers are read up to the blank line and ignored.
			for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
			}
			// The leading "/" is dropped and escapes decoded: "/abc%201" asks for id "abc 1", and
			// "+" also becomes a space.
			String id = request.length > 1 ? URLDecoder.decode(request[1].substring(1), "UTF-8") : "";
			ContentNode node = ContentTree.getNode(id);
			File file = node == null || !node.isItem() ? null : new File(node.getFullPath());
			OutputStream out = s.getOutputStream();
			// Containers, unknown ids and missing files all get the same empty 404.
			if (file == null || !file.isFile()) {
				out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				return;
			}
			Res res = node.getItem().getFirstResource();
			String type = res == null ? "application/octet-stream" : res.jupnp.getProtocolInfo().getContentFormat();
			// Content-Length is the file size taken now; the body is not chunked, so the client
			// relies on this length.
			out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + file.length()
					+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			if (!"HEAD".equals(request[0])) {
				try (InputStream data = new FileInputStream(file)) {
					byte[] buffer = new byte[8192];
					// read returns 0 only for an empty buffer, so > 0 stops at end of stream just
					// as != -1 would.
					for (int n; (n = data.read(buffer)) > 0; )
						out.write(buffer, 0, n);
				}
			}
			out.flush();
		} catch (IOException e) {
			// A client that disconnects mid-transfer lands here; the socket is still closed by
			// try-with-resources.
			e.printStackTrace();
		}
	}
}
