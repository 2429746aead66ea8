package org.idoox.transport;

import java.io.IOException;

import org.ixretia.wasp.soap.MessageSource;

/**
 * The transport's side of one exchange, handed in by the transport that calls this library: the
 * message that came in and the place to write the one that goes out.
 */
public interface Connection {

    /**
     * @return the source of the incoming message
     */
    MessageSource getInputMessage() throws IOException;

    /**
     * @return where the outgoing message is written; it is also an OutputStream
     */
    OutputMessage getOutputMessage() throws IOException;
}
