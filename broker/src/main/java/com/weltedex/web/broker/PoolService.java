package com.weltedex.web.broker;

/**
 * Represents an Application Server pool {@link Service}.
 */
public interface PoolService extends Service
{
    /**
     * Gets the launch command.
     * 
     * @return {@link String} launch command, <b>can</b> be empty
     */
    public String getLaunchCommand();
}
