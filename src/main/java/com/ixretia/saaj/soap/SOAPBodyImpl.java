/*
 * Models a SOAP body that keeps any fault as its first element child. addFault clears all existing
 * children and the tokenizer state before adding a new fault, and getFault looks only at the first
 * element child. getSOAPElement takes nodes from SAAJNodePool, picking a fault or a body element
 * by name.
 */
package com.ixretia.saaj.soap;

import com.ixretia.saaj.soap.common.SOAP11Constants;
import com.ixretia.saaj.soap.pools.SAAJNodePool;

import java.util.Iterator;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;

public class SOAPBodyImpl extends SOAPElementImpl implements SOAPBody {

    public SOAPFault addFault() throws SOAPException {
        // There is only one fault allowed.
        // Old content is dropped as well as the
        // tokenizer which produced it.
        subelements.clear();
        // Reset along with subelements so no state tied to the dropped content remains.
        tokenizer = null;
        lastPartiallyLoaded = -1;

        return (SOAPFault) addChildElement(getFaultName());
    }

    public boolean hasFault() {
        return getFault() != null;
    }

    public SOAPFault getFault() {
        Name faultName = getFaultName();
        Iterator it = getChildElements();
        // Only the first child element is checked.
        while (it.hasNext()) {
            Object o = it.next();
            if (o instanceof SOAPElement) {
                SOAPElement se = (SOAPElement) o;
                if (faultName.equals(se.getElementName())) {
                    return (SOAPFault) se;
                }
                // Stops at the first element child: if its name differs from the fault name, the
                // result is null. Non-element children before it are skipped.
                return null;
            }
        }
        return null;
    }

    public SOAPBodyElement addBodyElement(Name name) throws SOAPException {
        return (SOAPBodyElement) addChildElement(name);
    }

    public SOAPElement getSOAPElement(Name name) {
        SOAPElementImpl n = null;

        // A name equal to getFaultName() yields a pooled fault node; any other name yields a
        // pooled body element.
        if (name.equals(getFaultName())) {
            n = newFault();
        } else {
            n = newBodyElement();
        }
        n.name = (Name) ((NameImpl) name).clone();
        return n;
    }

    public void recycleNode() {
        // The envelope's body reference and usedBody flag are cleared before the node goes back to
        // the pool. This assumes the parent is a SOAPEnvelopeImpl.
        if (parent != null) {
            ((SOAPEnvelopeImpl) parent).body = null;
            ((SOAPEnvelopeImpl) parent).usedBody = false;
        }
        super.recycleNode();
    }

    /**
     * addFault, getFault and getSOAPElement all get the fault name from here.
     */
    protected Name getFaultName() {
        return SOAP11Constants.FAULT;
    }


    protected SOAPElementImpl newFault() {
        return (SOAPElementImpl) SAAJNodePool.getNode(SAAJNodePool.SOAP_FAULT);
    }

    private SOAPElementImpl newBodyElement() {
        return (SOAPElementImpl) SAAJNodePool.getNode(SAAJNodePool.SOAP_BODY_ELEMENT);
    }
}
