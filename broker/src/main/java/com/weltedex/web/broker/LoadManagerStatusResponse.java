package com.weltedex.web.broker;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Represents a Load Manager GET STATE response.
 */
public final class LoadManagerStatusResponse
{
    /**
     * Maps service name to socket address to status, with one entry per address within each
     * service.
     */
    private Map<String, Map<String, String>> statuses;

    LoadManagerStatusResponse()
    {
        statuses = new HashMap<>();
    }

    void addServerStatus(final String service, final String socketAddress, final String status)
    {
        if (service == null)
        {
            throw new IllegalArgumentException("Service can not be null");
        }
        else if (socketAddress == null)
        {
            throw new IllegalArgumentException("SocketAddress can not be null");
        }
        else if (status == null)
        {
            throw new IllegalArgumentException("Status can not be null");
        }

        // The inner map is created on the first status for a service.
        if (!statuses.containsKey(service))
        {
            statuses.put(service, new HashMap<String, String>());
        }

        // A later status for the same service and address replaces the earlier one.
        statuses.get(service).put(socketAddress, status);
    }

    /**
     * Gets statuses for a service.
     * 
     * @param service Non-{@code null} service name
     * 
     * @return {@link Map} containing all statuses indexed by socket address
     */
    public Map<String, String> getStatuses(final String service)
    {
        if (service == null)
        {
            throw new IllegalArgumentException("Service can not be null");
        }

        // A copy is returned, so callers cannot change the stored statuses. An unknown service
        // gives an empty map, not null.
        Map<String, String> ret = new HashMap<>();

        if (statuses.containsKey(service))
        {
            ret.putAll(statuses.get(service));
        }

        return ret;
    }

    /**
     * Gets the services that have statuses.
     * 
     * @return Non-{@code null} {@link Set} of service names
     */
    public Set<String> getServices()
    {
        // Returns a copy of the service names.
        Set<String> ret = new HashSet<>();

        Iterator<String> iter = statuses.keySet().iterator();
        while (iter.hasNext())
        {
            ret.add(iter.next());
        }

        return ret;
    }
}
