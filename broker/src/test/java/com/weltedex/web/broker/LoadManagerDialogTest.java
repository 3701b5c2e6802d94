/*
 * Tests LoadManagerDialogImpl with its transaction swapped for a StringReader reply and a
 * StringWriter capture, so the command text and reply parsing are checked without a socket. One
 * test ends with a real submit to a port where nothing listens, to see how that failure reaches
 * the caller.
 */
package com.weltedex.web.broker;

import static com.weltedex.web.broker.BrokerTest.server;
import static com.weltedex.web.broker.BrokerTest.socketService;
import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class LoadManagerDialogTest {
	/** A dialog whose one transaction reads the reply given and writes to sent. */
	static LoadManagerDialogImpl dialog(final String reply, final StringWriter sent) {
		return new LoadManagerDialogImpl("localhost", 5555) {
			@Override
			protected TransactionInfo createTransactionInfo() {
				// Each call builds a fresh reader over the same reply, so every transaction sees
				// the whole reply again.
				return new TransactionInfo(new StringReader(reply), sent);
			}
		};
	}
	
	@Test
	void getServerStatesParsesLines() throws Exception {
		StringWriter sent = new StringWriter();
		// Reply lines are service, host:port and state. They are grouped by service, so s gets two
		// entries and t gets one.
		LoadManagerStatusResponse states = dialog("s h:1 IDLE\ns h:2 DOWN\nt h:3 BUSY\n", sent).getServerStates();
		
		// The command is expected exactly, with no trailing newline.
		assertEquals("GET STATE x x", sent.toString());
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("h:1", "IDLE");
		expected.put("h:2", "DOWN");
		assertEquals(expected, states.getStatuses("s"));
		assertEquals(Collections.singletonMap("h:3", "BUSY"), states.getStatuses("t"));
		
		// A reply with no state lines gives an empty set of services rather than an error.
		assertTrue(dialog("No servers", new StringWriter()).getServerStates().getServices().isEmpty());
	}
	
	@Test
	void shutdownSendsItsCommand() throws Exception {
		StringWriter sent = new StringWriter();
		dialog("", sent).shutdown();
		assertEquals("SHUTDOWN", sent.toString());
		
		sent = new StringWriter();
		dialog("", sent).shutdown("pw");
		assertEquals("SHUTDOWN pw", sent.toString());
	}
	
	@Test
	void errorReplyRaises() {
		// An Error: reply becomes a LoadManagerException whose message is the whole reply line.
		LoadManagerException ex = assertThrows(LoadManagerException.class, () -> dialog("Error: wrong password", new StringWriter()).shutdown("x"));
		assertEquals("Error: wrong password", ex.getMessage());
		assertThrows(LoadManagerException.class, () -> dialog("Error: busy", new StringWriter())
				.pickServer("s", Collections.singletonList(new Server("h", 1))));
		// An empty reply to pickServer is expected to fail in the same way as an error reply.
		assertThrows(LoadManagerException.class, () -> dialog("", new StringWriter())
				.pickServer("s", Collections.singletonList(new Server("h", 1))));
	}
	
	@Test
	void unreachableLoadManagerFailsTheSubmit() throws Exception {
		SocketServiceConfiguration config = socketService("s", server(9001, 9001, 1));
		config.setLoadManagerHost("localhost");
		// freePort gives a port with no listener, so the dialog's connection fails. That failure
		// is expected wrapped in a BrokerException with a LoadManagerException as its cause.
		config.setLoadManagerPort(Peer.freePort());
		Service service = SocketServiceTest.broker(config).getService("s");
		
		BrokerException ex = assertThrows(BrokerException.class, () -> service.submitRequest(new Request("prog")));
		assertTrue(ex.getCause() instanceof LoadManagerException, ex.toString());
	}
}
