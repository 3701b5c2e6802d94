/*
 * Tests XMLConfigurationParser on XML given as UTF-8 bytes. The full-format test checks values
 * that are trimmed, unknown tags that are skipped, the default and explicit weights, a service
 * that has no load manager, and every pool field. The other tests check each error: a wrong root,
 * a missing required tag, a repeated singular tag, a load manager host without a port or the
 * reverse, malformed XML, a non-numeric value and null input.
 */
package com.weltedex.web.broker;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.jupiter.api.Test;

class XMLConfigurationParserTest {
	static Configuration parse(String xml) throws Exception {
		return XMLConfigurationParser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}
	
	/**
	 * Leaves out weight, so the parsed server keeps ServerConfiguration's default.
	 */
	static String server(String host, String min, String max) {
		return "<server><host>" + host + "</host><portrangemin>" + min + "</portrangemin><portrangemax>" + max + "</portrangemax></server>";
	}
	
	@Test
	void parsesFormatIntoConfiguration() throws Exception {
		// " s " checks trimming, and <unknown/> inside the socket service checks that unknown tags
		// are skipped.
		Configuration config = parse("<wpsweb><defaultservice> s </defaultservice>"
				+ "<loadmanager><host>lm</host><port>5555</port></loadmanager>"
				+ "<socketservice><name>s</name><unknown/>" + server("h1", "9001", "9002")
				+ "<server><host>h2</host><portrangemin>9003</portrangemin><portrangemax>9003</portrangemax><weight>2.5</weight></server>"
				+ "</socketservice>"
				+ "<poolservice><name>p</name><loadmanager><host>lm2</host><port>5556</port></loadmanager>"
				+ "<launchcommand>run</launchcommand><idletimeout>12</idletimeout><spawnerport>7001</spawnerport>"
				+ "<username>u</username><password>pw</password>" + server("h3", "9004", "9004") + "</poolservice></wpsweb>");
		
		assertEquals("s", config.getDefaultServiceName());
		assertEquals("lm", config.getLoadManagerHost());
		assertEquals(5555, config.getLoadManagerPort());
		List<ServiceConfiguration> services = config.getServices();
		assertEquals(2, services.size());
		SocketServiceConfiguration socket = (SocketServiceConfiguration) services.get(0);
		assertEquals("s", socket.getName());
		// A service without a loadmanager tag is expected to read back "" as its host.
		assertEquals("", socket.getLoadManagerHost());
		List<ServerConfiguration> servers = socket.getServers();
		assertEquals("h1", servers.get(0).getHost());
		assertEquals(9001, servers.get(0).getPortRangeMin());
		assertEquals(9002, servers.get(0).getPortRangeMax());
		// A weight that was never given reads 1.0, while the explicit 2.5 is parsed with
		// Double.parseDouble.
		assertEquals(1.0, servers.get(0).getWeight());
		assertEquals(2.5, servers.get(1).getWeight());
		PoolServiceConfiguration pool = (PoolServiceConfiguration) services.get(1);
		assertEquals("p", pool.getName());
		assertEquals("lm2", pool.getLoadManagerHost());
		assertEquals(5556, pool.getLoadManagerPort());
		assertEquals("run", pool.getLaunchCommand());
		assertEquals(12, pool.getIdleTimeout());
		assertEquals(7001, pool.getSpawnerPort());
		assertEquals("u", pool.getUsername());
		assertEquals("pw", pool.getPassword());
		assertEquals("h3", pool.getServers().get(0).getHost());
	}
	
	@Test
	void requiredTagMissing() {
		// A root other than wpsweb is reported as the missing tag wpsweb.
		assertThrows(RequiredTagMissingException.class, () -> parse("<other/>"));
		// portrangemin is present but portrangemax is not, and the message must quote the missing
		// tag.
		RequiredTagMissingException ex = assertThrows(RequiredTagMissingException.class,
				() -> parse("<wpsweb><socketservice><name>s</name><server><host>h</host><portrangemin>1</portrangemin></server></socketservice></wpsweb>"));
		assertTrue(ex.getMessage().contains("'portrangemax'"), ex.getMessage());
	}
	
	@Test
	void singularTagSpecifiedMultipleTimes() {
		// Two name tags in one service trip the singular check in single() before any value is
		// set.
		SingularTagSpecifiedMultipleTimesException ex = assertThrows(SingularTagSpecifiedMultipleTimesException.class,
				() -> parse("<wpsweb><socketservice><name>a</name><name>b</name></socketservice></wpsweb>"));
		assertTrue(ex.getMessage().contains("'name'"), ex.getMessage());
	}
	
	@Test
	void loadManagerHostAndPortComeTogether() {
		UnmatchedTagException ex = assertThrows(UnmatchedTagException.class,
				() -> parse("<wpsweb><loadmanager><host>lm</host></loadmanager></wpsweb>"));
		// The tag that is present comes first in the message, then the one it lacks.
		assertEquals("Unmatched 'host' with matcher 'port'", ex.getMessage());
		// The same pairing rule applies to a service's own loadmanager, here with a port but no
		// host.
		ex = assertThrows(UnmatchedTagException.class,
				() -> parse("<wpsweb><socketservice><name>s</name><loadmanager><port>1</port></loadmanager></socketservice></wpsweb>"));
		assertEquals("Unmatched 'port' with matcher 'host'", ex.getMessage());
	}
	
	@Test
	void malformedXmlAndBadNumbers() {
		// The unclosed socketservice makes the DOM parser fail, which the parser wraps in the base
		// exception.
		assertThrows(XMLConfigurationParserException.class, () -> parse("<wpsweb><socketservice></wpsweb>"));
		// x1 fails Integer.valueOf, and the wrapped error's message names portrangemin.
		XMLConfigurationParserException ex = assertThrows(XMLConfigurationParserException.class,
				() -> parse("<wpsweb><socketservice><name>s</name>" + server("h", "x1", "2") + "</socketservice></wpsweb>"));
		assertTrue(ex.getMessage().contains("'portrangemin'"), ex.getMessage());
		// Null input is refused with IllegalArgumentException, not with a parser exception.
		assertThrows(IllegalArgumentException.class, () -> XMLConfigurationParser.parse(null));
	}
}
