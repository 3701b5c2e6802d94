/*
 * Exception whose message names an unmatched tag and its matcher; only this package can construct
 * it.
 */
package com.weltedex.web.broker;

public class UnmatchedTagException extends XMLConfigurationParserException {
	private static final long serialVersionUID = 1L;
	
	UnmatchedTagException(String tagname, String matcher) {
		super("Unmatched '"+tagname+"' with matcher '"+matcher+"'");
	}
}
