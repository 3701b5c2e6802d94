package com.weltedex.web.broker;

/**
 * Represents functionality provided by Load Manager.
 */
public interface LoadManagerDialog
{
    /**
     * Gets the host name/IP.
     * 
     * @return IP address or host name, not {@code null}
     */
    public String getHost();

    /**
     * Gets the port number.
     * 
     * @return Port number, 1-65535
     */
    public int getPort();

    /**
     * Shut Load Manager down (no password).
     * 
     * @throws LoadManagerException Thrown if Load Manager is unavailable
     */
    public void shutdown() throws LoadManagerException;

    /**
     * Shut Load Manager down with a password.
     * 
     * @param password Non-{@code null} password
     * 
     * @throws LoadManagerException Thrown if Load Manager is unavailable
     */
    public void shutdown(String password) throws LoadManagerException;

    /**
     * Gets current state of all servers.
     * 
     * @return Non-{@code null} {@link LoadManagerStatusResponse}
     * 
     * @throws LoadManagerException Thrown if Load Manager is unavailable
     */
    public LoadManagerStatusResponse getServerStates() throws LoadManagerException;
}
