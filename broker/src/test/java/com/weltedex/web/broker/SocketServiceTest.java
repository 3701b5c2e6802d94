/*
 * Tests socket services by submitting to Peer servers on local ports. It checks the RUN header and
 * the _SERVICE, _SERVER and _PORT pairs that are added to the body, and that a zero-weight server
 * is never chosen. It also checks that a load manager's pick wins and that its address and id
 * become headers, and that a request can go to a given host and port or a given server. The broker
 * helper wraps one service in a fresh Configuration, and PoolServiceTest and LoadManagerDialogTest
 * reuse it.
 */
package com.weltedex.web.broker;

import static com.weltedex.web.broker.BrokerTest.server;
import static com.weltedex.web.broker.BrokerTest.socketService;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SocketServiceTest {
	static Broker broker(ServiceConfiguration service) throws Exception {
		Configuration config = new Configuration();
		config.addService(service);
		return WPSWeb.createBroker(config);
	}
	
	@Test
	void submitsRunRequestToItsServer() throws Exception {
		try (Peer app = new Peer(request -> "answer")) {
			Service service = broker(socketService("s", server(app.port(), app.port(), 1))).getService("s");
			
			Response response = service.submitRequest(new Request("prog"));
			
			assertEquals("answer", Peer.read(response.getInputStream()));
			String sent = app.next();
			assertTrue(sent.startsWith("RUN / APPSRV/3.0\n"), sent);
			assertTrue(sent.contains("\nServiceid: s\nProgram: prog\n"), sent);
			assertTrue(sent.contains(Peer.pair("_SERVICE", "s")), sent);
			assertTrue(sent.contains(Peer.pair("_SERVER", "localhost")), sent);
			assertTrue(sent.contains(Peer.pair("_PORT", Integer.toString(app.port()))), sent);
			// With no load manager, no Loadmgr headers are written.
			assertFalse(sent.contains("Loadmgr"), sent);
			// Without a load manager, every configured server counts as running.
			assertEquals(service.getServers(), service.getRunningServers());
		}
	}
	
	@Test
	void zeroWeightServerIsNeverPicked() throws Exception {
		try (Peer zero = new Peer(request -> ""); Peer weighted = new Peer(request -> "")) {
			Service service = broker(socketService("s", server(zero.port(), zero.port(), 0),
					server(weighted.port(), weighted.port(), 1))).getService("s");
			// Closing each response's stream ends that exchange before the next submit.
			for (int i = 0; i < 20; i++)
				service.submitRequest(new Request("prog")).getInputStream().close();
			
			// Each submit makes one connection, so twenty at the weighted server leave none for the other.
			for (int i = 0; i < 20; i++)
				assertNotNull(weighted.next());
		}
	}
	
	@Test
	void loadManagerPicksTheServer() throws Exception {
		try (Peer app = new Peer(request -> "answer"); Peer loadmgr = new Peer(command -> "s localhost:" + app.port() + " 7")) {
			// No listener is on other, so a success proves the broker followed the load manager's
			// pick to app.
			int other = Peer.freePort();
			SocketServiceConfiguration config = socketService("s", server(other, other, 1), server(app.port(), app.port(), 1));
			config.setLoadManagerHost("localhost");
			config.setLoadManagerPort(loadmgr.port());
			
			Response response = broker(config).getService("s").submitRequest(new Request("prog"));
			
			assertEquals("answer", Peer.read(response.getInputStream()));
			// Servers are listed as comma-separated host:port in configured order, and the command
			// has no trailing newline.
			assertEquals("GET SERVER s localhost:" + other + ",localhost:" + app.port(), loadmgr.next());
			String sent = app.next();
			// The headers give the load manager's host:port, then the id 7 from its reply.
			assertTrue(sent.contains("\nLoadmgr: localhost:" + loadmgr.port() + "\nLoadmgrid: 7\n"), sent);
		}
	}
	
	@Test
	void submitsToGivenHostPortAndServer() throws Exception {
		try (Peer app = new Peer(request -> "answer")) {
			// The range covers app.port() and the next port, but only app.port() has a listener.
			Service service = broker(socketService("s", server(app.port(), app.port() + 1, 1))).getService("s");
			
			// The host and port here bypass the server list. createStopRequest is expected to give
			// program stop and an _adminpw pair.
			Response response = service.submitRequest("localhost", app.port(), Request.createStopRequest("pw"));
			
			assertEquals("answer", Peer.read(response.getInputStream()));
			String sent = app.next();
			assertTrue(sent.contains("\nProgram: stop\n"), sent);
			assertTrue(sent.contains(Peer.pair("_adminpw", "pw")), sent);
			
			// The first server is app.port(), so the _PORT pair must name that port.
			service.submitRequest(service.getServers().get(0), new Request("prog")).getInputStream().close();
			assertTrue(app.next().contains(Peer.pair("_PORT", Integer.toString(app.port()))));
			
			// This port lies outside the range, and the test expects the connection to fail with
			// BrokerException.
			assertThrows(BrokerException.class, () -> service.submitRequest("localhost", app.port() + 2, new Request("prog")));
		}
	}
}
