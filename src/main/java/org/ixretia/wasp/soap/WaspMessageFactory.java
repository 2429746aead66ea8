package org.ixretia.wasp.soap;

import java.io.IOException;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPException;

/**
 * A message factory that also reads messages from a MessageSource.
 */
public abstract class WaspMessageFactory extends MessageFactory {
    /**
     * Reads a message from the source; IOException when input fails.
     */
    public abstract WaspSOAPMessage createMessage(MessageSource source) throws SOAPException, IOException;

    /** @return the HTTP method that its messages are sent with */
    public abstract String getTransportMethod();
}
