package com.weltedex.web.broker;

/** Represents an error in a configuration file read by {@link XMLConfigurationParser}. */
public class XMLConfigurationParserException extends BrokerException {
	/**
	 * A fixed serial version, so serialized instances stay readable while the fields are
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;
	
	XMLConfigurationParserException(String message) {
		super(message);
	}
	
	/** Wraps the parser's or the number format's error as the cause. */
	XMLConfigurationParserException(String message, Throwable cause) {
		super(message, cause);
	}
}
