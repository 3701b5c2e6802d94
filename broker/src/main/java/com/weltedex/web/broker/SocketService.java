package com.weltedex.web.broker;

/** A remote service that accepts socket connections.
 */
public interface SocketService extends Service {
}
