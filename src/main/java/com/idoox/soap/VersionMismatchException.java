package com.idoox.soap;

/**
 * The envelope of a message is not in the namespace of its SOAP version.
 */
public class VersionMismatchException extends RuntimeException {
    /**
     * Unchecked, so it can leave methods that declare only SOAPException.
     */
    public VersionMismatchException() {
        super("SOAP envelope version mismatch");
    }
}
