package com.weltedex.web.broker;

/**
 * Indicates that an element that is required is missing
 * in the configuration file that's being parsed.
 */
public class RequiredTagMissingException
        extends XMLConfigurationParserException {

    private static final long serialVersionUID = 1L;

    RequiredTagMissingException(String tagname) {
        // The message names the missing tag as given.
        super("Required tag '" + tagname
              + "' is missing from configuration file");
    }

}
