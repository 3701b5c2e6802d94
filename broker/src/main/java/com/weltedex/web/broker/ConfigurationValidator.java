package com.weltedex.web.broker;

import java.util.List;

/**
 * Represents functionality to validate a {@link Configuration}.
 */
public final class ConfigurationValidator
{
    /**
     * Static methods only, so no instances are created.
     */
    private ConfigurationValidator()
    {
    }

    /**
     * Ensure {@link Configuration} has the required properties.
     * 
     * @param configuration Configuration to validate
     * 
     * @return {@link String} containing invalid property, {@code null} if configuration is valid
     */
    public static String isValid(final Configuration configuration)
    {
        if (configuration == null)
        {
            throw new IllegalArgumentException("Configuration can not be null");
        }

        // Ensure either LoadManager host is not set or port is > 0
        if (!StringUtils.isNullOrBlank(configuration.getLoadManagerHost())
                && configuration.getLoadManagerPort() <= 0)
        {
            return "No Load Manager port specified";
        }

        // Ensure we have at least one service
        List<? extends ServiceConfiguration> services = configuration.getServices();

        if (services.size() == 0)
        {
            return "No services specified";

        }
        else
        {
            // Services are checked in list order, and the first invalid one stops validation.
            for (int i = 0; i < services.size(); i++)
            {
                ServiceConfiguration serviceConfig = services.get(i);

                String ret = ServiceConfigurationValidator.isValid(serviceConfig);
                if (ret != null)
                {
                    return ret;
                }
            }
        }

        return null;
    }
}
