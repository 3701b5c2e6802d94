package com.weltedex.web.broker;

import java.util.Set;

/**
 * Represents the main interface to Broker library.
 */
public interface Broker
{
    /**
     * Gets the name of the default {@link Service}.
     * 
     * @return Name of the {@link Service}, empty string if no default
     */
    public String getDefaultServiceName();

    /**
     * Gets a {@link Set} of all {@link Service} names.
     * 
     * @return A {@link Set} containing service names, not {@code null}
     */
    public Set<String> getServiceNames();

    /**
     * Gets the default {@link Service}.
     * 
     * @return A {@link Service} instance, {@code null} if no default
     */
    public Service getDefaultService();

    /**
     * Gets a {@link Service} by name.
     * 
     * @param name Name of {@link Service} to get
     * 
     * @return {@link Service} instance or {@code null} if not found
     */
    public Service getService(String name);

    /**
     * Gets the {@link LoadManagerDialog}.
     * 
     * @return A {@link LoadManagerDialog} instance, {@code null} if none in configuration
     */
    public LoadManagerDialog getLoadManager();
}
