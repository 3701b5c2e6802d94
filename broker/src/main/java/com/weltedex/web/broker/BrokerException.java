package com.weltedex.web.broker;

/**
 * Represents an error encountered by Broker library.
 */
public class BrokerException extends Exception
{
    /**
     * Exceptions are serializable, and all constructors are package-private, so only this package
     * creates them.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates a {@link BrokerException} with a message.
     * 
     * @param m Exception message
     */
    BrokerException(final String m)
    {
        // The message is handed to the superclass as given, with no cause attached.
        super(m);
    }

    /**
     * Creates a {@link BrokerException} with a {@link Throwable}.
     * 
     * @param cause {@link Throwable} that caused this exception
     */
    BrokerException(final Throwable cause)
    {
        super(cause);
    }

    /**
     * Creates a {@link BrokerException} with a message and a {@link Throwable}.
     * 
     * @param msg Exception message
     * @param cause {@link Throwable} that caused this exception
     */
    BrokerException(final String msg, final Throwable cause)
    {
        super(msg, cause);
    }
}
