package com.ixretia.saaj.soap.bc;

import com.ixretia.saaj.soap.NameImpl;
import com.ixretia.saaj.soap.SOAPFaultImpl;
import com.ixretia.saaj.soap.util.ReleaseListener;

import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.soap.Detail;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

import org.idoox.util.RuntimeWrappedException;
import org.idoox.xml.TokenWriter;
import org.idoox.xmlrpc.Fault;

/**
 * The fault of a SOAP 1.1 message, over a SOAPFaultImpl. Once the detail writer has been handed
 * out, the fault code and node can no longer be set.
 */
public class FaultImpl extends AbstractMessagePart implements Fault {

    /**
     * The writer handed out by getDetailTokenWriter, null until then.
     */
    protected TokenWriter detailTokenWriter;

    /**
     * @param writable true for a fault made by createFault; SAAJ elements can always be written,
     *            so it changes nothing here
     */
    public FaultImpl(ReleaseListener listener, SOAPFaultImpl fault, boolean writable) {
        super(listener, fault);
    }

    /**
     * @return the fault code resolved against the namespaces in scope, or null when there is none
     */
    public QName getFaultCode() {
        SOAPFaultImpl fault = (SOAPFaultImpl) getSOAPElement();
        // Checked first, so getFaultCodeQName is only asked when a faultcode element exists.
        if (fault.getFaultCodeElement() == null) {
            return null;
        }
        return fault.getFaultCodeQName();
    }

    /**
     * Declares the code's namespace on the fault, unless it is already in scope, and writes the
     * code as prefix:localName.
     */
    public void setFaultCode(QName faultCode) {
        // Only the code and the node are locked by the detail writer; the string and actor can
        // still be set after it.
        if (detailTokenWriter != null)
            throw new IllegalStateException("setFaultCode must be called before getDetailTokenWriter");
        SOAPFaultImpl fault = (SOAPFaultImpl) getSOAPElement();
        String prefix = fault.getPrefixForNamespace(faultCode.getNamespaceURI());
        try {
            // The namespace is looked up on the fault element. Example: {urn:x}Client with prefix
            // ns in scope is written as "ns:Client".
            fault.setFaultCode(prefix + ":" + faultCode.getLocalPart());
        } catch (SOAPException e) {
            // These setters declare no checked exception, so SOAPException is rethrown wrapped.
            throw new RuntimeWrappedException(e);
        }
    }

    public String getFaultString() {
        return ((SOAPFaultImpl) getSOAPElement()).getFaultString();
    }

    public void setFaultString(String faultString) {
        try {
            ((SOAPFaultImpl) getSOAPElement()).setFaultString(faultString);
        } catch (SOAPException e) {
            throw new RuntimeWrappedException(e);
        }
    }

    public String getFaultActor() {
        return ((SOAPFaultImpl) getSOAPElement()).getFaultActor();
    }

    public void setFaultActor(String faultActor) {
        try {
            ((SOAPFaultImpl) getSOAPElement()).setFaultActor(faultActor);
        } catch (SOAPException e) {
            throw new RuntimeWrappedException(e);
        }
    }

    /**
     * SOAP 1.1 has no subcodes, so the list is always empty.
     */
    public List getFaultSubcodes() {
        // The shared immutable empty list; callers cannot add to it.
        return Collections.EMPTY_LIST;
    }

    /**
     * SOAP 1.1 has no fault node, so this is always null.
     */
    public String getFaultNode() {
        return null;
    }

    /**
     * SOAP 1.1 has no fault node, so nothing is written.
     */
    public void setFaultNode(String node) {
        // Refused after the detail writer exists, like setFaultCode, even though nothing is
        // written either way.
        if (detailTokenWriter != null)
            throw new IllegalStateException("setFaultNode must be called before getDetailTokenWriter");
    }

    /**
     * The writer builds elements and text under the fault's Detail, which is added if absent. The
     * same writer is returned on later calls.
     */
    public TokenWriter getDetailTokenWriter() {
        if (detailTokenWriter == null) {
            SOAPFaultImpl fault = (SOAPFaultImpl) getSOAPElement();
            try {
                // An existing Detail is reused rather than a second one being added.
                Detail detail = fault.getDetail();
                if (detail == null) {
                    detail = fault.addDetail();
                }
                // Made once. From here on, setFaultCode and setFaultNode throw.
                detailTokenWriter = new DetailTokenWriter(detail);
            } catch (SOAPException e) {
                throw new RuntimeWrappedException(e);
            }
        }
        return detailTokenWriter;
    }

    /**
     * Writes through the SAAJ API, starting at the Detail. An element or attribute with no
     * namespace gets the empty prefix; one with a namespace gets a prefix from the element.
     */
    private static class DetailTokenWriter implements TokenWriter {
        /**
         * The element that the next child, attribute or text goes into. enter moves it down and
         * leave moves it back up.
         */
        private SOAPElement current;

        DetailTokenWriter(SOAPElement detail) {
            current = detail;
        }

        public void enter(String uri, String localName) {
            try {
                // The new child becomes current, so later tokens go inside it until leave.
                current = current.addChildElement(name(uri, localName));
            } catch (SOAPException e) {
                throw new RuntimeWrappedException(e);
            }
        }

        public void setPrefixForNamespace(String prefix, String uri) {
            try {
                // Declared on current, so it is in scope for current and for whatever enter adds
                // below it.
                current.addNamespaceDeclaration(prefix, uri);
            } catch (SOAPException e) {
                throw new RuntimeWrappedException(e);
            }
        }

        public void writeAttribute(String uri, String localName, String value) {
            try {
                current.addAttribute(name(uri, localName), value);
            } catch (SOAPException e) {
                throw new RuntimeWrappedException(e);
            }
        }

        public void characters(String text) {
            try {
                current.addTextNode(text);
            } catch (SOAPException e) {
                throw new RuntimeWrappedException(e);
            }
        }

        public void leave() {
            // Calls must pair with enter; a leave without its enter moves current out of the
            // Detail.
            current = current.getParentElement();
        }

        /**
         * Nothing is buffered, because every call has already changed the tree.
         */
        public void flush() {
        }

        private static NameImpl name(String uri, String localName) {
            // Example: ("", "code") gives prefix "" and no namespace. ("urn:a", "code") gives a
            // null prefix, which the element picks.
            return new NameImpl(localName, uri == null || uri.length() == 0 ? "" : null, uri);
        }
    }
}
