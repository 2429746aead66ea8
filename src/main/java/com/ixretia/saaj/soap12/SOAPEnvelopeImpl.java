/*
 * Specializes the shared envelope for SOAP 1.2. These overrides supply the env:Header and env:Body
 * names. Fresh header and body nodes come from their node pool slots, so envelopes reuse recycled
 * nodes instead of constructing new ones.
 */
package com.ixretia.saaj.soap12;

import com.ixretia.saaj.soap.SOAPElementImpl;
import com.ixretia.saaj.soap12.common.SOAP12Constants;
import com.ixretia.saaj.soap12.pools.SAAJNodePool;

import javax.xml.soap.Name;

/**
 * SOAP 1.2 envelope.
 */
public class SOAPEnvelopeImpl extends com.ixretia.saaj.soap.SOAPEnvelopeImpl {

    protected Name getHeaderName() {
        return SOAP12Constants.HEADER;
    }

    protected Name getBodyName() {
        return SOAP12Constants.BODY;
    }

    protected SOAPElementImpl newHeader() {
        return (SOAPElementImpl) SAAJNodePool.getNode(SAAJNodePool.SOAP_HEADER);
    }

    protected SOAPElementImpl newBody() {
        return (SOAPElementImpl) SAAJNodePool.getNode(SAAJNodePool.SOAP_BODY);
    }
}
