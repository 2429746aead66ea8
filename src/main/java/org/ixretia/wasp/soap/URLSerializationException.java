package org.ixretia.wasp.soap;

/**
 * Thrown when a message cannot be written as a URL.
 */
public class URLSerializationException extends Exception {

    public URLSerializationException(String message) {
        super(message);
    }

    /**
     * Keeps the cause when writing the URL fails below.
     */
    public URLSerializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
