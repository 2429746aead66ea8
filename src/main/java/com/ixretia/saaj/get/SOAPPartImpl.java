package com.ixretia.saaj.get;

import com.ixretia.saaj.get.pools.SAAJNodePool;
import com.ixretia.saaj.soap.SOAPElementImpl;

/**
 * SOAP 1.1 part of a GET message; its envelope comes from the GET node pool.
 */
public class SOAPPartImpl extends com.ixretia.saaj.soap.SOAPPartImpl {

    /**
     * Envelopes of GET messages are taken from the GET node pool.
     */
    protected SOAPElementImpl newEnvelope() {
        return (SOAPElementImpl) SAAJNodePool.getNode(SAAJNodePool.SOAP_ENVELOPE);
    }
}
