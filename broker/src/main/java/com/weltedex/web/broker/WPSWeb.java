package com.weltedex.web.broker;

import java.io.IOException;
import java.io.Writer;
import java.net.UnknownHostException;

/** Broker Java API.<br>
 * All initial interactions with the broker begin here.  After a
 * Configuration has been fetched (or created), it can be turned
 * into a working broker with a call to
 * {@link com.weltedex.web.broker.WPSWeb#createBroker(Configuration)
 * createBroker(Configuration)}.<br>
 */
public final class WPSWeb {
	private WPSWeb() {;}
	
	/** Creates a broker from a Configuration object.<br>
	 * The Configuration can be populated through a call to a
	 * {@link XMLConfigurationParser XMLConfigurationParser}.
	 */
	public static Broker createBroker(Configuration configuration) throws InvalidConfigurationException, BrokerException {
		// Host and I/O failures during broker setup are wrapped in BrokerException, so callers
		// handle one broker error type.
		try {
			return new BrokerImpl(configuration);
		} catch(UnknownHostException ex) {
			throw new BrokerException(ex);
		} catch(IOException ex) {
			throw new BrokerException(ex);
		}
	}
	
	/** Util method primarily for debugging.<br>
	 * Writes a Request to the given Writer.
	 */
	public static void debugWriteRequest(Request request, Writer output) throws IOException {
		// Output goes to the given writer as it is; the writer is not closed here.
		RequestWriter.writeRequest(request, output);
	}
}
