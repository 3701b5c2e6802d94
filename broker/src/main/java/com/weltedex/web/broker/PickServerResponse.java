/*
 * Immutable result of one parsed GET SERVER reply: the service id, the chosen host and port, and
 * the request number.
 */
package com.weltedex.web.broker;

final class PickServerResponse
{
    private final String serviceid;
    private final String host;
    private final int port;
    private final int requestNumber;

    PickServerResponse(final String serviceid, final String host, final int port, final int requestNumber)
    {
        this.serviceid = serviceid;
        this.host = host;
        this.port = port;
        this.requestNumber = requestNumber;
    }

    String getServiceId()
    {
        return serviceid;
    }

    String getHost()
    {
        return host;
    }

    int getPort()
    {
        return port;
    }

    int getRequestNumber()
    {
        return requestNumber;
    }

    /**
     * Builds a new Server from the stored host and port on each call.
     */
    Server getServer()
    {
        return new Server(getHost(), getPort());
    }
}
