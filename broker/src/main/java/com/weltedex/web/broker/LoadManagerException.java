package com.weltedex.web.broker;

/**
 * Represents an error encountered when communicating with Load Manager.
 */
public class LoadManagerException extends BrokerException
{
    /**
     * Thrown for connection failures and for error replies. It is a BrokerException, so callers
     * can catch both together.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates a {@link LoadManagerException} with a message.
     * 
     * @param message Exception message
     */
    LoadManagerException(final String message)
    {
        super(message);
    }

    /**
     * Creates a {@link LoadManagerException} with a message and a {@link Throwable}.
     * 
     * @param msg Exception message
     * @param cause {@link Throwable} that caused this exception
     */
    LoadManagerException(final String msg, final Throwable cause)
    {
        // Wraps the I/O failure from a socket transaction as the cause.
        super(msg, cause);
    }
}
