package org.idoox.xml;

/**
 * Error while reading XML through a Tokenizer.
 */
public class TokenizerException extends Exception {

    public TokenizerException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying parser error as the cause.
     */
    public TokenizerException(String message, Throwable cause) {
        super(message, cause);
    }
}
