package org.idoox.util;

/**
 * Unchecked wrapper of a checked exception, or an unchecked error with a message.
 */
public class RuntimeWrappedException extends RuntimeException {
    /**
     * The checked cause stays reachable through getCause().
     */
    public RuntimeWrappedException(Throwable cause) {
        super(cause);
    }

    public RuntimeWrappedException(String message) {
        super(message);
    }
}
