package com.weltedex.web.broker;

import java.util.List;

/**
 * Represent an entity that configures and routes requests to a
 * server that can service the request.
 *
 * <code>Service</code>s are really just descriptions of the access
 * path.
 */
public interface Service {
    /**
     * Returns the type of this <code>Service</code>.
     * @return The service type.
     */
    ServiceType getServiceType();

    /**
     * Returns the unique name of this <code>Service</code>.
     * @return A non-null, non-empty String name.
     */
    String getName();

    /**
     * Submits an <code>Request</code> to this
     * <code>Service</code>. Handles all the overhead
     * of consulting available <code>LoadManager</code>s
     * if any are configured for this <code>Service</code>.
     * @param request The non-null request to submit.
     * @return A non-null Response.
     * @throws BrokerException Thrown if interacting with
     *         any party throws exceptions.
     */
    Response submitRequest(Request request) throws BrokerException;

    /**
     * Submits a <code>Request</code> to a specific <code>Server</code>
     * that backs this <code>Service</code>.
     * @param host The non-null, non-blank host name of the <code>Server</code>
     * @param port The port of the <code>Server</code>
     * @param request The non-null Request
     * @return A non-null Response.
     * @throws BrokerException Thrown if interacting with
     *         any party throws exceptions.
     * @throws IllegalArgumentException Thrown if the <code>Server</code> does
     *             not exist, or the arguments are illegal.
     */
    Response submitRequest(String host,
                               int port,
                               Request request) throws BrokerException;

    /**
     * Submits a request to a specific <code>Server</code>
     * that backs this <code>Service</code>.
     * @param server The non-null Server
     * @param request The non-null Request
     * @return A non-null Response.
     * @throws BrokerException Thrown if interacting with
     *         any party throws exceptions.
     * @throws IllegalArgumentException Thrown if the <code>Server</code> does
     *             not exist, or the arguments are illegal.
     */
    Response submitRequest(Server server,
                               Request request) throws BrokerException;

    /**
     * Returns the <code>Broker</code> that created this
     * service.
     * @return The non-null Broker.
     */
    Broker getBroker();

    /**
     * Returns all servers currently associated with the
     * service.
     * @return A non-null List of servers.
     */
    List<Server> getServers();

    /**
     * Returns this service's <code>LoadManagerDialog</code>.
     * @return The <code>LoadManagerDialog</code> or null if
     *             this service does not have a load manager
     *             configured or inherited from its Broker.
     */
    LoadManagerDialog getLoadManager();

    /**
     * Returns all currently running servers, contacting
     * Load Manager if configured, otherwise just returning
     * this service's list of servers.
     * @return A non-null list of currently started and
     *          healthy servers, possibly empty.
     * @throws BrokerException Thrown if there is any error
     *         contacting the <code>LoadManager</code>, if
     *         configured for this <code>Broker</code>.
     */
    List<Server> getRunningServers() throws BrokerException;
}
