package com.idoox.soap;

import javax.xml.soap.SOAPException;

/**
 * The content type of an incoming message is not the one of its protocol.
 */
public class UnsupportedMediaTypeException extends SOAPException {
    public UnsupportedMediaTypeException(String contentType) {
        // The rejected type goes into the message; null shows as "null".
        super("Unsupported content type: " + contentType);
    }
}
