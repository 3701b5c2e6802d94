package com.weltedex.web.broker;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a Broker configuration.
 */
public final class Configuration
{
    /**
     * A mutable builder. The list holds private copies of each service configuration, and names
     * are unique within it.
     */
    private final List<ServiceConfiguration> serviceConfigurations;
    /**
     * "" and -1 mean "not set". The setters reject these values, so only clearLoadManager can
     * restore them.
     */
    private String loadManagerHost = "";
    private int loadManagerPort = -1;
    private String defaultServiceName = "";

    public Configuration()
    {
        serviceConfigurations = new ArrayList<ServiceConfiguration>();
    }

    /**
     * Creates new instance from an existing instance.
     * 
     * @param configuration {@link Configuration} to copy from
     */
    public Configuration(final Configuration configuration)
    {
        if (configuration == null)
        {
            throw new IllegalArgumentException("Configuration can not be null");
        }

        // The copy goes through the public setters and addService, so it applies the same
        // validation and duplicate checks as normal use.
        this.serviceConfigurations = new ArrayList<ServiceConfiguration>();

        // An unset default service ("") is skipped, like the Load Manager host and port below.
        if (!StringUtils.isNullOrBlank(configuration.getDefaultServiceName()))
        {
            setDefaultServiceName(configuration.getDefaultServiceName());
        }

        List<ServiceConfiguration> services = configuration.getServices();
        for (ServiceConfiguration scfg : services)
        {
            addService(scfg);
        }

        final String loadmgrHost = configuration.getLoadManagerHost();
        // An unset host or port is skipped, because the setters reject blank hosts and
        // non-positive ports.
        if (!StringUtils.isNullOrBlank(loadmgrHost))
        {
            setLoadManagerHost(loadmgrHost);
        }

        final int loadmgrPort = configuration.getLoadManagerPort();
        if (loadmgrPort > 0)
        {
            setLoadManagerPort(loadmgrPort);
        }
    }

    /**
     * Gets Load Manager host.
     * 
     * @return A host, can be empty string
     */
    public String getLoadManagerHost()
    {
        return loadManagerHost;
    }

    /**
     * Sets Load Manager host.
     * 
     * @param loadmgr Non-empty {@link String} containing host
     */
    public void setLoadManagerHost(final String loadmgr)
    {
        if (StringUtils.isNullOrBlank(loadmgr))
        {
            throw new IllegalArgumentException("Host can not be empty string");
        }

        this.loadManagerHost = loadmgr;
    }

    /**
     * Gets Load Manager port.
     * 
     * @return Port number, -1 if not set
     */
    public int getLoadManagerPort()
    {
        return loadManagerPort;
    }

    /**
     * Sets Load Manager port.
     * 
     * @param port Port number (greater than 0)
     */
    public void setLoadManagerPort(final int port)
    {
        if (port <= 0)
        {
            throw new IllegalArgumentException("Port must be > 0");
        }

        loadManagerPort = port;
    }

    /**
     * Clears Load Manager host and port.
     */
    public void clearLoadManager()
    {
        loadManagerHost = "";
        loadManagerPort = -1;
    }

    /**
     * Gets a {@link List} of all {@link Service} configurations.
     * 
     * @return {@link List} of configurations, not {@code null}
     */
    public List<ServiceConfiguration> getServices()
    {
        // Each entry is returned as a fresh copy, so callers cannot change stored configurations
        // through this list.
        List<ServiceConfiguration> list = new ArrayList<ServiceConfiguration>();

        for (int i = 0; i < serviceConfigurations.size(); i++)
        {
            if (serviceConfigurations.get(i) instanceof PoolServiceConfiguration)
            {
                list.add(new PoolServiceConfiguration((PoolServiceConfiguration) serviceConfigurations.get(i)));
            }
            else if (serviceConfigurations.get(i) instanceof SocketServiceConfiguration)
            {
                list.add(new SocketServiceConfiguration((SocketServiceConfiguration) serviceConfigurations.get(i)));
            }
        }

        return list;
    }

    /**
     * Removes a {@link Service} by name.
     * 
     * @param name Non-empty {@link String} name
     * 
     * @return {@code true} if {@link Service} exists and was removed, {@code false} if service name was not found
     */
    public boolean removeService(final String name)
    {
        // A blank name is rejected instead of returning false.
        if (StringUtils.isNullOrBlank(name))
        {
            throw new IllegalArgumentException("Name can not be empty");
        }

        for (int i = 0; i < serviceConfigurations.size(); i++)
        {
            ServiceConfiguration service = serviceConfigurations.get(i);
            // Names are unique, so removing the first match removes the only one.
            if (name.equals(service.getName()))
            {
                serviceConfigurations.remove(i);
                return true;
            }
        }

        return false;
    }

    /**
     * Adds a {@link Service}.
     * 
     * @param serviceConfig Service configuration to add
     * 
     * @return {@code true} if added, {@link IllegalArgumentException} if a service with the name already exists
     */
    public boolean addService(final ServiceConfiguration serviceConfig)
    {
        // A null serviceConfig fails here with a NullPointerException before the duplicate check.
        final String name = serviceConfig.getName();

        for (int i = 0; i < serviceConfigurations.size(); i++)
        {
            ServiceConfiguration service = serviceConfigurations.get(i);

            // Already a service with the same name
            if (name.equals(service.getName()))
            {
                throw new IllegalArgumentException("Already a service with the same name");
            }
        }

        // A copy is stored, so changes the caller makes afterward have no effect. ArrayList.add
        // always returns true, so this returns true or throws.
        if (serviceConfig instanceof PoolServiceConfiguration)
        {
            return serviceConfigurations.add(new PoolServiceConfiguration((PoolServiceConfiguration) serviceConfig));

        }
        else if (serviceConfig instanceof SocketServiceConfiguration)
        {
            return serviceConfigurations.add(new SocketServiceConfiguration((SocketServiceConfiguration) serviceConfig));
        }

        // Only pool and socket service configurations are supported. Any other subclass is
        // rejected after the duplicate check.
        throw new IllegalArgumentException("Unsupported service configuration type "
                + serviceConfig.getClass().toString());
    }

    /**
     * Sets the name of the default {@link Service}.
     * 
     * @param name Non-empty {@link String} containing {@link Service} name
     */
    public void setDefaultServiceName(final String name)
    {
        if (StringUtils.isNullOrBlank(name))
        {
            throw new IllegalArgumentException("Default service name cannot be null or empty");
        }

        defaultServiceName = name;
    }

    /**
     * Gets the name of the default {@link Service}.
     * 
     * @return {@link String} containing {@link Service} name
     */
    public String getDefaultServiceName()
    {
        return defaultServiceName;
    }
}
