package org.idoox.transport;

import java.io.IOException;

/**
 * Handed in by the transport: the outgoing message. An implementation is also the OutputStream
 * that the message's parts are written to.
 */
public interface OutputMessage {
    void setContentType(String contentType) throws IOException;

    void setStringHeader(String name, String value) throws IOException;

    void setMultipartType(String multipartType) throws IOException;

    /** Ends the part written so far and starts the next one. */
    void nextPart() throws IOException;

    void close() throws IOException;
}
