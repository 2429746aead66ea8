/*
 * Specializes the shared SOAP part for SOAP 1.2. It supplies the env:Envelope and env:Body names,
 * takes envelope nodes from the pool, and picks the content type the envelope is sent under.
 */
package com.ixretia.saaj.soap12;

import com.idoox.Namespaces;
import com.ixretia.saaj.soap.SOAPElementImpl;
import com.ixretia.saaj.soap12.common.SOAP12Constants;
import com.ixretia.saaj.soap12.pools.SAAJNodePool;

import javax.xml.soap.Name;

/**
 * SOAP part holding a SOAP 1.2 envelope.
 */
public class SOAPPartImpl extends com.ixretia.saaj.soap.SOAPPartImpl {

    protected Name getEnvelopeName() {
        return SOAP12Constants.ENVELOPE;
    }

    protected SOAPElementImpl newEnvelope() {
        return (SOAPElementImpl) SAAJNodePool.getNode(SAAJNodePool.SOAP_ENVELOPE);
    }

    /**
     * For example, "application/dime" yields the SOAP 1.2 envelope namespace URI. A null or any
     * other attachment type, multipart/related included, yields application/soap+xml.
     */
    protected String getSOAPContentType(String attachmentType) {
        // As in SOAP 1.1, DIME names the envelope by its namespace URI.
        if ("application/dime".equals(attachmentType)) {
            return Namespaces.SOAP12_ENV_NS;
        }
        return "application/soap+xml";
    }

    public Name getBodyName() {
        return SOAP12Constants.BODY;
    }
}
