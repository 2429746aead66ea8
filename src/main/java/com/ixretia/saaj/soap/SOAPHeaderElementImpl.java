/*
 * Implements a SOAP 1.1 header block and stores its actor and mustUnderstand settings as
 * attributes on the element. Each setter removes the old attribute before adding a new one, and
 * wraps SOAPException in an unchecked exception. Protected hooks supply the attribute names, the
 * default actor and the true and false literals.
 */
package com.ixretia.saaj.soap;

import com.ixretia.saaj.soap.common.SOAP11Constants;

import javax.xml.rpc.soap.SOAPFaultException;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPException;

import org.idoox.util.RuntimeWrappedException;
import org.idoox.xmlrpc.Constants;

/**
 * SOAPHeaderElement implemantation.
 *
 */
public class SOAPHeaderElementImpl extends SOAPElementImpl implements javax.xml.soap.SOAPHeaderElement {

    public void setActor(String actorURI) {
        //XXX: should this wrap into custom exception instead of RuntimeException?
        try {
            removeAttribute(getActorName());
            // The constant name is cloned so the attribute never holds the shared constant itself.
            addAttribute((Name) ((NameImpl) getActorName()).clone(), actorURI);
        } catch (SOAPException ex) {
            throw new RuntimeWrappedException(ex);
        }
    }

    public String getActor() {
        String actor = getAttributeValue(getActorName());
        if (actor == null) {
            // In this class the default is null, so a block without an actor attribute reports
            // null.
            actor = getDefaultActor();
        }
        return actor;
    }

    public void setMustUnderstand(boolean mustUnderstand) {
        //XXX: should this wrap into custom exception instead of RuntimeException?
        try {
            removeAttribute(getMUName());
            addAttribute((Name) ((NameImpl) getMUName()).clone(), mustUnderstand ? getMustUnderstandTrue() : getMustUnderstandFalse());
        } catch (SOAPException ex) {
            throw new RuntimeWrappedException(ex);
        }
    }

    /**
     * A missing attribute means false. Any value other than "1" or "0", for example "true", makes
     * checkMUValue throw a client SOAP fault.
     */
    public boolean getMustUnderstand() {
        String result = getAttributeValue(getMUName());
        if (result != null) {
            checkMUValue(result);
            if (result.equals("1") || result.equals(getMustUnderstandTrue())) {
                return true;
            }
        }
        return false;
    }

    protected void checkMUValue(String muValue) {
        if (!"1".equals(muValue) && !"0".equals(muValue)) {
            // The fault uses the client fault code, because a bad value comes from the message
            // sender.
            throw new SOAPFaultException(Constants.CLIENT_FAULT_CODE, "'mustUnderstand' attribute of SOAP header block cannot have value:" + muValue, null, null);
        }
    }

    //===============================================

    protected Name getMUName() {
        return SOAP11Constants.MUST_UNDERSTAND;
    }

    protected Name getActorName() {
        return SOAP11Constants.ACTOR;
    }

    protected String getActorNextURI() {
        return "http://schemas.xmlsoap.org/soap/actor/next";
    }

    protected String getDefaultActor() {
        return null;
    }

    protected String getMustUnderstandTrue() {
        return "1";
    }

    protected String getMustUnderstandFalse() {
        return "0";
    }
}
