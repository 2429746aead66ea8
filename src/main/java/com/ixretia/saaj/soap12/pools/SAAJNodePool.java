/*
 * Keeps one static SAAJPool per SOAP node type, each filled from the matching SAAJNodeFactory
 * factory with a presize of 40 when the class is initialised. getNode maps an integer type
 * constant to its pool and returns an object taken from that pool, cast to a Node. The constants
 * run consecutively from 1202 for the envelope to 1211 for a detail entry.
 */
package com.ixretia.saaj.soap12.pools;

import com.ixretia.saaj.soap.SAAJPool;
import com.ixretia.saaj.soap12.factories.SAAJNodeFactory;

import javax.xml.soap.Node;

/**
 * 
 * SAAJ node object pools.
 */
public class SAAJNodePool {

    // pools presize
    private static final int PRESIZE = 40;

    // types of objects in pools
    public static final int SOAP_ENVELOPE = 1202;

    /**
     * Each constant selects exactly one pool in getNode, so adding a node type means adding a
     * constant, a pool, its init call and a switch case.
     */
    public static final int SOAP_BODY = 1203;

    public static final int SOAP_FAULT = 1204;

    public static final int DETAIL = 1205;

    public static final int SOAP_BODY_ELEMENT = 1206;

    public static final int SOAP_HEADER = 1207;

    public static final int SOAP_HEADER_ELEMENT = 1208;

    public static final int SOAP_ELEMENT = 1209;

    public static final int TEXT = 1210;

    public static final int DETAIL_ENTRY = 1211;

    // Pools for SAAJ objects
    public static SAAJPool envelopePool = new SAAJPool();

    public static SAAJPool bodyPool = new SAAJPool();

    public static SAAJPool faultPool = new SAAJPool();

    public static SAAJPool detailPool = new SAAJPool();

    public static SAAJPool bodyElementPool = new SAAJPool();

    public static SAAJPool headerPool = new SAAJPool();

    public static SAAJPool headerElementPool = new SAAJPool();

    public static SAAJPool elementPool = new SAAJPool();

    public static SAAJPool textPool = new SAAJPool();

    public static SAAJPool detailEntryPool = new SAAJPool();

    static {
        // The static block runs once, when the class is first initialised, so every pool is set up
        // before the first getNode call can reach it.
        envelopePool.init(SAAJNodeFactory.envelopeFactory, PRESIZE);
        bodyPool.init(SAAJNodeFactory.bodyFactory, PRESIZE);
        faultPool.init(SAAJNodeFactory.faultFactory, PRESIZE);
        detailPool.init(SAAJNodeFactory.detailFactory, PRESIZE);
        bodyElementPool.init(SAAJNodeFactory.bodyElementFactory, PRESIZE);
        headerPool.init(SAAJNodeFactory.headerFactory, PRESIZE);
        headerElementPool.init(SAAJNodeFactory.headerElementFactory, PRESIZE);
        elementPool.init(SAAJNodeFactory.elementFactory, PRESIZE);
        textPool.init(SAAJNodeFactory.textFactory, PRESIZE);
        detailEntryPool.init(SAAJNodeFactory.detailEntryFactory, PRESIZE);
    }

    /**
     * Returns a pooled node of the passed type.
     * 
     * @param type
     *                type of object
     * @return node from the pool, or null for an unknown type
     */
    public static Node getNode(int type) {
        // Dispatches on the constant alone. For example, 1209 (SOAP_ELEMENT) is served by
        // elementPool, and the cast assumes that pool's factory produces Node objects.
        switch (type) {
        case SOAP_ENVELOPE: {
            return (Node) envelopePool.getObject();
        }

        case SOAP_BODY: {
            return (Node) bodyPool.getObject();
        }

        case SOAP_FAULT: {
            return (Node) faultPool.getObject();
        }

        case DETAIL: {
            return (Node) detailPool.getObject();
        }

        case SOAP_BODY_ELEMENT: {
            return (Node) bodyElementPool.getObject();
        }

        case SOAP_HEADER: {
            return (Node) headerPool.getObject();
        }

        case SOAP_HEADER_ELEMENT: {
            return (Node) headerElementPool.getObject();
        }

        case SOAP_ELEMENT: {
            return (Node) elementPool.getObject();
        }

        case TEXT: {
            return (Node) textPool.getObject();
        }

        case DETAIL_ENTRY: {
            return (Node) detailEntryPool.getObject();
        }

        }// end switch
        // Reached only for values outside 1202 to 1211, such as 1201 or 0, so callers must handle
        // a null result.
        return null;
    }

}
