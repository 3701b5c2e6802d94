/*
 * Exception whose message names a tag that appears more than once where only one is allowed.
 */
package com.weltedex.web.broker;

public class SingularTagSpecifiedMultipleTimesException extends XMLConfigurationParserException {
	private static final long serialVersionUID = 1L;
	
	public SingularTagSpecifiedMultipleTimesException(String tagname) {
		super("Singular tag '"+tagname+"' is specified more than once");
	}
}
