package com.weltedex.web.broker;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Abstract base class for all Service objects.<br>
 * This class implements most of the functionality of an arbitrary service -
 * keeping track of the servers, interacting with the LoadManager, etc.
 * The specific selection of servers is left to subclasses.<br>
 */
abstract class ServiceBase implements Service {
	
	/** The name of the service */
	private final String 			serviceName;
	/** The parent Broker for this service */
	private final Broker 			broker;
	/** The servers vended from this service */
	private final List<Server> 		serverDefList;
	private final LoadManagerDialog loadMgr;
	
	/** Constructor is package-private. */
	ServiceBase(Broker broker, ServiceConfiguration configuration) throws	UnknownHostException,
																			IOException {
		
		if (broker == null)
			throw new IllegalArgumentException("Broker can not be null");
		
		if (configuration == null)
			throw new IllegalArgumentException("Configuration can not be null");
		
		this.broker = broker;
		
		// The name is read before validation, so a configuration with a blank name still fails
		// below rather than here.
		this.serviceName = configuration.getName();
		
		// Validation returns a message on failure and null when the configuration is acceptable.
		String message = ServiceConfigurationValidator.isValid(configuration);
		if (message != null) throw new IllegalArgumentException("Invalid service configuration given: "+message);
		
		// Heaviest servers first
		List<ServerConfiguration> servers = configuration.getServers();
		// Sorts by descending weight; equal weights keep their relative order because the sort is
		// stable.
		Collections.sort(servers, new Comparator<ServerConfiguration>(){
			public int compare(ServerConfiguration sc1, ServerConfiguration sc2) {
				return (sc1.getWeight() < sc2.getWeight()) ? 1 : ((sc1.getWeight() > sc2.getWeight()) ? -1 : 0);
			}
			public boolean equals(Object o) {return false;}
		});
			
		// A server's weight is split evenly across each port in its range
		List<Server> serverDefs = new ArrayList<Server>();
		for (ServerConfiguration serverConfig: servers) {
			// Each port gets an equal share of the server's weight, e.g. weight 6 over ports
			// 8000-8002 gives 2.0 per port. The double cast keeps the division exact.
			double weight = serverConfig.getWeight()/(((double) serverConfig.getPortRangeMax() - serverConfig.getPortRangeMin() + 1));
			if (serverConfig.getPortRangeMin() == serverConfig.getPortRangeMax()) {
				Server def = new Server(	serverConfig.getHost(),
											serverConfig.getPortRangeMax(),
											weight);
				serverDefs.add(def);
			} else {
				// One Server entry per port, so a range of N ports adds N entries to the list.
				for (int i = serverConfig.getPortRangeMin(); i <= serverConfig.getPortRangeMax(); i++) {
					Server def = new Server(serverConfig.getHost(), i, weight);
					serverDefs.add(def);
				}
			}
		}
		// Read-only so subclasses and callers cannot change the server set after construction.
		this.serverDefList = Collections.unmodifiableList(serverDefs);
		
		// With no host of its own, the service shares the parent broker's load manager, which may
		// itself be null.
		if (StringUtils.isNullOrBlank(configuration.getLoadManagerHost())) {
			loadMgr = broker.getLoadManager();
		} else {
			// If a load manager was specified, use that
			String loadmgrHost = configuration.getLoadManagerHost();
			int loadmgrPort = configuration.getLoadManagerPort();
			if (!StringUtils.isNullOrBlank(loadmgrHost)) {
				loadMgr = new LoadManagerDialogImpl(loadmgrHost, loadmgrPort);
			} else {
				// Only reached if the host reads blank on the second call after reading non-blank
				// on the first.
				loadMgr = null;
			}
		}
	}
	
	/** Gets the name of the service */
	public final String getName() {
		return serviceName;
	}
	
	/** Not part of interface.  Only to be referenced internally. */
	protected final List<Server> getServerDefs() {
		return serverDefList;
	}
	
