/*
 * Stand-in for the application server, not the real one: it runs no programs. It reads the broker's
 * RUN requests and answers each with text made from what it received.
 *
 * Start: java stubs/AppServer.java [--adminpw PW] PORT...
 * The program "stop" closes the port that receives it (with --adminpw, _adminpw must match); the
 * stand-in exits once no port is left.
 */

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AppServer {
	private static String adminPassword = null;
	private static final AtomicInteger openPorts = new AtomicInteger();
	
	public static void main(String[] args) throws IOException {
		List<ServerSocket> listeners = new ArrayList<ServerSocket>();
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--adminpw") && i + 1 < args.length)
				adminPassword = args[++i];
			else
				listeners.add(new ServerSocket(Integer.parseInt(args[i])));
		}
		if (listeners.isEmpty()) {
			System.err.println("Usage: java stubs/AppServer.java [--adminpw PW] PORT...");
			System.exit(2);
		}
		openPorts.set(listeners.size());
		for (final ServerSocket listener: listeners) {
			System.out.println("Application server stand-in listening on port " + listener.getLocalPort());
			new Thread(() -> serve(listener)).start();
		}
	}
	
	private static void serve(ServerSocket listener) {
		while (!listener.isClosed()) {
			try (Socket socket = listener.accept()) {
				handle(socket, listener);
			} catch (IOException | RuntimeException ex) {
				if (!listener.isClosed())
					System.err.println("Port " + listener.getLocalPort() + ": " + ex);
			}
		}
		if (openPorts.decrementAndGet() == 0)
			System.exit(0);
	}
	
	/** Reads one request: header lines up to a blank line, then Content-length characters of body. */
	private static void handle(Socket socket, ServerSocket listener) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
		String line = in.readLine();
		if (line == null)
			return;
		String program = "";
		int length = 0;
		for (; line != null && !line.isEmpty(); line = in.readLine()) {
			if (line.startsWith("Program: "))
				program = line.substring(9);
			else if (line.startsWith("Content-length: "))
				length = Integer.parseInt(line.substring(16).trim());
		}
		char[] body = new char[length];
		for (int read = 0; read < length; ) {
			int n = in.read(body, read, length - read);
			if (n < 0)
				throw new IOException("Body ends after " + read + " of " + length + " characters");
			read += n;
		}
		
		// The body is pairs of an 8-digit length and a name, then an 8-digit length and a value.
		StringBuilder answer = new StringBuilder();
		answer.append("Port ").append(listener.getLocalPort()).append(" ran program ").append(program).append('\n');
		String password = null;
		for (int pos = 0; pos < length; ) {
			int nameLength = Integer.parseInt(new String(body, pos, 8));
			String name = new String(body, pos + 8, nameLength);
			pos += 8 + nameLength;
			int valueLength = Integer.parseInt(new String(body, pos, 8));
			String value = new String(body, pos + 8, valueLength);
			pos += 8 + valueLength;
			if (name.equals("_adminpw"))
				password = value;
			answer.append(name).append('=').append(value).append('\n');
		}
		
		Writer out = new OutputStreamWriter(socket.getOutputStream(), "ISO-8859-1");
		if (program.equals("stop")) {
			if (adminPassword != null && !adminPassword.equals(password)) {
				out.write("Error: wrong admin password\n");
			} else {
				out.write("Stopped port " + listener.getLocalPort() + "\n");
				listener.close();
			}
		} else {
			out.write(answer.toString());
		}
		out.flush();
	}
}
