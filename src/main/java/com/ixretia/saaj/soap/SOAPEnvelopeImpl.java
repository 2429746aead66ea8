/*
 * Implements the SOAP 1.1 envelope: it builds names, finds or adds the header and body children,
 * and, as a parsing node, hands out header and body nodes for parsed child names. The body and
 * header fields cache those children, and the usedBody and usedHeader flags record whether each
 * one has been handed out or looked up. getHeader and getBody return a cached child when the parse
 * count in readSubelements allows it, and otherwise scan the children. recycleNode and setEmpty
 * reset the flags before the instance is reused, and SOAPHeaderImpl.recycleNode clears the header
 * fields from its side.
 */
package com.ixretia.saaj.soap;

import com.ixretia.saaj.soap.common.IParsingNode;
import com.ixretia.saaj.soap.common.SOAP11Constants;
import com.ixretia.saaj.soap.factories.NameFactory;
import com.ixretia.saaj.soap.pools.SAAJNodePool;

import java.util.Iterator;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;

/**
 * SOAPEnvelope implementation.
 *
 */
public class SOAPEnvelopeImpl extends SOAPElementImpl implements SOAPEnvelope, IParsingNode {
    /**
     * One factory shared by every envelope; createName fills the instance's fields directly rather
     * than going through setters.
     */
    private final static NameFactory NAME_FACTORY = new NameFactory();

    /**
     * Set when the body is handed to the parser, found by a scan, or added, and cleared by
     * setEmpty and recycleNode.
     */
    public boolean usedBody;
    public boolean usedHeader;
    SOAPBodyImpl body;
    SOAPHeaderImpl header;


    /**
     * No check is made on the parts, so null or empty values are stored as given.
     */
    public Name createName(String localName, String prefix, String uri) throws SOAPException {
        NameImpl n = (NameImpl)NAME_FACTORY.getNewInstance();
        n.localName = localName;
        n.prefix = prefix;
        n.uri = uri;
        return n;
    }

    public Name createName(String localName) throws SOAPException {
        // The single-argument form gives an unqualified name with empty prefix and namespace.
        return createName(localName, "", "");
    }

    public SOAPHeader getHeader() throws SOAPException {
        // The cache is used only after at least one child has been read and the header has already
        // been claimed; otherwise the children are scanned.
        if ((super.readSubelements != 0 && header != null && usedHeader)) {
            return header;
        }
        Name headerName = getHeaderName();

        // only the first child element can be the header
        for (Iterator iter = getChildElements(); iter.hasNext(); ) {
            Object o = iter.next();
            if (o instanceof SOAPElement) {
                SOAPElement e = (SOAPElement) o;
                if (headerName.equals(e.getElementName())) {                    
                    usedHeader = true;
                    return (SOAPHeader) e;
                }
                // A first element that is not the header ends the search, so a header placed after
                // another element is never found.
                return null;
            }
        }
        return null;
    }

    /**
     * Works like getHeader but always scans, so addHeader sees the current children and not the
     * cached field.
     */
    public SOAPHeader getHeaderInternal() throws SOAPException {
        Name headerName = getHeaderName();

        // only the first child element can be the header
        for (Iterator iter = getChildElements(); iter.hasNext(); ) {
            Object o = iter.next();

            if (o instanceof SOAPElement) {
                SOAPElement e = (SOAPElement) o;

                if (headerName.equals(e.getElementName())) {
                    usedHeader = true;
                    return (SOAPHeader) e;
                }
                return null;
            }
        }

        return null;
    }

    public SOAPBody getBody() throws SOAPException {
        // When exactly one child has been read, a cached body is trusted only if no header was
        // claimed, since that one child may be the header; once two or more have been read, any
        // cached body is returned.
        if (((super.readSubelements == 1)
                && (body != null) && (!usedHeader))
                || ((super.readSubelements > 1) && (body != null))) {
            return body;
        }
        Name bodyName = getBodyName();
        // Unlike the header scan, this keeps looking past other elements, so a body at any
        // position is found.
        for (Iterator iter = getChildElements(); iter.hasNext();) {
            Object o = iter.next();
            if (o instanceof SOAPElement) {
                SOAPElement e = (SOAPElement) o;
                if (bodyName.equals(e.getElementName())) {
                    usedBody = true;
                    return (SOAPBody) e;
                }
            }
        }
        return null;
    }

