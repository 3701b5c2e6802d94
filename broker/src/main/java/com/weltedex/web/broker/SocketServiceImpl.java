package com.weltedex.web.broker;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Random;

/** <code>SocketService</code> implementation.
 */
final class SocketServiceImpl extends ServiceBase implements	SocketService {
	
	/** Random number generator - to split out the request load */
	private static final Random	random = new Random();
	/** Previously summed weights.  Cached for performance. */
	private double				summedWeights = 0.0;
	/** The local load manager dialog for the parent broker */
	private final PackageOnlyLoadManagerDialog internalLoadmgr;
	
	/** Constructor is package-private since no one outside the broker package needs
	 * to instantiate SocketService's.
	 */
	SocketServiceImpl(Broker broker, SocketServiceConfiguration configuration) throws UnknownHostException, IOException {
		super(broker, configuration);
		
		// The cast assumes every load manager this service gets is a PackageOnlyLoadManagerDialog;
		// a null casts to null.
		internalLoadmgr = (PackageOnlyLoadManagerDialog)getLoadManager();
	}
	
	/** Selects a server.
	 */
	protected final ServerCommunicator selectServerImpl(String host, int port, Request request) throws LoadManagerException, IOException {
		for (Server serverDef: getServerDefs()) {
			if (host.equals(serverDef.getHost())) {
				if (port == serverDef.getPort()) {
					if (getLoadManager() != null) {
						// A pick is still requested from the load manager even though the target
						// is fixed, so the request gets a load manager id.
						PickServerResponse response = internalLoadmgr.pickServer(getName(), getServers());
						request.setLoadManager(getLoadManagerHost(), getLoadManagerPort());
						request.setLoadManagerId(Integer.toString(response.getRequestNumber()));
					}
					return new ServerCommunicator(serverDef);
				}
			}
		}
		// Gives null when no host/port pair matches, and the caller's submit then fails.
		return null;
	}
	
	/** Selects a server.
	 */
	protected final ServerCommunicator selectServer(Request request) throws UnknownHostException, LoadManagerException, IOException {
		if (getLoadManager() != null) {
			// With a load manager, it chooses the server and the local weights are not used.
			PickServerResponse response = internalLoadmgr.pickServer(getName(), getServers());
			
			request.setLoadManager(getLoadManagerHost(), getLoadManagerPort());
			request.setLoadManagerId(Integer.toString(response.getRequestNumber()));
			
			return new ServerCommunicator(new Server(response.getHost(), response.getPort()));
		} else {
			// The default is the heaviest entry, kept if the loop never reaches the target.
			Server def = getServerDefs().get(0);
			
			// Randomize the request load here
			if (summedWeights == 0.0) {
				for (Server sd: getServerDefs()) {
					summedWeights += sd.getWeight();
				}
			}
			
			// Weighted pick, e.g. weights 3 and 1 give a total of 4; a target of 2.5 lands on the
			// first and 3.5 on the second.
			double target = random.nextDouble()*summedWeights;
			
			double actual = 0.0;
			
			for (Server sd: getServerDefs()) {
				actual += sd.getWeight();
				if (actual >= target) {
					def = sd;
					break;
				}
			}
			
			return new ServerCommunicator(def);
		}
	}
	
	public List<Server> getRunningServers() {
		return getServers();
	}
}
