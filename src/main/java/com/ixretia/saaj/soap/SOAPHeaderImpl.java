/*
 * Implements the SOAP 1.1 header element that holds header blocks. examineHeaderElements and
 * extractHeaderElements both go through getHeaderElements, which filters children by actor;
 * extract also detaches the blocks it returns. Pooled header-element nodes are handed to the
 * parser, and recycleNode clears the owning envelope's reference to this header.
 */
package com.ixretia.saaj.soap;

import com.ixretia.saaj.soap.pools.SAAJNodePool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;

/**
 * Implementation of SOAP:Header
 *
 */
public class SOAPHeaderImpl extends SOAPElementImpl implements SOAPHeader {

    public SOAPHeaderElement addHeaderElement(Name name) throws SOAPException {
        return (SOAPHeaderElement) addChildElement(name);
    }

    public Iterator examineHeaderElements(String actor) {
        return getHeaderElements(actor, false);
    }

    public Iterator extractHeaderElements(String actor) {
        return getHeaderElements(actor, true);
    }

    /**
     * Null and empty actors both become the default actor, which is null here, on both sides of
     * the comparison. A block is kept when both sides are null, or when both are non-null and
     * equal ignoring case. Example: a block with actor "" matches a request for null, and a block
     * with actor "X" does not.
     */
    public Iterator getHeaderElements(String actor, boolean remove) {

        if (actor == null || actor.equals("")) {
            actor = getDefaultActor();
        }

        Iterator it = getChildElements();

        List result = new ArrayList();
        for (; it.hasNext();) {
            Object o = it.next();
            // SPEC: ... a header can contain other things
            if (!(o instanceof SOAPHeaderElement))
                continue;
            SOAPHeaderElement e = (SOAPHeaderElement) o;
            String eActor = e.getActor();
            if (eActor == null || eActor.equals("")) {
                eActor = getDefaultActor();
            }
            if ((eActor != null || actor != null) && (eActor == null || actor == null || !eActor.equalsIgnoreCase(actor))) {
                continue;
            }
            result.add(e);
        }

        // Matches are detached only after the scan is finished, so the child iterator is not
        // changed while in use.
        if (remove) {
            for (int i = 0; i < result.size(); i++)
                ((NodeImpl) result.get(i)).detachNode();
        }

        return result.listIterator();
    }

    public SOAPElement getSOAPElement(Name name) {
        // Any child name yields a header-element node from the pool, with its own copy of the
        // name.
        SOAPElementImpl he = newHeaderElement();
        he.name = (Name) ((NameImpl) name).clone();
        return he;
    }

    //===============================================
    //  Utility methods

    protected String getActorNextURI() {
        return "http://schemas.xmlsoap.org/soap/actor/next";
    }

    protected String getDefaultActor() {
        return null;
    }

    //===============================================
    //  Node pool - related methods

    protected SOAPElementImpl newHeaderElement() {
        return (SOAPElementImpl) SAAJNodePool.getNode(SAAJNodePool.SOAP_HEADER_ELEMENT);
    }

    public void recycleNode() {
        //clear pointers!
        if (parent != null) {
            ((SOAPEnvelopeImpl) parent).header = null;
            ((SOAPEnvelopeImpl) parent).usedHeader = false;
        }
        super.recycleNode();
    }
}
