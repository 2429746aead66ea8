/*
 * Checked exception that IParsingNode.parse throws, with a message and an optional cause.
 */
package com.ixretia.saaj.soap;

public class ParseException extends Exception {
    public ParseException(String message) {
        super(message);
    }

    public ParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
