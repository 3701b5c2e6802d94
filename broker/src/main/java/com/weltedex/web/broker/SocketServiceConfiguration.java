package com.weltedex.web.broker;

/** Represents the configuration of a Socket Service. */
public final class SocketServiceConfiguration extends ServiceConfiguration {
	public SocketServiceConfiguration() {;}
	
	public SocketServiceConfiguration(SocketServiceConfiguration other) {
		// Deep-copies the name, load manager settings and servers through the base class.
		super(other);
	}
}
