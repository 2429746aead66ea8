package com.ixretia.saaj.soap12;

import com.ixretia.saaj.soap.InitializableWaspSoapMessageImpl;

/**
 * Message for the "soap12" protocol; its SOAP part holds a SOAP 1.2 envelope.
 */
public class WaspSOAPMessageImpl extends InitializableWaspSoapMessageImpl {

    /**
     * ProtocolRepository maps this name back to the SOAP 1.2 message factory.
     */
    public String getXMLProtocol() {
        return "soap12";
    }

    protected com.ixretia.saaj.soap.SOAPPartImpl newSOAPPart() {
        return new SOAPPartImpl();
    }
}
