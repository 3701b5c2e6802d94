package com.weltedex.web.broker;

import static com.weltedex.web.broker.BrokerTest.server;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;

class PoolServiceTest {
	/**
	 * A loadmgrPort of zero or less leaves the load manager unset. The é in two values means each
	 * length field must count ISO-8859-1 bytes, one per character.
	 */
	static PoolServiceConfiguration pool(int loadmgrPort, ServerConfiguration... servers) {
		PoolServiceConfiguration pool = new PoolServiceConfiguration();
		pool.setName("p");
		pool.setLaunchCommand("run é");
		pool.setIdleTimeout(12);
		pool.setSpawnerPort(7002);
		pool.setUsername("josé");
		pool.setPassword("pw");
		if (loadmgrPort > 0) {
			pool.setLoadManagerHost("localhost");
			pool.setLoadManagerPort(loadmgrPort);
		}
		for (ServerConfiguration server: servers)
			pool.addServer(server);
		return pool;
	}
	
	static String string(DataInputStream in, int length) throws Exception {
		byte[] bytes = new byte[length];
		in.readFully(bytes);
		return new String(bytes, "ISO-8859-1");
	}
	
	@Test
	void pickCarriesPoolProps() throws Exception {
		// The load manager's reply names service p, the chosen server, and id 3.
		try (Peer app = new Peer(request -> "answer"); Peer loadmgr = new Peer(command -> "p localhost:" + app.port() + " 3")) {
			Broker broker = SocketServiceTest.broker(pool(loadmgr.port(), server(app.port(), app.port(), 1)));
			
			Response response = broker.getService("p").submitRequest(new Request("prog"));
			
			assertEquals("answer", Peer.read(response.getInputStream()));
			assertTrue(app.next().contains("\nLoadmgrid: 3\n"));
			String[] command = loadmgr.next().split(" ");
			// Words one to four are the command, service and server list. The fifth is the
			// settings block, with '-' mapped back to '/' before standard Base64 decoding.
			assertEquals("GET SERVER p localhost:" + app.port(), command[0] + " " + command[1] + " " + command[2] + " " + command[3]);
			// Base64 with '-' for 63
			DataInputStream props = new DataInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(command[4].replace('-', '/'))));
			// Layout read here: two ints, 8 skipped bytes, the spawner port as an unsigned short,
			// 2 skipped bytes, three int lengths, then the command, username and password bytes.
			assertEquals(60, props.readInt());
			assertEquals(12, props.readInt());
			props.skipBytes(8);
			assertEquals(7002, props.readUnsignedShort());
			props.skipBytes(2);
			int commandLength = props.readInt();
			int usernameLength = props.readInt();
			int passwordLength = props.readInt();
			assertEquals("run é", string(props, commandLength));
			assertEquals("josé", string(props, usernameLength));
			assertEquals("pw", string(props, passwordLength));
			// Nothing may follow the password.
			assertEquals(0, props.available());
		}
	}
	
	@Test
	void refusedWithoutLoadManager() {
		// Building a pool with no load manager is expected to throw IllegalArgumentException,
		// before any request is made.
		assertThrows(IllegalArgumentException.class, () -> SocketServiceTest.broker(pool(-1, server(9001, 9001, 1))));
	}
	
	@Test
	void runningServersLeaveOutStoppedStates() throws Exception {
		try (Peer loadmgr = new Peer(command -> command.startsWith("GET STATE")
				? "p localhost:9001 IDLE\np localhost:9002 DOWN\nq localhost:9003 IDLE\n" : "Error: unexpected")) {
			// The range 9001 to 9003 gives three servers. Only 9001 stays: 9002 is DOWN and 9003
			// has a state only under service q.
			Service service = SocketServiceTest.broker(pool(loadmgr.port(), server(9001, 9003, 1))).getService("p");
			
			List<Server> running = service.getRunningServers();
			
			assertEquals(1, running.size());
			assertEquals(9001, running.get(0).getPort());
		}
	}
}
