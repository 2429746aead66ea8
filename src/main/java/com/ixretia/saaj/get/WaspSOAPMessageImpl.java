/*
 * Writes a SOAP message out as a GET request URL instead of an XML envelope. writeTo refuses
 * attachments, reads the target location and encoding from the message attributes, then serialize
 * flattens the body's child elements into name and URL-encoded value pairs. These pairs are either
 * appended as a query string or substituted into parenthesized placeholders in the location.
 * SOAPAction has no meaning here: the getter returns null and both setters do nothing.
 */
package com.ixretia.saaj.get;

import com.idoox.transport.util.URLEncoder;
import com.ixretia.saaj.soap.InitializableWaspSoapMessageImpl;

import java.io.IOException;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.soap.Name;
import javax.xml.soap.Node;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.Text;

import org.ixretia.wasp.soap.URLSerializationException;
import org.ixretia.wasp.soap.WaspInternalSOAPMessage;

public class WaspSOAPMessageImpl extends InitializableWaspSoapMessageImpl {

    public String getXMLProtocol() {
        return "httpget";
    }

    /**
     * Overrided method, so that additional verification of the message passes
     * before the message is sent to the output stream.
     * <p/>
     * Everything specific to the particular protocol should go to the protocol
     * handlers.
     *
     * @param out OutputStream to write the mesage to.
     * @throws SOAPException if there's a SOAP Format-specific problem.
     * @throws IOException   if the message cannot be written to the stream.
     */
    public void writeTo(OutputStream out) throws SOAPException, IOException {
        // A URL cannot carry attachments, so any attachment fails before a byte is written.
        if (countAttachments() > 0) {
            throw new SOAPException("Get message doesn't support requests with attachments.");
        }
        Map messageAttributes = getAttributes();
        String operationLocation = (String) messageAttributes.get("get.operationLocation");
        QName operationEncoding = (QName) messageAttributes.get("get.operationEncoding");
        // Both attributes must be set before writing; missing either raises RemoteException, which
        // is an IOException and so fits the throws clause.
        if ((operationLocation == null) || (operationEncoding == null)) {
            throw new RemoteException("Unspecified operationLocation or operation encoding. You are probably making JAXM invocation using GET protocol. This is not allowed!");
        } else {
            // Only the URL is written, through String.getBytes() in the platform default charset;
            // no envelope or headers follow.
            try {
                // Everything ok
                out.write(serialize(operationLocation, operationEncoding).getBytes());
            } catch (URLSerializationException e) {
                throw new SOAPException("Can't serialize GET message.", e);
            }
        }
    }

    /**
     * Reads only the direct children of the body, each of which must hold text only, then builds
     * the URL in a second pass.
     */
    private String serialize(String location, QName encoding) throws URLSerializationException {
        StringBuffer ret = new StringBuffer();
        Map nameToText = new HashMap();
        List order = new ArrayList();

        SOAPBody body = null;
        try {
            body = getSOAPPart().getEnvelope().getBody();
        } catch (SOAPException e) {
            throw new URLSerializationException("Can't get body on serialized message", e);
        }
        Iterator i = body.getChildElements();
        while (i.hasNext()) {
            Node n = (Node) i.next();
            // Text nodes between parts, such as whitespace, are skipped.
            if (n instanceof Text) {
                continue;
            }
            Name name = ((SOAPElement) n).getElementName();
            // A part with any element child fails, e.g. <a><b/></a>, because a URL value cannot
            // hold structure.
            for (Iterator j = ((SOAPElement) n).getChildElements(); j.hasNext();) {
                Object nd = j.next();
                if (nd instanceof SOAPElement) {
                    throw new URLSerializationException(
                            "Can't serialize complex type in GET binding! Part name: " + name);
                }
            }
            // The list keeps body order for the query string. Parts are keyed by local name, so
            // two parts named a add "a" twice but share the last value.
            order.add(name.getLocalName());
            String text = n.getValue();
            if (text == null) {
                throw new URLSerializationException("Can't serialize null value! Part name: " + name);
            }
            nameToText.put(name.getLocalName(), URLEncoder.encode(text));
        }

        // For any other encoding nothing is appended and an empty string is returned.
        if (encoding.equals(WaspInternalSOAPMessage.URL_ENCODED)) {
            ret.append(location);
            boolean first = true;
            for (Iterator j = order.iterator(); j.hasNext();) {
                String name = (String) j.next();
                if (first) {
                    first = false;
                    ret.append('?');
                } else {
                    ret.append('&');
                }
                ret.append(name).append('=').append(nameToText.get(name));
            }
        } else if (encoding.equals(WaspInternalSOAPMessage.URL_REPLACEMENT)) {
            // Example: "/items/(id)/(kind)" with id=7, kind=x: pos=7 appends "/items/", last=10
            // gives name "id", then pos=12 appends "/", last=17 gives "kind", result "/items/7/x".
            // Parts not named in the location are dropped.
            int pos = location.indexOf('(');
            // position of the previous ')', -1 before the first placeholder
            int last = -1;
            while (pos != -1) {
                ret.append(location.substring(last + 1, pos));
                // A '(' without a later ')' fails.
                last = location.indexOf(')', pos);
                if (last == -1) {
                    throw new URLSerializationException("Invaid location format: " + location);
                }
                String name = location.substring(pos + 1, last);
                if (!nameToText.containsKey(name)) {
                    throw new URLSerializationException("Location; " + location + " doesnt " + "contain part: " + name);
                }
                ret.append(nameToText.get(name));
                // The search resumes after the ')' just consumed.
                pos = location.indexOf('(', last);
            }

            // Appends the tail after the last ')', or the whole location when it has no
            // placeholders.
            ret.append(location.substring(last + 1, location.length()));
        }

        return ret.toString();
    }

    /**
     * The unqualified SOAPPartImpl is the class in this package, returned under the soap package's
     * type.
     */
    protected com.ixretia.saaj.soap.SOAPPartImpl newSOAPPart() {
        return new SOAPPartImpl();
    }

    public String getSOAPAction() {
        return null;
    }

    public void setSOAPAction(String soapAction) {
    }

    protected void setDefaultSOAPAction() {
    }
}
