/*
 * Implements the SOAP 1.1 fault element with child elements for fault code, fault string, fault
 * actor and detail. Each text setter finds or creates its child, clears it, and writes a single
 * text node, and each getter reads that child's content. addChildElement keeps the order fault
 * code, fault string, fault actor and then everything else, so children added in any order, by
 * setters or directly, end up in that order. getSOAPElement lets the parser create pooled Detail
 * nodes.
 */
package com.ixretia.saaj.soap;

import com.ixretia.saaj.soap.common.SOAP11Constants;
import com.ixretia.saaj.soap.pools.SAAJNodePool;
import com.ixretia.wasp.soap.util.SAAJUtils;

import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.soap.Detail;
import javax.xml.soap.Name;
import javax.xml.soap.Node;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;

import org.idoox.util.RuntimeWrappedException;

/**
 * Implement SOAPFault.
 *
 */
public class SOAPFaultImpl extends SOAPElementImpl implements SOAPFault {

    /**
     * Calling this again replaces the old text, because existing children of the element are
     * removed before the new text node is added.
     */
    public void setFaultCode(String faultCode) throws SOAPException {
        Name faultCodeName = getFaultCodeName();
        SOAPElement faultCodeEl = SAAJUtils.getChildElement(this, faultCodeName);
        if (faultCodeEl == null) {
            faultCodeEl = addChildElement(faultCodeName);
        } else {
            SAAJUtils.removeAllChildren(faultCodeEl);
        }
        faultCodeEl.addTextNode(faultCode);
    }

    public String getFaultCode() {
        SOAPElement faultCodeEl = getFaultCodeElement();
        return SAAJUtils.getElementContent(faultCodeEl);
    }

    public javax.xml.soap.SOAPElement getFaultCodeElement() {
        return SAAJUtils.getChildElement(this, getFaultCodeName());
    }

    public void setFaultActor(
            String faultActor) throws SOAPException {
        Name faultActorName = getFaultActorName();
        SOAPElement faultActorEl = SAAJUtils.getChildElement(this, faultActorName);
        if (faultActorEl == null) {
            faultActorEl = addChildElement(faultActorName);
        } else {
            SAAJUtils.removeAllChildren(faultActorEl);
        }
        faultActorEl.addTextNode(faultActor);
    }

    public String getFaultActor() {
        SOAPElement faultActorEl = SAAJUtils.getChildElement(this, getFaultActorName());
        return SAAJUtils.getElementContent(faultActorEl);
    }

    public void setFaultString(String faultString) throws SOAPException {
        Name faultStringName = getFaultStringName();
        SOAPElement faultStringEl = SAAJUtils.getChildElement(this, faultStringName);
        if (faultStringEl == null) {
            faultStringEl = addChildElement(faultStringName);
        } else {
            SAAJUtils.removeAllChildren(faultStringEl);
        }
        faultStringEl.addTextNode(faultString);
    }

    public String getFaultString() {
        SOAPElement faultStringEl = SAAJUtils.getChildElement(this, getFaultStringName());
        return SAAJUtils.getElementContent(faultStringEl);
    }

    public javax.xml.soap.Detail getDetail() {
        return (javax.xml.soap.Detail) SAAJUtils.getChildElement(this, getDetailName());
    }

    /**
     * Only one detail is allowed; a second call throws instead of adding a sibling.
     */
    public javax.xml.soap.Detail addDetail() throws SOAPException {
        Detail det = getDetail();
        if (det != null) {
            throw new SOAPException("Can't add detail if other detail is present.");
        }

        return (Detail) addChildElement(getDetailName());
    }

    /**
     * Places fault code, fault string and fault actor in their order; other children are appended.
     */
    public javax.xml.soap.SOAPElement addChildElement(javax.xml.soap.SOAPElement element) throws SOAPException {

        // The change counter is bumped and all children are parsed before the list is indexed, so
        // the positions reflect the complete child list; a parse failure comes out as an unchecked
        // wrapped exception.
        elementModCount++;
        try {
            readAllSubelements();
        } catch (ParseException e) {
            throw new RuntimeWrappedException(e);
        }

        // fix namespace

        ((SOAPElementImpl) element).addPrefixMap(namespaces);

        int addTo = 0;
        int i = 0;

        if (element.getElementName().equals(getFaultCodeName())) {
            // at the beginning
            subelements.add(addTo, element);
        } else if (element.getElementName().equals(getFaultStringName())) {
            // Example: with children [faultcode, detail], i is 1 when faultcode matches, so the
            // string is inserted at 1, giving [faultcode, faultstring, detail].
            addTo = i;
            // after fault code
            for (Iterator iter = getChildElements(); iter.hasNext();) {
                Node n = (Node) iter.next();
                i++;
                if (n instanceof SOAPElement) {
                    SOAPElement el = (SOAPElement) n;
                    if (el.getElementName().equals(getFaultCodeName())) {
                        addTo = i;
                        break;
                    }
                }
            }
            subelements.add(addTo, element);
        } else if (element.getElementName().equals(getFaultActorName())) {
            // after fault code/fault string
            addTo = i;
            for (Iterator iter = getChildElements(); iter.hasNext();) {
                Node n = (Node) iter.next();
                i++;
                if (n instanceof SOAPElement) {
                    SOAPElement el = (SOAPElement) n;
                    if (el.getElementName().equals(getFaultCodeName())) {
                        addTo = i;
                    } else if (el.getElementName().equals(getFaultStringName())) {
                        addTo = i;
                        break;
                    }
                }
            }
            subelements.add(addTo, element);
        } else {
            // append (details)
            subelements.add(element);
        }
        ((NodeImpl) element).setParentElementInternal(this);
        return element;
    }

    /**
     * A detail name always yields a new pooled Detail node with a copied name; any other name is
     * handled by the superclass.
     */
    public SOAPElement getSOAPElement(Name name) {
        SOAPElementImpl se = null;
        if (name.equals(getDetailName())) {
            se = newDetail();
            se.name = (Name) ((NameImpl) name).clone();
            return se;
        }
        return super.getSOAPElement(name);
    }

    //===============================================
    //  Utility methods

    public void recycleNode() {
        super.recycleNode();
    }

    protected Name getFaultCodeName() {
        return SOAP11Constants.FAULT_CODE;
    }

    protected Name getFaultStringName() {
        return SOAP11Constants.FAULT_STRING;
    }

    protected Name getFaultActorName() {
        return SOAP11Constants.FAULT_ACTOR;
    }

    protected Name getDetailName() {
        return SOAP11Constants.DETAIL;
    }

    protected SOAPElementImpl newDetail() {
        return (SOAPElementImpl) SAAJNodePool.getNode(SAAJNodePool.DETAIL);
    }

    // =====================================================================

    public QName getFaultCodeQName() {
        SOAPElement fcode = getFaultCodeElement();
        // Without a faultcode child there is no code to resolve.
        if (fcode == null) {
            return null;
        }
        // The element itself is passed along with its text, so a prefix in the code can be
        // resolved against that element.
        return SAAJUtils.stringToQName(fcode, fcode.getValue());
    }

}
