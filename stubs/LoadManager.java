/*
 * Stand-in for the Load Manager, not the real one: it starts and commands no servers. It answers the
 * broker's commands from what it receives, and prints the pool properties that a real Load Manager
 * would start pool servers with.
 *
 * Start: java stubs/LoadManager.java PORT [PASSWORD]
 * One command a connection, with no line terminator: GET SERVER, GET STATE, SHUTDOWN [PASSWORD].
 */

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class LoadManager {
	private static String password = null;
	private static int requestNumber = 0;
	/** The next choice's index, per service. */
	private static final Map<String, Integer> turns = new HashMap<String, Integer>();
	/** Each server picked, as host:port, per service. */
	private static final Map<String, Set<String>> picked = new LinkedHashMap<String, Set<String>>();
	
	public static void main(String[] args) throws IOException {
		if (args.length < 1 || args.length > 2) {
			System.err.println("Usage: java stubs/LoadManager.java PORT [PASSWORD]");
			System.exit(2);
		}
		if (args.length == 2)
			password = args[1];
		try (ServerSocket listener = new ServerSocket(Integer.parseInt(args[0]))) {
			System.out.println("Load Manager stand-in listening on port " + listener.getLocalPort());
			while (true) {
				try (Socket socket = listener.accept()) {
					String command = readCommand(socket);
					String answer = answer(command);
					Writer out = new OutputStreamWriter(socket.getOutputStream(), "ISO-8859-1");
					out.write(answer);
					out.flush();
					if (command.startsWith("SHUTDOWN") && answer.isEmpty())
						break;
				} catch (IOException | RuntimeException ex) {
					System.err.println(ex);
				}
			}
		}
		System.out.println("Load Manager stand-in shut down");
	}
	
	/** The client sends no terminator and keeps its side open, so a short pause ends the command. */
	private static String readCommand(Socket socket) throws IOException {
		socket.setSoTimeout(300);
		Reader in = new InputStreamReader(socket.getInputStream(), "ISO-8859-1");
		StringBuilder command = new StringBuilder();
		char[] buffer = new char[1024];
		try {
			for (int read = in.read(buffer); read != -1; read = in.read(buffer))
				command.append(buffer, 0, read);
		} catch (SocketTimeoutException ex) {
			// the pause after the command
		}
		return command.toString().trim();
	}
	
	private static String answer(String command) throws IOException {
		String[] words = command.split(" ");
		if (command.startsWith("GET SERVER ") && (words.length == 4 || words.length == 5))
			return pickServer(words[2], words[3].split(","), (words.length == 5) ? words[4] : null);
		if (command.startsWith("GET STATE"))
			return states();
		if (command.equals("SHUTDOWN") || (command.startsWith("SHUTDOWN ") && words.length == 2)) {
			if (password != null && !(words.length == 2 && words[1].equals(password)))
				return "Error: wrong password";
			return "";
		}
		return "Error: unknown command '" + command + "'";
	}
	
	/** Picks the choices in turn, per service, and numbers the requests from 1. */
	private static String pickServer(String service, String[] choices, String props) throws IOException {
		int turn = turns.containsKey(service) ? turns.get(service) : 0;
		String choice = choices[turn % choices.length];
		turns.put(service, turn + 1);
		if (!picked.containsKey(service))
			picked.put(service, new LinkedHashSet<String>());
		picked.get(service).add(choice);
		if (props != null)
			printPoolProps(service, props);
		return service + " " + choice + " " + (++requestNumber);
	}
	
	/** Props are Base64 with '-' for 63: four int32, two uint16, three uint32 lengths, then the strings. */
	private static void printPoolProps(String service, String props) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(props.replace('-', '/'))));
		int requestTimeout = in.readInt();
		int idleTimeout = in.readInt();
		in.readInt(); // minRun
		in.readInt(); // startAhead
		int spawnerPort = in.readUnsignedShort();
		in.readUnsignedShort(); // reserved
		byte[] command = new byte[in.readInt()];
		byte[] username = new byte[in.readInt()];
		in.skipBytes(4); // password length; the password is not printed
		in.readFully(command);
		in.readFully(username);
		new PrintStream(System.out, true, StandardCharsets.UTF_8).println("Pool " + service + ": launch command '" + new String(command, "ISO-8859-1")
				+ "', request timeout " + requestTimeout + ", idle timeout " + idleTimeout
				+ ", spawner port " + spawnerPort + ", username '" + new String(username, "ISO-8859-1") + "'");
	}
	
	/** IDLE when a server picked before takes a connection, DOWN when not. */
	private static String states() {
		if (picked.isEmpty())
			return "No servers";
		StringBuilder ret = new StringBuilder();
		for (Map.Entry<String, Set<String>> service: picked.entrySet()) {
			for (String server: service.getValue()) {
				String[] hostPort = server.split(":");
				String state = "IDLE";
				try (Socket probe = new Socket()) {
					probe.connect(new InetSocketAddress(hostPort[0], Integer.parseInt(hostPort[1])), 1000);
				} catch (IOException ex) {
					state = "DOWN";
				}
				ret.append(service.getKey()).append(' ').append(server).append(' ').append(state).append('\n');
			}
		}
		return ret.toString();
	}
}
