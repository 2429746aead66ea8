/*
 * Specialises the shared MessageImpl for SOAP 1.2. It returns encodingStyle, mustUnderstand and
 * role attribute names in the SOAP 1.2 envelope namespace, and builds its faults as Fault12Impl.
 */
package com.ixretia.saaj.soap12.bc;

import com.idoox.Namespaces;
import com.ixretia.saaj.soap.InitializableWaspSoapMessageImpl;
import com.ixretia.saaj.soap.SOAPFaultImpl;
import com.ixretia.saaj.soap.SOAPPartImpl;
import com.ixretia.saaj.soap.bc.FaultImpl;
import com.ixretia.saaj.soap.bc.MessageImpl;
import com.ixretia.saaj.soap.util.ReleaseListener;

import javax.xml.namespace.QName;

import org.idoox.transport.Connection;
import org.ixretia.wasp.soap.WaspMessageFactory;

/**
 * SOAP 1.2 specific message overriding QName constants 
 */
public class Message12Impl extends MessageImpl {

    public static final String ACTION_PARAMETER = "action";

    /**
     * Qualified with the SOAP 1.2 envelope namespace, so attribute lookups through the getters
     * below match SOAP 1.2 headers and elements.
     */
    public static final QName ENCODING_STYLE_ATTR_QNAME = new QName(Namespaces.SOAP12_ENV_NS, "encodingStyle");

    public static final QName MUST_UNDERSTAND_ATTR_QNAME = new QName(Namespaces.SOAP12_ENV_NS, "mustUnderstand");

    public static final QName ROLE_ATTR_QNAME = new QName(Namespaces.SOAP12_ENV_NS, "role");


    public Message12Impl(WaspMessageFactory mf, Connection soapConnection) {
        super(mf, soapConnection);
    }

    public Message12Impl(WaspMessageFactory mf, InitializableWaspSoapMessageImpl soapMessage) {
        super(mf, soapMessage);
    }

    public QName getAttrQNameEncodingStyle() {
        return ENCODING_STYLE_ATTR_QNAME;
    }

    public QName getAttrQNameMustUnderstand() {
        return MUST_UNDERSTAND_ATTR_QNAME;
    }

    public QName getAttrQNameRole() {
        return ROLE_ATTR_QNAME;
    }

    /**
     * Overrides the base class's fault construction hook, so faults created for this message get
     * the SOAP 1.2 code and subcode handling.
     */
    protected FaultImpl newFault(ReleaseListener releaseListener,
            SOAPFaultImpl soapFault, boolean writable) {
        return new Fault12Impl(releaseListener, soapFault, writable);
    }

    /**
     * Builds the message around an existing SOAP part, handing it to the base class unchanged.
     */
    public Message12Impl(SOAPPartImpl part) {
        super(part);
    }
}
