package com.weltedex.web.broker;

/**
 * Defines a potential <code>Server</code> that is available to a
 * <code>Service</code>.
 *
 * This class does not wrap a <code>Server</code> because
 * obviously you need the server's address and port prior to
 * that instance being created, ie this is used to define
 * a <code>Server</code> that will be created at some future
 * moment in time.
 */
public final class ServerConfiguration {

    private String host = "";
    private int portRangeMin = -1;
    private int portRangeMax = -1;
    private double weight = 1;

    /**
     * Instantiates a new <code>ServerConfiguration</code> instance.
     */
    public ServerConfiguration() {}

    /**
     * Clones a new <code>ServerConfiguration</code>
     * from an existing <code>ServerConfiguration</code>.
     * @param other The non-null <code>ServerConfiguration</code>
     */
    public ServerConfiguration(ServerConfiguration other) {
        // The host is copied as is, including an empty or null value.
        this.setHost(other.getHost());
        // copied directly so an unset (-1) port range can be cloned
        this.portRangeMin = other.getPortRangeMin();
        this.portRangeMax = other.getPortRangeMax();
        this.setWeight(other.getWeight());
    }

    /**
     * Returns the remote host name under which the server is
     * accessed.
     * @return The host name
     */
    public String getHost() {
        return this.host;
    }

    /**
     * Sets the host name for the server.
     * @param host The remote host name under which the server is
     *            accessed.
     */
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Returns the minimum port in the remote host's application
     * port range.
     * @return The start port, or -1 if not set.
     */
    public int getPortRangeMin() {
        return this.portRangeMin;
    }

    /**
     * Sets the start port in the remote host's application
     * port range. This value must be greater than 0
     * @param min The min port to use
     */
    public void setPortRangeMin(int min) {
        // Only positive ports are accepted; -1 can only be the initial unset value.
        if (min <= 0) {
            throw new IllegalArgumentException(
                          "Port min must be > 0");
        }
        this.portRangeMin = min;
    }

    /**
     * Returns the maximum port in the remote host's application
     * port range.
     * @return The end port, or -1 if not set.
     */
    public int getPortRangeMax() {
        return this.portRangeMax;
    }

    /**
     * Sets the end port in the remote host's application
     * port range. This value must be greater than 0
     * @param max The max port to use
     */
    public void setPortRangeMax(int max) {
        if (max <= 0) {
            throw new IllegalArgumentException(
                          "Port max must be > 0");
        }
        this.portRangeMax = max;
    }

    /**
     * Sets the start and end port in the remote host's application
     * port range.
     * @param min The min port to use
     * @param max The max port to use
     */
    @SuppressWarnings("unused")
    public void setPortRange(int min, int max) {
        // The order is compared before each value's positivity is checked, so setPortRange(0, 5)
        // fails in setPortRangeMin.
        if (min > max) {
            throw new IllegalArgumentException(
                          "Min must be <= Max");
        }
        // If min passes but max fails, min stays updated and max keeps its old value.
        this.setPortRangeMin(min);
        this.setPortRangeMax(max);
    }

    /**
     * Defines a weight for the <code>Server</code>
     * that this configuration wraps. The default
     * value is 1.0.
     * @param weight A non-negative value that tells
     *               Load Managers how much to
     *               load the <code>Server</code>.
     */
    public void setWeight(double weight) {
        // Zero is allowed; NaN passes this check because comparisons with NaN are false.
        if (weight < 0) {
            throw new IllegalArgumentException(
                          "Weight must be >= 0.0");
        }
        this.weight = weight;
    }

    /**
     * Returns the configured weight of this <code>Server</code>.
     * @return The non-negative weight.
     */
    public double getWeight() {
        return this.weight;
    }
}
