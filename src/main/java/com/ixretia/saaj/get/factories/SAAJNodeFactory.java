/*
 * Exposes ten ObjectFactory constants, each holding the same reference as the field of the same
 * name in the SOAP 1.1 SAAJNodeFactory. A pool initialized from either class therefore builds
 * identical node types.
 */
package com.ixretia.saaj.get.factories;

import com.ixretia.saaj.soap.factories.ObjectFactory;

/**
 * Factories of the GET node pools. A GET message holds a SOAP 1.1 tree, so these are the SOAP 1.1
 * node factories.
 */
public class SAAJNodeFactory {
    /**
     * Reading this field first initializes the SOAP 1.1 factory class, so the value is copied once
     * at class load. Both fields are final, so they always match.
     */
    public static final ObjectFactory envelopeFactory = com.ixretia.saaj.soap.factories.SAAJNodeFactory.envelopeFactory;
    public static final ObjectFactory bodyFactory = com.ixretia.saaj.soap.factories.SAAJNodeFactory.bodyFactory;
    public static final ObjectFactory faultFactory = com.ixretia.saaj.soap.factories.SAAJNodeFactory.faultFactory;
    public static final ObjectFactory detailFactory = com.ixretia.saaj.soap.factories.SAAJNodeFactory.detailFactory;
    public static final ObjectFactory bodyElementFactory = com.ixretia.saaj.soap.factories.SAAJNodeFactory.bodyElementFactory;
    public static final ObjectFactory headerFactory = com.ixretia.saaj.soap.factories.SAAJNodeFactory.headerFactory;
    public static final ObjectFactory headerElementFactory = com.ixretia.saaj.soap.factories.SAAJNodeFactory.headerElementFactory;
    public static final ObjectFactory elementFactory = com.ixretia.saaj.soap.factories.SAAJNodeFactory.elementFactory;
    public static final ObjectFactory textFactory = com.ixretia.saaj.soap.factories.SAAJNodeFactory.textFactory;
    /**
     * The list mirrors all ten SOAP 1.1 factories, one for each node pool.
     */
    public static final ObjectFactory detailEntryFactory = com.ixretia.saaj.soap.factories.SAAJNodeFactory.detailEntryFactory;
}
