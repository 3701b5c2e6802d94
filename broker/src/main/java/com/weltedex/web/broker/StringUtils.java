package com.weltedex.web.broker;

/** String helpers shared by the broker packages. */
public final class StringUtils {
	private StringUtils() {;}
	
	/** True for null, an empty string, or whitespace only. */
	public static boolean isNullOrBlank(String s) {
		// trim removes every character up to and including space, so tabs and newlines count as
		// blank.
		return s == null || s.trim().isEmpty();
	}
}
