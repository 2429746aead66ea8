/*
 * Stand-in for the SAAJ 1.1 API (javax.xml.soap), written from this library's callers: the
 * registries serve SAAJ only from 1.2 on, where the node types are DOM nodes.
 */
package javax.xml.soap;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lacks SAAJ's static newInstance.
 */
public abstract class MessageFactory {
    public abstract SOAPMessage createMessage() throws SOAPException;

    public abstract SOAPMessage createMessage(MimeHeaders headers, InputStream in) throws IOException, SOAPException;
}
