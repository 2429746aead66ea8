package org.idoox.xmlrpc;

/**
 * More than one header block has the name that was asked for.
 */
public class MultipleHeadersException extends MessageProcessingException {

    /**
     * Lets callers catch it apart from other processing failures.
     */
    public MultipleHeadersException(String message) {
        super(message);
    }
}
