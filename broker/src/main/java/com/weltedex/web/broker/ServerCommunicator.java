package com.weltedex.web.broker;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;

/**
 * Submits <code>Request</code>s to a given server.
 */
final class ServerCommunicator {

    private Server server;

    /**
     * Creates a new <code>ServerCommunicator</code> with
     * a non-weighted server defined by the arguments.
     * @param host The host to submit requests to.
     * @param port The port to submit requests to.
     */
    ServerCommunicator(String host, int port) {
        this(new Server(host, port));
    }

    /**
     * Creates a new <code>ServerCommunicator</code> for
     * the supplied <code>Server</code>.
     * @param server The server to which this will
     *               communicate.
     */
    ServerCommunicator(Server server) {
        if (server == null) {
            throw new IllegalArgumentException("server can not be null");
        }
        this.server = server;
    }

    /**
     * Submits a request to the server represented by this.
     * @param request The request to submit to
     *                the server defined for this
     *                <code>ServerCommunicator</code>.
     * @return A non-null Response.
     * @throws Exception The underlying communication mechanism can
     *                  throw exceptions that are likely caused
     *                  by the server not responding or the server
     *                  being misconfigured.
     */
    Response submitRequest(Request request)
                            throws Exception {
        Socket socket = null;
        Response response = null;
        try {
            // A new socket is opened for each request; on success it stays open and is owned
            // through the Response's input stream.
            socket = new Socket(this.server.getHost(),
                                this.server.getPort());
            // ISO-8859-1 matches the single-byte encoding the body length assumes.
            Writer outWriter = new OutputStreamWriter(
                                                    socket.getOutputStream(),
                                                    "ISO-8859-1");
            RequestWriter.writeRequest(request, outWriter);
            outWriter.flush();
            response = new Response(this.server, request,
                                    socket.getInputStream());
            return response;
        } catch (Exception e) {
            // On failure the stream and socket are closed before the exception is rethrown, so no
            // connection is leaked.
            if (response != null) {
                response.getInputStream().close();
            }
            if (socket != null) {
                socket.close();
            }
            throw e;
        }
    }

    /**
     * Returns the server used by this.
     * @return A weighted server definition.
     */
    Server getServer() {
        return this.server;
    }

}
