/*
 * Adapts the inherited body to SOAP 1.2 by overriding two hooks: the fault name and the pool that
 * new faults come from.
 */
package com.ixretia.saaj.soap12;

import com.ixretia.saaj.soap.SOAPElementImpl;
import com.ixretia.saaj.soap12.common.SOAP12Constants;
import com.ixretia.saaj.soap12.pools.SAAJNodePool;

import javax.xml.soap.Name;

/**
 * SOAP 1.2 body; a child named env:Fault becomes a SOAP 1.2 fault.
 */
public class SOAPBodyImpl extends com.ixretia.saaj.soap.SOAPBodyImpl {

    protected Name getFaultName() {
        return SOAP12Constants.FAULT;
    }

    /**
     * Uses the SOAP_FAULT code of the soap12 pool, not that of the 1.1 pool.
     */
    protected SOAPElementImpl newFault() {
        return (SOAPElementImpl) SAAJNodePool.getNode(SAAJNodePool.SOAP_FAULT);
    }
}
