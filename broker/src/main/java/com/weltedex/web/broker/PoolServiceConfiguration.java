package com.weltedex.web.broker;

/**
 * Represents a pool service configuration.
 */
public final class PoolServiceConfiguration extends ServiceConfiguration
{
    /**
     * Used as the starting idle timeout for every new configuration.
     */
    final static int DEFAULT_IDLE_TIMEOUT = 30;

    private String launchCommand = "";
    /**
     * The setters reject non-positive timeouts and ports, so -1 for spawnerPort can only come from
     * the default or a copy.
     */
    private int idleTimeout = DEFAULT_IDLE_TIMEOUT;
    private String username = "";
    private String password = "";
    private int spawnerPort = -1;

    public PoolServiceConfiguration()
    {
    }

    public PoolServiceConfiguration(final PoolServiceConfiguration other)
    {
        // Fields are copied directly instead of through the setters, so an unset spawner port (-1)
        // is kept in the copy.
        super(other);

        this.launchCommand = other.getLaunchCommand();
        this.idleTimeout = other.getIdleTimeout();
        this.username = other.getUsername();
        this.password = other.getPassword();
        this.spawnerPort = other.getSpawnerPort();
    }

    /**
     * Sets the command line used to launch the pool Application Servers.
     * 
     * @param launchCommand Launch command <b>can</b> be empty, <b>can not</b> be {@code null}
     */
    public void setLaunchCommand(final String launchCommand)
    {
        this.launchCommand = launchCommand;
    }

    /**
     * Gets the command line used to launch the pool Application Servers.
     * 
     * @return {@link String} launch command, <b>can</b> be empty
     */
    public String getLaunchCommand()
    {
        return launchCommand;
    }

    /**
     * Sets the username associated with this pool.
     * 
     * @param username {@link String} containing username, <b>can</b> be empty, <b>can not</b> be {@code null}
     */
    public void setUsername(final String username)
    {
        this.username = username;
    }

    /**
     * See {@link #setUsername(String)}.
     * 
     * @return {@link String} username
     */
    public String getUsername()
    {
        return username;
    }

    /**
     * Set the password. See {@link #setUsername(String)}.
     * 
     * @param password {@link String} containing password, <b>can</b> be empty, <b>can not</b> be {@code null}
     */
    public void setPassword(final String password)
    {
        this.password = password;
    }

    /**
     * See {@link #setPassword(String)}.
     * 
     * @return {@link String} password
     */
    public String getPassword()
    {
        return password;
    }

    /**
     * Set the idle timeout.
     * 
     * @param timeout Idle timeout (must be greater than 0)
     */
    public void setIdleTimeout(final int timeout)
    {
        // Zero and negative values are rejected, and the previous timeout is kept.
        if (timeout <= 0)
        {
            throw new IllegalArgumentException("Timeout must be greater than 0");
        }

        idleTimeout = timeout;
    }

    /**
     * See {@link #setIdleTimeout(int)}.
     * 
     * @return Idle timeout
     */
    public int getIdleTimeout()
    {
        return idleTimeout;
    }

    /**
     * Set the spawner port.
     * 
     * @param port Spawner port, must be greater than 0
     */
    public void setSpawnerPort(final int port)
    {
        // Once set, the port cannot go back to -1 (unset) through this setter.
        if (port <= 0)
        {
            throw new IllegalArgumentException("Port must be greater than 0");
        }

        spawnerPort = port;
    }

    /**
     * Gets the spawner port.
     * 
     * @return Port number, -1 if not set
     */
    public int getSpawnerPort()
    {
        return spawnerPort;
    }
}
