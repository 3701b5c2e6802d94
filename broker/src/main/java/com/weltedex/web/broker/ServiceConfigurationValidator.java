/*
 * Checks a ServiceConfiguration and returns a message for the first problem found, or null when it
 * passes. The order is: name, then pool-only settings, then each server's host and port range,
 * then the load manager port. ServiceBase's constructor turns any non-null message into an
 * IllegalArgumentException.
 */
package com.weltedex.web.broker;

import java.util.List;

/** Validates service configurations. */
public final class ServiceConfigurationValidator {
	
	private ServiceConfigurationValidator() {;}
	
	/**
	 * A null argument throws instead of returning a message.
	 */
	public static String isValid(ServiceConfiguration serviceConfig) {
		if (serviceConfig == null)
			throw new IllegalArgumentException("ServiceConfig can not be null");
		
		if (StringUtils.isNullOrBlank(serviceConfig.getName()))
			return "No service name specified";
		
		if (serviceConfig instanceof PoolServiceConfiguration) {
			PoolServiceConfiguration poolServiceConfig = (PoolServiceConfiguration)serviceConfig;
			
			if (StringUtils.isNullOrBlank(poolServiceConfig.getLaunchCommand()))
				return "Invalid Launch Command given";
			
			if (poolServiceConfig.getIdleTimeout() <= 0)
				return "Idle timeout must be > 0";
			
			// Spawner credentials are required only when a positive spawner port is set.
			if (poolServiceConfig.getSpawnerPort() > 0) {
				if (poolServiceConfig.getUsername() == null)
					return "Spawner username can not be null if spawner port is specified";
				
				if (poolServiceConfig.getPassword() == null)
					return "Spawner password can not be null if spawner port is specified";
			}
		}
		
		List<? extends ServerConfiguration> servers = serviceConfig.getServers();
		if (servers.isEmpty())
			return "Service "+serviceConfig.getName()+" has no servers";
		
		ServerConfiguration serverConfig = null;
		for (int j = 0; j < servers.size(); j++) {
			serverConfig = servers.get(j);
			
			if (StringUtils.isNullOrBlank(serverConfig.getHost()))
				return "Service "+serviceConfig.getName()+" has a server with no host";
			
			// A negative minimum or a minimum above the maximum is reported here, for example min
			// 8081 with max 8080; a minimum of 0 passes.
			if (	serverConfig.getPortRangeMin() > serverConfig.getPortRangeMax()
					|| serverConfig.getPortRangeMin() < 0)
				return "Service "+serviceConfig.getName()+", server "+serverConfig.getHost()+" has a bad port range min";
			
			if (	serverConfig.getPortRangeMax() < serverConfig.getPortRangeMin()
					|| serverConfig.getPortRangeMax() < 0)
				return "Service "+serviceConfig.getName()+", server "+serverConfig.getHost()+" has a bad port range max";
		}
		
		// A load manager host needs a positive port, but a port without a host is not checked.
		if (	!StringUtils.isNullOrBlank(serviceConfig.getLoadManagerHost())
				&& serviceConfig.getLoadManagerPort() <= 0)
			return "Service "+serviceConfig.getName()+" has no load manager port";
		
		return null;
	}
}
