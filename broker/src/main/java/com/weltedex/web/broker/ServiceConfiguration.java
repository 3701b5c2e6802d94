/*
 * Holds a service's name, its server list and an optional load manager host and port, with setters
 * that reject blank names and hosts and non-positive ports. Servers are stored and returned as new
 * ServerConfiguration objects built from the ones given, and the copy constructor rebuilds every
 * field through the same setters. An unset load manager is "" and -1, which only clearLoadManager
 * can restore.
 */
package com.weltedex.web.broker;

import java.util.ArrayList;
import java.util.List;

/** Represents the configuration of a service.
 */
public abstract class ServiceConfiguration {
	private List<ServerConfiguration>	servers = new ArrayList<ServerConfiguration>();
	private String						name = "";
	/**
	 * "" and -1 mean no load manager; ServiceBase then falls back to the parent Broker's load
	 * manager.
	 */
	private String						loadManagerHost = "";
	private int							loadManagerPort = -1;
	
	ServiceConfiguration() {; }
	
	ServiceConfiguration(ServiceConfiguration other) {
		if (other == null)
			throw new IllegalArgumentException("Cannot copy a null ServiceConfiguration");
		
		// setName throws on a blank name, so copying a configuration whose name was never set
		// fails here.
		setName(other.getName());
		
		// These guards keep the default "" and -1 from reaching setters that would throw on them.
		if (!StringUtils.isNullOrBlank(other.getLoadManagerHost()))
			setLoadManagerHost(other.getLoadManagerHost());
		
		if (other.getLoadManagerPort() > 0)
			setLoadManagerPort(other.getLoadManagerPort());
		
		List<ServerConfiguration> servers = other.getServers();
		for (ServerConfiguration srv: servers) {
			addServer(new ServerConfiguration(srv));
		}
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		if (StringUtils.isNullOrBlank(name))
			throw new IllegalArgumentException("Service name can not be empty");
		
		this.name = name;
	}
	
	public void addServer(ServerConfiguration server) {
		if (server == null)
			throw new IllegalArgumentException("Cannot have a null server");
		
		servers.add(new ServerConfiguration(server));
	}
	
	public List<ServerConfiguration> getServers() {
		// A fresh list is returned, so ServiceBase sorting it by weight leaves the stored order
		// untouched.
		List<ServerConfiguration> list = new ArrayList<ServerConfiguration>();
		for (ServerConfiguration srv: servers)
			list.add(new ServerConfiguration(srv));
		return list;
	}
	
	public String getLoadManagerHost() {
		return loadManagerHost;
	}
	
	public void setLoadManagerHost(String host) {
		if (StringUtils.isNullOrBlank(host))
			throw new IllegalArgumentException("Host can not be null");
		
		loadManagerHost = host;
	}
	
	public int getLoadManagerPort() {
		return loadManagerPort;
	}
	
	public void setLoadManagerPort(int port) {
		if (port <= 0)
			throw new IllegalArgumentException("Port must be > 0");
		
		loadManagerPort = port;
	}
	
	public void clearLoadManager() {
		loadManagerHost = "";
		loadManagerPort = -1;
	}
}