	/**
	 * Returns copies, so callers can modify the list and its entries without touching the
	 * service's own definitions.
	 */
	public List<Server> getServers() {
		List<Server> ret = new ArrayList<Server>();
		for (Server def: serverDefList) {
			ret.add(new Server(def));
		}
		return ret;
	}
	
	/** Gets the service's parent Broker */
	public final Broker getBroker() {
		return broker;
	}
	
	/** Selects a server directly.
	 * @param host The name of the host the communicator should talk to.
	 * @param port The port on 'host' that the communicator should talk to.
	 * @param request The Request to perform the lookup with.
	 */
	protected final ServerCommunicator selectServer(String host, int port, Request request) throws Exception {
		// These checks make subclass implementations see a non-blank host and a positive port.
		if (StringUtils.isNullOrBlank(host))
				throw new IllegalArgumentException("Host can not be empty");
		
		if (port <= 0)
			throw new IllegalArgumentException("Port must be > 0");
		
		return selectServerImpl(host, port, request);
	}
	
	/** Selects a server.
	 */
	protected abstract ServerCommunicator selectServerImpl(String host, int port, Request request) throws Exception;
	
	/** Picks a server communicator for the given request.
	 * @param request The service request.
	 * @return A ServerCommunicator for the picked server.
	 */
	protected abstract ServerCommunicator selectServer(Request request) throws Exception;
	
	public final LoadManagerDialog getLoadManager() {
		return loadMgr;
	}
	
	/**
	 * Gives an empty host and port -1 when there is no load manager.
	 */
	protected String getLoadManagerHost() {
		String ret = "";
		if (getLoadManager() != null)
			ret = getLoadManager().getHost();
		return ret;
	}
	
	protected int getLoadManagerPort() {
		int port = -1;
		if (getLoadManager() != null) {
			port = getLoadManager().getPort();
		}
		return port;
	}
	
	/** Passes a request off to a selected server.
	 */
	public Response submitRequest(Request request) throws BrokerException {
		ServerCommunicator comm = null;
		try {
			
			comm = selectServer(request);
			
			// The service and chosen server are recorded on the request before it is sent,
			// overwriting any earlier values.
			request.setParameter("_SERVICE", getName());
			request.setServiceId(getName());
			request.setParameter("_SERVER", comm.getServer().getHost());
			request.setParameter("_PORT", Integer.toString(comm.getServer().getPort()));
			
			return comm.submitRequest(request);
			
		} catch(Exception ex) {
			// comm is null when selection itself failed, so the message names a server only once
			// one was picked.
			if (comm != null) {
				throw new BrokerException("Error submitting request to "+comm.getServer().getHost()+":"+comm.getServer().getPort(),ex);
			} else
				throw new BrokerException("Error submitting request",ex);
		}
	}
	
	/** Passes a request off to the server identified by the given host/port
	 * combination.
	 */
	public Response submitRequest(String host, int port, Request request) throws BrokerException {
		if (StringUtils.isNullOrBlank(host))
			throw new IllegalArgumentException("Host can not be empty");
		
		if (port <= 0)
			throw new IllegalArgumentException("Port must be greater than 0");
		
		try {
			ServerCommunicator comm = selectServer(host, port, request);
			
			request.setParameter("_SERVICE", getName());
			request.setServiceId(getName());
			request.setParameter("_SERVER", comm.getServer().getHost());
			request.setParameter("_PORT", Integer.toString(comm.getServer().getPort()));
			
			return comm.submitRequest(request);
			
		} catch (Exception ex) {
			// Host and port come from the arguments, so they appear even if selection failed.
			throw new BrokerException("Error submitting request to "+host+":"+port,ex);
		}
	}
	
	public final ServiceType getServiceType() {
		// Gives null for a service that implements neither interface.
		if (this instanceof PoolService)
			return ServiceType.PoolService;
		else if (this instanceof SocketService)
			return ServiceType.SocketService;
		else
			return null;
	}
	
	/** Passes a request off to the server identified by the given
	 * Server object.
	 */
	public Response submitRequest(Server server, Request request) throws BrokerException {
		// A null server fails here with a NullPointerException before any checks.
		return submitRequest(server.getHost(), server.getPort(), request);
	}
}
