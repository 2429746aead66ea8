/*
 * Protocol handler for the "httpget" protocol that forwards every message-creation call and the
 * transport-method query to one WaspMessageFactoryImpl created with the handler.
 */
package com.ixretia.saaj.get;

import com.idoox.soap.ProtocolHandler;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.ixretia.wasp.soap.MessageSource;
import org.ixretia.wasp.soap.WaspSOAPMessage;

public class GETProtocolHandler extends ProtocolHandler {

    /**
     * One factory per handler instance, used by all four public methods, so swapping it changes
     * every message this handler creates.
     */
    private WaspMessageFactoryImpl factory = new WaspMessageFactoryImpl();

    public SOAPMessage createMessage() throws SOAPException {
        return this.factory.createMessage();
    }

    public SOAPMessage createMessage(MimeHeaders headers, InputStream in) throws IOException, SOAPException {
        return this.factory.createMessage(headers, in);
    }

    public String getTransportMethod() {
        return this.factory.getTransportMethod();
    }

    public WaspSOAPMessage createMessage(MessageSource source) throws SOAPException, IOException {
        return this.factory.createMessage(source);
    }

    /**
     * Matches the protocol name returned by WaspSOAPMessageImpl.getXMLProtocol.
     */
    protected String getXMLProtocol() {
        return "httpget";
    }

}
