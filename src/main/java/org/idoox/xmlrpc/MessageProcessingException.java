package org.idoox.xmlrpc;

/**
 * A message could not be read or built as asked.
 */
public class MessageProcessingException extends Exception {

    public MessageProcessingException(String message) {
        super(message);
    }

    /**
     * Wraps a lower failure; the message text comes from the cause.
     */
    public MessageProcessingException(Throwable cause) {
        super(cause);
    }
}
