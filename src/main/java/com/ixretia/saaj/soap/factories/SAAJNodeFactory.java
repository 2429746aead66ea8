/*
 * Supplies one constructor reference per SOAP 1.1 node class as an ObjectFactory. SAAJNodePool
 * initializes its ten pools from these, and the GET factories reuse the same references. Each
 * getNewInstance call builds a new node.
 */
package com.ixretia.saaj.soap.factories;

import com.ixretia.saaj.soap.DetailEntryImpl;
import com.ixretia.saaj.soap.DetailImpl;
import com.ixretia.saaj.soap.SOAPBodyElementImpl;
import com.ixretia.saaj.soap.SOAPBodyImpl;
import com.ixretia.saaj.soap.SOAPElementImpl;
import com.ixretia.saaj.soap.SOAPEnvelopeImpl;
import com.ixretia.saaj.soap.SOAPFaultImpl;
import com.ixretia.saaj.soap.SOAPHeaderElementImpl;
import com.ixretia.saaj.soap.SOAPHeaderImpl;
import com.ixretia.saaj.soap.TextImpl;

/**
 * Factories of the SOAP 1.1 nodes, one for each node pool.
 */
public class SAAJNodeFactory {
    /**
     * Only a constructor reference is stored here, so the pool decides when and how many nodes are
     * built.
     */
    public static final ObjectFactory envelopeFactory = SOAPEnvelopeImpl::new;
    public static final ObjectFactory bodyFactory = SOAPBodyImpl::new;
    public static final ObjectFactory faultFactory = SOAPFaultImpl::new;
    public static final ObjectFactory detailFactory = DetailImpl::new;
    public static final ObjectFactory bodyElementFactory = SOAPBodyElementImpl::new;
    public static final ObjectFactory headerFactory = SOAPHeaderImpl::new;
    public static final ObjectFactory headerElementFactory = SOAPHeaderElementImpl::new;
    public static final ObjectFactory elementFactory = SOAPElementImpl::new;
    public static final ObjectFactory textFactory = TextImpl::new;
    public static final ObjectFactory detailEntryFactory = DetailEntryImpl::new;
}
