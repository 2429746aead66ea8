/*
 * Builds envelopes through the SAAJ types on messages from DefaultMessageFactory. It checks header
 * actor and mustUnderstand, how prefixes resolve, attribute removal and encoding-style
 * inheritance. It also checks that detaching and recycling returns a cleared element through
 * SAAJNodePool. Header elements are selected by actor, and an invalid mustUnderstand in parsed
 * input must raise a client fault.
 */
package com.ixretia.saaj.soap;

import static com.ixretia.saaj.Support.contentType;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixretia.saaj.soap.pools.SAAJNodePool;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.rpc.soap.SOAPFaultException;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;

import org.idoox.xmlrpc.Constants;
import org.junit.Test;

/**
 * Building an envelope through the SAAJ types, and header processing.
 */
public class EnvelopeTest {
    private static final String ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private final MessageFactory factory = new DefaultMessageFactory();

    /**
     * Collects element local names only, so text nodes among the children are skipped.
     */
    private static List names(Iterator i) {
        List result = new ArrayList();
        while (i.hasNext()) {
            Object o = i.next();
            if (o instanceof SOAPElement) {
                result.add(((SOAPElement) o).getElementName().getLocalName());
            }
        }
        return result;
    }

    @Test
    public void buildEnvelope() throws Exception {
        SOAPEnvelope env = factory.createMessage().getSOAPPart().getEnvelope();
        SOAPHeaderElement header = env.getHeader().addHeaderElement(env.createName("h", "x", "urn:x"));
        header.setActor("urn:actor");
        header.setMustUnderstand(true);
        assertEquals("urn:actor", header.getActor());
        assertTrue(header.getMustUnderstand());
        // mustUnderstand is stored as "1" in the envelope namespace.
        assertEquals("1", header.getAttributeValue(env.createName("mustUnderstand", "soapenv", ENV_NS)));

        SOAPBodyElement op = env.getBody().addBodyElement(env.createName("op", "p", "urn:p"));
        // With the default namespace declared, a bare local name resolves to urn:default and
        // prefix q resolves to urn:q. An undeclared prefix makes addChildElement throw.
        op.addNamespaceDeclaration("", "urn:default");
        op.addNamespaceDeclaration("q", "urn:q");
        assertEquals("urn:default", op.addChildElement("byLocal").getElementName().getURI());
        assertEquals("urn:q", op.addChildElement("byPrefix", "q").getElementName().getURI());
        try {
            op.addChildElement("byPrefix", "unknown");
            fail();
        } catch (SOAPException expected) {
        }
        // A prefix given with a URI is declared on the new child.
        SOAPElement byUri = op.addChildElement("byUri", "r", "urn:r");
        assertEquals("urn:r", byUri.getNamespaceURI("r"));
        Name byName = env.createName("byName", "q", "urn:q");
        op.addChildElement(byName).addTextNode("t");
        Name attr = env.createName("a", "q", "urn:q");
        op.addAttribute(attr, "1");
        assertEquals("1", op.getAttributeValue(attr));
        Name equalName = byUri.getElementName();
        op.addAttribute(env.createName("byUri", "r", "urn:r"), "2");
        // The element's own Name matches the attribute with the same URI and local name, so the
        // attribute is removed, and the Name stays usable afterwards.
        assertTrue(op.removeAttribute(equalName));
        assertEquals("byUri", equalName.getLocalName());
        List prefixes = new ArrayList();
        for (Iterator i = op.getNamespacePrefixes(); i.hasNext();) {
            prefixes.add(i.next());
        }
        assertTrue(prefixes.contains("q"));

        env.getBody().setEncodingStyle("urn:enc");
        // An encoding style set on Body is reported by descendants that set none of their own.
        assertEquals("urn:enc", byUri.getEncodingStyle());

        Iterator found = op.getChildElements(byName);
        assertEquals("t", ((SOAPElement) found.next()).getValue());
        assertFalse(found.hasNext());

        // The attribute and text give recycling something it has to clear.
        byUri.addAttribute(env.createName("b"), "2");
        byUri.addTextNode("text");
        byUri.detachNode();
        assertFalse(names(op.getChildElements()).contains("byUri"));
        // The recycled node is the next SOAP_ELEMENT handed out by the pool, with no parent, name,
        // children or attributes left.
        byUri.recycleNode();
        SOAPElement again = (SOAPElement) SAAJNodePool.getNode(SAAJNodePool.SOAP_ELEMENT);
        assertSame(byUri, again);
        assertNull(again.getParentElement());
        assertNull(again.getElementName());
        assertFalse(again.getChildElements().hasNext());
        assertFalse(again.getAllAttributes().hasNext());
    }

    @Test
    public void headerElementsByActor() throws Exception {
        SOAPEnvelope env = factory.createMessage().getSOAPPart().getEnvelope();
        SOAPHeader header = env.getHeader();
        header.addHeaderElement(env.createName("a", "x", "urn:x")).setActor("urn:one");
        // Actors match without regard to case, so urn:one and URN:ONE both select their elements.
        header.addHeaderElement(env.createName("b", "x", "urn:x")).setActor("URN:ONE");
        header.addHeaderElement(env.createName("c", "x", "urn:x"));
        header.addHeaderElement(env.createName("d", "x", "urn:x")).setActor("urn:two");

        assertEquals(list("a", "b"), names(header.examineHeaderElements("urn:one")));
        // A null actor selects only the header elements that have no actor.
        assertEquals(list("c"), names(header.examineHeaderElements(null)));
        assertEquals(list("d"), names(header.extractHeaderElements("urn:two")));
        // Extracting removes d from the header, while examining leaves a, b and c in place.
        assertEquals(list("a", "b", "c"), names(header.getChildElements()));
    }

    @Test
    public void badMustUnderstandIsAClientFault() throws Exception {
        // "yes" is not an accepted mustUnderstand value. The error appears when the value is read,
        // not when the message is parsed.
        String xml = "<e:Envelope xmlns:e='" + ENV_NS + "'><e:Header><h xmlns='urn:h' e:mustUnderstand='yes'/></e:Header>"
                + "<e:Body/></e:Envelope>";
        SOAPHeader header = factory.createMessage(contentType("text/xml"), new ByteArrayInputStream(xml.getBytes()))
                .getSOAPPart().getEnvelope().getHeader();
        SOAPHeaderElement h = (SOAPHeaderElement) header.getChildElements().next();
        try {
            h.getMustUnderstand();
            fail();
        } catch (SOAPFaultException e) {
            assertEquals(Constants.CLIENT_FAULT_CODE, e.getFaultCode());
        }
    }

    private static List list(String... names) {
        return java.util.Arrays.asList(names);
    }
}
