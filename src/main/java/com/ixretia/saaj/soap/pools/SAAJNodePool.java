/*
 * Keeps one SAAJPool per SOAP 1.1 node class and hands out nodes by an integer type code. getNode
 * maps each code to its pool. That pool returns a free node or builds one with the matching
 * SAAJNodeFactory entry. A node that is a PoolableObject is told its pool, so its release puts it
 * back there.
 */
package com.ixretia.saaj.soap.pools;

import com.ixretia.saaj.soap.factories.SAAJNodeFactory;
import com.ixretia.saaj.soap.SAAJPool;

import javax.xml.soap.Node;

/**
 * Pools of the SOAP 1.1 nodes, by the type codes that the node classes pass.
 */
public class SAAJNodePool {

    /**
     * Type codes accepted by getNode; each selects the pool of the matching name below. Codes
     * outside 2 to 11 match no case.
     */
    public static final int SOAP_ENVELOPE = 2;
    public static final int SOAP_BODY = 3;
    public static final int SOAP_FAULT = 4;
    public static final int DETAIL = 5;
    public static final int SOAP_BODY_ELEMENT = 6;
    public static final int SOAP_HEADER = 7;
    public static final int SOAP_HEADER_ELEMENT = 8;
    public static final int SOAP_ELEMENT = 9;
    public static final int TEXT = 10;
    public static final int DETAIL_ENTRY = 11;

    /**
     * These are public, non-final fields. getNode reads the field on every call, so a pool
     * assigned here later is used from then on.
     */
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
        // Each pool gets 40 nodes when the class loads. For example, with none released, the 41st
        // envelope request finds the free list empty and builds a new envelope through the
        // factory.
        envelopePool.init(SAAJNodeFactory.envelopeFactory, 40);
        bodyPool.init(SAAJNodeFactory.bodyFactory, 40);
        faultPool.init(SAAJNodeFactory.faultFactory, 40);
        detailPool.init(SAAJNodeFactory.detailFactory, 40);
        bodyElementPool.init(SAAJNodeFactory.bodyElementFactory, 40);
        headerPool.init(SAAJNodeFactory.headerFactory, 40);
        headerElementPool.init(SAAJNodeFactory.headerElementFactory, 40);
        elementPool.init(SAAJNodeFactory.elementFactory, 40);
        textPool.init(SAAJNodeFactory.textFactory, 40);
        detailEntryPool.init(SAAJNodeFactory.detailEntryFactory, 40);
    }

    /**
     * Returns a pooled node for the code; the caller casts it to the class it asked for, as the
     * GET SOAPPartImpl does for the envelope.
     */
    public static Node getNode(int type) {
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
            // An unknown code, such as 0 or 12, yields null rather than an exception.
            default: {
                return null;
            }
        }
    }
}
