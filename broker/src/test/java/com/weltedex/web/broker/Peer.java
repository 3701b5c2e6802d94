package com.weltedex.web.broker;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/** A server for tests on a local port: records what each connection sends, until the client
 * closes or pauses, then answers it and closes.
 */
final class Peer implements AutoCloseable {
	private final ServerSocket listener;
	private final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
	
	Peer(final Function<String, String> answer) throws IOException {
		// Port 0 binds any free port; port() reports which one.
		listener = new ServerSocket(0);
		Thread thread = new Thread(() -> {
			// Loops until close(); after that, accept throws and the loop sees the closed
			// listener.
			while (!listener.isClosed()) {
				try (Socket socket = listener.accept()) {
					// A 150 ms read timeout ends a request when the client stops sending without
					// closing.
					socket.setSoTimeout(150);
					String got = read(socket.getInputStream());
					received.add(got);
					OutputStream out = socket.getOutputStream();
					// ISO-8859-1 maps each char to one byte, matching how read() decodes.
					out.write(answer.apply(got).getBytes("ISO-8859-1"));
					out.flush();
				} catch (IOException ex) {
					// the client went away, or the peer is closed
				}
			}
		});
		// A daemon thread, so it never keeps the test JVM running.
		thread.setDaemon(true);
		thread.start();
	}
	
	/** A port where nothing listens. */
	static int freePort() throws IOException {
		// The socket closes on return, so nothing listens on the port unless something else binds
		// it later.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
	
	/** A request body's name and value, each after its 8-digit length. */
	static String pair(String name, String value) {
		// For example, pair("a", "xy") gives "00000001a00000002xy".
		return String.format("%08d%s%08d%s", name.length(), name, value.length(), value);
	}
	
	static String read(InputStream input) throws IOException {
		Reader in = new InputStreamReader(input, "ISO-8859-1");
		StringBuilder ret = new StringBuilder();
		char[] buffer = new char[1024];
		try {
			for (int n = in.read(buffer); n != -1; n = in.read(buffer))
				ret.append(buffer, 0, n);
		} catch (SocketTimeoutException ex) {
			// a pause ends what the client sends
		}
		return ret.toString();
	}
	
	int port() {
		return listener.getLocalPort();
	}
	
	/** What the next connection sent, or null when none came within two seconds. */
	String next() throws InterruptedException {
		return received.poll(2, TimeUnit.SECONDS);
	}
	
	public void close() throws IOException {
		listener.close();
	}
}
