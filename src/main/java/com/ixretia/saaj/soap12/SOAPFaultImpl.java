package com.ixretia.saaj.soap12;

import com.ixretia.saaj.soap.SOAPElementImpl;
import com.ixretia.saaj.soap12.common.SOAP12Constants;
import com.ixretia.saaj.soap12.pools.SAAJNodePool;
import com.ixretia.wasp.soap.util.SAAJUtils;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

/**
 * SOAP 1.2 fault. The fault code is kept in env:Code/env:Value and the fault string in
 * env:Reason/env:Text; the fault actor is env:Role.
 */
public class SOAPFaultImpl extends com.ixretia.saaj.soap.SOAPFaultImpl {

    /**
     * The code is written as the text of env:Code/env:Value, and both elements are made when
     * missing. Earlier content of env:Value is replaced.
     */
    public void setFaultCode(String faultCode) throws SOAPException {
        setInnerText(getFaultCodeName(), SOAP12Constants.FAULT_CODE_VALUE, faultCode);
    }

    /**
     * Returns the env:Value element of env:Code, or null if there is none.
     */
    public SOAPElement getFaultCodeElement() {
        return getInnerElement(getFaultCodeName(), SOAP12Constants.FAULT_CODE_VALUE);
    }

    public void setFaultString(String faultString) throws SOAPException {
        setInnerText(getFaultStringName(), SOAP12Constants.FAULT_REASON_TEXT, faultString);
    }

    /**
     * Null when env:Reason or its env:Text is missing. Only the first env:Text is read, though
     * SOAP 1.2 allows one per language.
     */
    public String getFaultString() {
        return SAAJUtils.getElementContent(getInnerElement(getFaultStringName(), SOAP12Constants.FAULT_REASON_TEXT));
    }

    /**
     * Only the first matching child at each level is looked at.
     */
    private SOAPElement getInnerElement(Name outerName, Name innerName) {
        SOAPElement outer = SAAJUtils.getChildElement(this, outerName);
        if (outer == null) {
            return null;
        }
        return SAAJUtils.getChildElement(outer, innerName);
    }

    /**
     * Creates the outer and inner elements when missing and replaces the inner element's content
     * with the text.
     */
    private void setInnerText(Name outerName, Name innerName, String text) throws SOAPException {
        SOAPElement outer = SAAJUtils.getChildElement(this, outerName);
        if (outer == null) {
            outer = addChildElement(outerName);
        }
        SOAPElement inner = SAAJUtils.getChildElement(outer, innerName);
        if (inner == null) {
            inner = outer.addChildElement(innerName);
        } else {
            // Clearing first keeps a second call from leaving the old text beside the new one.
            SAAJUtils.removeAllChildren(inner);
        }
        inner.addTextNode(text);
    }

    protected Name getFaultCodeName() {
        return SOAP12Constants.FAULT_CODE;
    }

    protected Name getFaultStringName() {
        return SOAP12Constants.FAULT_REASON;
    }

    protected Name getFaultActorName() {
        return SOAP12Constants.FAULT_ROLE;
    }

    protected Name getDetailName() {
        return SOAP12Constants.DETAIL;
    }

    protected SOAPElementImpl newDetail() {
        return (SOAPElementImpl) SAAJNodePool.getNode(SAAJNodePool.DETAIL);
    }
}
