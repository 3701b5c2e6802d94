package com.weltedex.web.broker;

/** Represents the type of a Service */
public enum ServiceType {
	/** The type for SocketService's */
	SocketService,
	/** The type for PoolService's */
	PoolService;
}
