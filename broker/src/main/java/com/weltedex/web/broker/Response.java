package com.weltedex.web.broker;

import java.io.InputStream;

/**
 * Represents a received response to a submitted <code>Request</code>.
 * <code>Response</code>s have reference to the <code>Request</code>
 * that prompted the response (so the caller can fully understand
 * the use case).
 *
 * <code>Response</code>s also contain a reference to the <code>
 * InputStream</code> from which the result can be read.
 */
public final class Response {

    private Server server;
    private Request request;
    private InputStream inputStream;

    /**
     * Creates a new <code>Response</code>
     * @param server The non-null Server.
     * @param request The non-null Request
     * @param inputStream The non-null <code>InputStream</code>
     *                    from which the response's data can be read
     */
    public Response(Server server, Request request, InputStream inputStream) {
        // The server is copied, so later changes to the caller's reference do not affect the
        // response; request and stream are kept as given.
        this.server = new Server(server);
        this.request = request;
        this.inputStream = inputStream;
    }

    /**
     * Returns the server that generated this response.
     * @return The server.
     */
    @SuppressWarnings("unused")
    public Server getServer() {
        return server;
    }

    /**
     * Returns the submitted request.
     * @return The request that prompted this response to be returned.
     */
    @SuppressWarnings("unused")
    public Request getRequest() {
        return request;
    }

    /**
     * Returns the input stream that provides the response.
     * The caller is responsible for closing the inputStream returned
     * by this method.
     * @return The stream from which the response can be read and then
     *            unmarshalled if needed.
     */
    @SuppressWarnings("unused")
    public InputStream getInputStream() {
        // The stream is the socket's input stream, so closing it also ends the connection.
        return this.inputStream;
    }

}
