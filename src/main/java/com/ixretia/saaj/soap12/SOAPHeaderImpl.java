package com.ixretia.saaj.soap12;

import com.ixretia.saaj.soap.SOAPElementImpl;
import com.ixretia.saaj.soap12.pools.SAAJNodePool;

/**
 * SOAP 1.2 header; its children are SOAP 1.2 header elements.
 */
public class SOAPHeaderImpl extends com.ixretia.saaj.soap.SOAPHeaderImpl {

    /**
     * Header blocks come from the SOAP 1.2 header element pool, so they use env:role and
     * env:mustUnderstand.
     */
    protected SOAPElementImpl newHeaderElement() {
        return (SOAPElementImpl) SAAJNodePool.getNode(SAAJNodePool.SOAP_HEADER_ELEMENT);
    }
}
