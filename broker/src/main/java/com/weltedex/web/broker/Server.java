package com.weltedex.web.broker;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Defines what a server consists of.
 */
public final class Server {
    private final String host;
    private final int port;
    private final double weight;
    private final InetAddress address;

    /**
     * Instantiates a new Server instance.
     * @param address The host of the server
     * @param port The port of the server
     */
    Server(InetAddress address, int port) {
        this.address = address;
        // This performs a reverse lookup, so the stored host may differ from the name originally
        // used.
        this.host = address.getCanonicalHostName();
        this.port = port;
        this.weight = 1.0;
    }

    /**
     * Instantiates a new Server instance.
     * @param host The host of the server
     * @param port The port of the server
     */
    Server(String host, int port) {
        this(host, port, 1.0);
    }

    /**
     * Instantiates a new Server instance.
     * @param host The host of the server
     * @param port The port of the server
     * @param weight A non-negative value that defines how much
     *               load the <code>Server</code> can handle.
     */
    Server(String host, int port, double weight) {
        this.host = host;
        this.port = port;
        this.weight = weight;

        InetAddress tmp = null;
        try {
            // Name resolution happens at construction time and may block.
            tmp = InetAddress.getByName(this.host);
        } catch (UnknownHostException e) {
            // unresolvable host: the address stays null
        }
        this.address = tmp;
    }

    /**
     * Copy Constructor.
     */
    Server(Server other) {
        this.host = other.host;
        this.port = other.port;
        this.weight = other.weight;
        this.address = other.address;
    }

    /**
     * Returns the server's host name.
     * @return The host name.
     */
    public String getHost() {
        return this.host;
    }

    /**
     * Returns the server's host address.
     * @return The host address.
     */
    public InetAddress getAddress() {
        return address;
    }

    /**
     * Returns the server's application port.
     * @return The port.
     */
    public int getPort() {
        return this.port;
    }

    /**
     * Returns the current weight of this.
     * less than 1 will be reduced in probability of selection.
     * @return The weight that is the relative measure of how heavily
     *          this Server should be loaded compared to other Servers.
     */
    public double getWeight() {
        return this.weight;
    }

    /**
     * Servers match on port plus address when both sides resolved, otherwise on host name.
     * hashCode is not overridden, so equal servers may hash differently.
     */
    @Override
    public boolean equals(Object other) {
        boolean ret = false;
        if (other instanceof Server) {
            Server otherServ = (Server) other;
            ret = otherServ.getPort() == this.getPort();
            if (ret) {
                if (otherServ.getAddress() == null || this.getAddress() == null) {
                    ret = otherServ.getHost().equals(this.getHost());
                } else {
                    ret = otherServ.getAddress().equals(this.getAddress());
                }
            }
        }
        return ret;
    }

    @Override
    public String toString() {
        if (this.address == null) {
            return this.host + ":" + this.port;
        }
        return this.address.toString() + ":" + this.port;
    }

}
