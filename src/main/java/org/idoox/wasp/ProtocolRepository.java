package org.idoox.wasp;

import com.ixretia.saaj.get.GETProtocolHandler;
import com.ixretia.saaj.soap.WaspSOAPMessageFactoryImpl;

import javax.xml.soap.SOAPException;

import org.ixretia.wasp.soap.WaspMessageFactory;

/**
 * The message factories by the protocol names that messages report from getXMLProtocol().
 */
public class ProtocolRepository {
    /**
     * @param protocol "soap11" (also null), "soap12" or "httpget"
     */
    public WaspMessageFactory createMessageFactory(String protocol) throws SOAPException {
        // A null protocol means SOAP 1.1; names are matched case-sensitively.
        if (protocol == null || "soap11".equals(protocol)) {
            return new WaspSOAPMessageFactoryImpl();
        } else if ("soap12".equals(protocol)) {
            // Fully qualified because the SOAP 1.1 factory of the same simple name is imported.
            return new com.ixretia.saaj.soap12.WaspSOAPMessageFactoryImpl();
        } else if ("httpget".equals(protocol)) {
            return new GETProtocolHandler();
        }
        // Any other name, including "SOAP12" in another case, ends here.
        throw new SOAPException("Unknown protocol: " + protocol);
    }
}
