/*
 * Checks that WPSWeb.createBroker turns a Configuration into a Broker and that
 * WPSWeb.debugWriteRequest writes a request in its wire form. The static helpers server and
 * socketService build server and socket-service configurations, and the other broker test classes
 * import them statically. The broker test reads back names, service types, the default service and
 * the load managers. The other tests cover the validator's message, copying a configuration that
 * has unset fields, and the exact header and body lengths of a written request.
 */
package com.weltedex.web.broker;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

class BrokerTest {
	/**
	 * Every server built here is on localhost. In createsServicesFromConfiguration, a range of
	 * 9001 to 9002 is expected to give the service two servers.
	 */
	static ServerConfiguration server(int min, int max, double weight) {
		ServerConfiguration server = new ServerConfiguration();
		server.setHost("localhost");
		server.setPortRange(min, max);
		server.setWeight(weight);
		return server;
	}
	
	/**
	 * With no servers passed, the service has none, which
	 * invalidConfigurationFailsWithValidatorMessage relies on.
	 */
	static SocketServiceConfiguration socketService(String name, ServerConfiguration... servers) {
		SocketServiceConfiguration service = new SocketServiceConfiguration();
		service.setName(name);
		for (ServerConfiguration server: servers)
			service.addServer(server);
		return service;
	}
	
	@Test
	void createsServicesFromConfiguration() throws Exception {
		Configuration config = new Configuration();
		config.setDefaultServiceName("a");
		config.setLoadManagerHost("localhost");
		config.setLoadManagerPort(5555);
		config.addService(socketService("a", server(9001, 9002, 1)));
		PoolServiceConfiguration pool = new PoolServiceConfiguration();
		pool.setName("p");
		pool.setLaunchCommand("run");
		pool.setLoadManagerHost("localhost");
		pool.setLoadManagerPort(5556);
		pool.addServer(server(9003, 9003, 1));
		config.addService(pool);
		
		Broker broker = WPSWeb.createBroker(config);
		
		assertEquals(new HashSet<String>(Arrays.asList("a", "p")), broker.getServiceNames());
		assertEquals("a", broker.getDefaultServiceName());
		assertEquals("a", broker.getDefaultService().getName());
		assertEquals(ServiceType.SocketService, broker.getService("a").getServiceType());
		assertEquals(ServiceType.PoolService, broker.getService("p").getServiceType());
		assertEquals(2, broker.getService("a").getServers().size());
		assertEquals("localhost", broker.getLoadManager().getHost());
		assertEquals(5555, broker.getLoadManager().getPort());
		// Service a has no load manager of its own, so it is expected to share the broker's exact
		// instance. Pool p sets its own on port 5556.
		assertSame(broker.getLoadManager(), broker.getService("a").getLoadManager());
		assertEquals(5556, broker.getService("p").getLoadManager().getPort());
	}
	
	@Test
	void invalidConfigurationFailsWithValidatorMessage() {
		Configuration config = new Configuration();
		config.addService(socketService("a"));
		InvalidConfigurationException ex = assertThrows(InvalidConfigurationException.class, () -> WPSWeb.createBroker(config));
		// The exact text is asserted, so changing the validator's wording breaks this test.
		assertEquals("Service a has no servers", ex.getMessage());
	}
	
	@Test
	void copyKeepsUnsetDefaultServiceAndLoadManager() {
		Configuration config = new Configuration();
		config.addService(socketService("a", server(9001, 9001, 1)));
		Configuration copy = new Configuration(config);
		// Unset string fields are expected to read back as "" after the copy, not as null.
		assertEquals("", copy.getDefaultServiceName());
		assertEquals("", copy.getLoadManagerHost());
		assertEquals(1, copy.getServices().size());
	}
	
	@Test
	void debugWriteRequestWritesWireForm() throws Exception {
		Request request = new Request("prog");
		request.setParameter("a", "xy");
		request.setParameter("m", "1", "22");
		StringWriter out = new StringWriter();
		
		WPSWeb.debugWriteRequest(request, out);
		
		// The two-valued parameter m is expected as a count pair m0=2, then m with the first
		// value, then m1 and m2 with each value, all adjacent.
		String multi = Peer.pair("m0", "2") + Peer.pair("m", "1") + Peer.pair("m1", "1") + Peer.pair("m2", "22");
		// Each pair is 16 digits plus name and value: _PROGRAM/prog is 28, a/xy is 19, and the
		// four m pairs are 19+18+19+20=76, so the length is 123. Symbols is 6, one for each pair.
		int length = Peer.pair("_PROGRAM", "prog").length() + Peer.pair("a", "xy").length() + multi.length();
		String header = "RUN / APPSRV/3.0\nContent-type: application/x-wps-dispatcher\nServiceid: \nProgram: prog\n"
				+ "Symbols: 6\nContent-length: " + length + "\n\n";
		String written = out.toString();
		assertTrue(written.startsWith(header), written);
		String body = written.substring(header.length());
		// The body is expected to run exactly one character past Content-length.
		assertEquals(length + 1, body.length());
		// Only containment is checked, so the order of separate parameters is left open.
		assertTrue(body.contains(Peer.pair("_PROGRAM", "prog")), body);
		assertTrue(body.contains(Peer.pair("a", "xy")), body);
		assertTrue(body.contains(multi), body);
	}
}
