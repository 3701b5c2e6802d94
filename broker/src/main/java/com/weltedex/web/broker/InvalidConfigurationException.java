package com.weltedex.web.broker;

/**
 * Represents an invalid {@link Configuration}.
 */
public class InvalidConfigurationException extends BrokerException
{
    private static final long serialVersionUID = 1L;

    /**
     * Creates a {@link InvalidConfigurationException} with a message.
     * 
     * @param message Exception message
     */
    InvalidConfigurationException(final String message)
    {
        // Used when ConfigurationValidator returns a message. The message is the text of the
        // problem found.
        super(message);
    }
}
