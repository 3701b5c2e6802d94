/*
 * Builds the broker from a Configuration. The configuration is validated first, then a Load
 * Manager dialog is created if a host is set. After that, each service configuration becomes a
 * socket or pool service object, stored by name. Lookups afterwards only read these maps, which
 * never change after construction.
 */
package com.weltedex.web.broker;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class BrokerImpl implements Broker
{
    private final Map<String, Service> services;
    private final Set<String> serviceNames;
    private final LoadManagerDialogImpl loadMgr;
    private final String defaultServiceName;

    BrokerImpl(final Configuration config) throws UnknownHostException, IOException, InvalidConfigurationException
    {
        if (config == null)
        {
            throw new IllegalArgumentException("Config can not be null");
        }

        // Validation runs before any field is set, so an invalid configuration surfaces as
        // InvalidConfigurationException carrying the validator's message, and no dialog or service
        // is created.
        String validatorResponse = ConfigurationValidator.isValid(config);
        if (validatorResponse != null)
        {
            throw new InvalidConfigurationException(validatorResponse);
        }

        defaultServiceName = config.getDefaultServiceName();

        // The validator has already required a positive port when a host is given; the dialog
        // constructor also rejects ports above 65535.
        if (!StringUtils.isNullOrBlank(config.getLoadManagerHost()))
        {
            loadMgr = new LoadManagerDialogImpl(config.getLoadManagerHost(), config.getLoadManagerPort());
        }
        else
        {
            loadMgr = null;
        }

        services = new HashMap<String, Service>();
        serviceNames = new HashSet<String>();

        // Each service object is given this broker. Any configuration class other than the socket
        // and pool types throws IllegalArgumentException.
        for (ServiceConfiguration serviceConfig : config.getServices())
        {
            Service cachedService = null;

            if (serviceConfig instanceof SocketServiceConfiguration)
            {
                cachedService = new SocketServiceImpl(this, (SocketServiceConfiguration) serviceConfig);

            }
            else if (serviceConfig instanceof PoolServiceConfiguration)
            {
                cachedService = new PoolServiceImpl(this, (PoolServiceConfiguration) serviceConfig);
            }
            else
            {
                throw new IllegalArgumentException("Unsupported service configuration: "
                        + serviceConfig.getClass().toString());
            }

            assert (cachedService != null);
            // Configuration.addService refuses duplicate names, so each name is put once and no
            // entry is overwritten.
            services.put(serviceConfig.getName(), cachedService);
            serviceNames.add(serviceConfig.getName());
        }
    }

    @Override
    public String getDefaultServiceName()
    {
        return defaultServiceName;
    }

    @Override
    public Service getDefaultService()
    {
        // A blank default name yields null. Otherwise the result is whatever getService finds,
        // which is null if no service has that name.
        String d = getDefaultServiceName();

        // Make sure we got a default
        if (StringUtils.isNullOrBlank(d))
        {
            return null;
        }
        else
        {
            return getService(d);
        }
    }

    @Override
    public Service getService(final String name)
    {
        return services.get(name);
    }

    @Override
    public Set<String> getServiceNames()
    {
        return serviceNames;
    }

    @Override
    public LoadManagerDialog getLoadManager()
    {
        return loadMgr;
    }
}