    /**
     * Works like getBody but always scans, so addBody checks the live children before inserting.
     */
    public SOAPBody getBodyInternal() throws SOAPException {
        Name bodyName = getBodyName();
        for (Iterator iter = getChildElements(); iter.hasNext();) {
            Object o = iter.next();
            if (o instanceof SOAPElement) {
                SOAPElement e = (SOAPElement) o;
                if (bodyName.equals(e.getElementName())) {
                    usedBody = true;
                    return (SOAPBody) e;
                }
            }
        }
        return null;
    }

    public SOAPHeader addHeader() throws SOAPException {
        SOAPHeader tmp = getHeaderInternal();

        if (tmp == null) {
            // The header goes in at index 0, and the shared constant name is cloned so the new
            // element never holds the constant itself.
            tmp = (SOAPHeader) addChildElement(0, (Name) ((NameImpl) getHeaderName()).clone());
            header = (SOAPHeaderImpl) tmp;
            usedHeader = true;
        } else {
            throw new SOAPException("Can't add a header when one is already present.");
        }

        return tmp;
    }

    public SOAPBody addBody() throws SOAPException {
        SOAPBody tmp = getBodyInternal();

        if (tmp == null) {
            // The body goes in at index 1, which follows a header at index 0; the name is cloned
            // for the same reason as in addHeader.
            tmp = (SOAPBody) addChildElement(1, (Name) ((NameImpl) getBodyName()).clone());
            body = (SOAPBodyImpl) tmp;
            usedBody = true;
        } else {
            throw new SOAPException("Can't add a body when one is already present.");
        }

        return tmp;
    }

    /**
     * Parser callback that turns a child name into a node. A body or header that is cached but not
     * yet used is returned once, and later calls for the same name take a fresh node from the
     * pool. Any other name throws an unchecked exception.
     */
    public SOAPElement getSOAPElement(Name name) {
        SOAPElementImpl se = null;

        if (name.equals(getBodyName())) {
            if (!usedBody && body != null) {
                usedBody = true;

                return body;
            }
            usedBody = true;
            se = newBody();
            body = (SOAPBodyImpl) se;
        } else if (name.equals(getHeaderName())) {
            if (!usedHeader && header != null) {
                usedHeader = true;

                return header;
            }
            usedHeader = true;
            se = newHeader();
            header = (SOAPHeaderImpl) se;            
        } else {
            throw new RuntimeException("Invalid element in SOAPEnvelope context: " + name.getQualifiedName());
        }

        // Each new node gets its own copy of the requested name.
        se.name = (Name) ((NameImpl) name).clone();

        return se;
    }

    public void recycleNode() {
        // Fields are cleared before super.recycleNode so a pooled envelope never hands out a
        // previous message's header or body.
        usedBody = usedHeader = false;
        header = null;
        body = null;
        super.recycleNode();
    }

    public boolean isUsedBody() {
        return usedBody;
    }

    /**
     * Only the flags are reset, and the cached nodes stay, so the next getSOAPElement call for the
     * body or header returns the existing node.
     */
    public void setEmpty() {
        usedBody = usedHeader = false;
    }

    //===============================================
    //  Utility methods

    protected Name getHeaderName() {
        return SOAP11Constants.HEADER;
    }

    protected Name getBodyName() {
        return SOAP11Constants.BODY;
    }

    protected SOAPElementImpl newHeader() {
        return (SOAPElementImpl) SAAJNodePool.getNode(SAAJNodePool.SOAP_HEADER);
    }

    protected SOAPElementImpl newBody() {
        return (SOAPElementImpl) SAAJNodePool.getNode(SAAJNodePool.SOAP_BODY);
    }

    //=================================================

    public boolean hasFault() throws SOAPException {
        // If no body has been used, this returns false without scanning the children.
        if (!usedBody) return false;
        return getBody().hasFault();
    }

}
