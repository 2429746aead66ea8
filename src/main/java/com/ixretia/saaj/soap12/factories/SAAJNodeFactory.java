/*
 * Supplies one node factory per pool slot for SOAP 1.2. The envelope, body, fault, header, header
 * element and element factories construct the SOAP 1.2 classes. The detail, body element, text and
 * detail entry slots reuse the SOAP 1.1 factory objects themselves, so those node types are the
 * same classes under both protocols.
 */
package com.ixretia.saaj.soap12.factories;

import com.ixretia.saaj.soap.factories.ObjectFactory;
import com.ixretia.saaj.soap12.SOAPBodyImpl;
import com.ixretia.saaj.soap12.SOAPElementImpl;
import com.ixretia.saaj.soap12.SOAPEnvelopeImpl;
import com.ixretia.saaj.soap12.SOAPFaultImpl;
import com.ixretia.saaj.soap12.SOAPHeaderElementImpl;
import com.ixretia.saaj.soap12.SOAPHeaderImpl;

/**
 * Factories of the SOAP 1.2 nodes, one for each node pool. Nodes that SOAP 1.2 does not change
 * are made by the SOAP 1.1 factories.
 */
public class SAAJNodeFactory {
    public static final ObjectFactory envelopeFactory = SOAPEnvelopeImpl::new;
    public static final ObjectFactory bodyFactory = SOAPBodyImpl::new;
    public static final ObjectFactory faultFactory = SOAPFaultImpl::new;
    /**
     * Same factory object as the SOAP 1.1 one, not a copy, so detail nodes for either protocol are
     * built identically.
     */
    public static final ObjectFactory detailFactory = com.ixretia.saaj.soap.factories.SAAJNodeFactory.detailFactory;
    public static final ObjectFactory bodyElementFactory = com.ixretia.saaj.soap.factories.SAAJNodeFactory.bodyElementFactory;
    public static final ObjectFactory headerFactory = SOAPHeaderImpl::new;
    public static final ObjectFactory headerElementFactory = SOAPHeaderElementImpl::new;
    public static final ObjectFactory elementFactory = SOAPElementImpl::new;
    public static final ObjectFactory textFactory = com.ixretia.saaj.soap.factories.SAAJNodeFactory.textFactory;
    public static final ObjectFactory detailEntryFactory = com.ixretia.saaj.soap.factories.SAAJNodeFactory.detailEntryFactory;
}
