/*
 * Tests the default message factory end to end. Messages built through the SAAJ API are written to
 * bytes with Support.write and parsed into DOM with Support.parse for checking. They are also read
 * back through createMessage, using MIME headers built by Support.contentType. The withBody and
 * firstChild helpers build a one-element body and find the first element child, and every test
 * works through the single factory field. The tests cover text escaping, content-type refusal, the
 * SOAP part seen as a string, a tokenizer or a DOM source, fault children and codes, SOAPAction
 * and MIME header views, clone, release and reuse, close, and the envelope prefix with its
 * namespace declarations.
 */
package com.ixretia.saaj.soap;

import static com.ixretia.saaj.Support.contentType;
import static com.ixretia.saaj.Support.parse;
import static com.ixretia.saaj.Support.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.idoox.soap.UnsupportedMediaTypeException;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.dom.DOMSource;

import org.idoox.xml.Tokenizer;
import org.idoox.xml.TokenizerSource;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Messages of the default factory: create, write, read, faults, MIME headers and life cycle.
 */
public class MessageTest {
    /**
     * SOAP 1.1 envelope namespace; written roots must carry it, and fault code prefixes must
     * resolve to it.
     */
    private static final String ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    /**
     * withBody draws from this same instance, which cloneReleaseAndClose relies on when it expects
     * a released message to come back from createMessage.
     */
    private final MessageFactory factory = new DefaultMessageFactory();

    /**
     * Adds one body element p:op in urn:t holding the text exactly as given, so any escaping is
     * left to the writer.
     */
    private SOAPMessage withBody(String text) throws Exception {
        SOAPMessage message = factory.createMessage();
        SOAPEnvelope env = message.getSOAPPart().getEnvelope();
        env.getBody().addBodyElement(env.createName("op", "p", "urn:t")).addTextNode(text);
        return message;
    }

    /**
     * Skips children that are not SOAPElements, such as text nodes. Returns null when there is
     * none, which cloneReleaseAndClose uses to check that a body is empty.
     */
    private static SOAPElement firstChild(SOAPElement parent) {
        for (Iterator i = parent.getChildElements(); i.hasNext();) {
            Object o = i.next();
            if (o instanceof SOAPElement) {
                return (SOAPElement) o;
            }
        }
        return null;
    }

    @Test
    public void createWriteAndReadBack() throws Exception {
        // The text holds < and &, so the writer must escape them and both the DOM parser and the
        // SAAJ reader must restore them.
        byte[] xml = write(withBody("a < b & c"));
        Element root = parse(xml).getDocumentElement();
        assertEquals(ENV_NS, root.getNamespaceURI());
        assertEquals("Envelope", root.getLocalName());
        // The element is found by namespace and local name, so the test does not depend on which
        // prefix the writer emits.
        Element op = (Element) root.getElementsByTagNameNS("urn:t", "op").item(0);
        assertEquals("a < b & c", op.getTextContent());
        assertEquals("Body", op.getParentNode().getLocalName());

        // Reads the same bytes back; text/xml is accepted here, in contrast with
        // readingRefusesAnotherContentType.
        SOAPMessage read = factory.createMessage(contentType("text/xml; charset=UTF-8"), new ByteArrayInputStream(xml));
        SOAPElement readOp = firstChild(read.getSOAPPart().getEnvelope().getBody());
        assertEquals("urn:t", readOp.getElementName().getURI());
        assertEquals("op", readOp.getElementName().getLocalName());
        assertEquals("a < b & c", readOp.getValue());
    }

    @Test
    public void readingRefusesAnotherContentType() throws Exception {
        byte[] xml = write(withBody("x"));
        try {
            // The bytes are valid SOAP, so only the media type can cause the
            // UnsupportedMediaTypeException; if the message is accepted, fail() is reached.
            factory.createMessage(contentType("application/json"), new ByteArrayInputStream(xml));
            fail();
        } catch (UnsupportedMediaTypeException expected) {
        }
    }

    @Test
    public void partContentAsStringTokenizerAndDomSource() throws Exception {
        SOAPPart part = withBody("v").getSOAPPart();
        // toString serializes the whole part, and the string itself is passed as the failure
        // message.
        assertTrue(part.toString(), part.toString().contains(">v</"));
        Tokenizer tokenizer = ((TokenizerSource) part.getContent()).getTokenizer();
        // The content is handed over as a TokenizerSource whose tokenizer already sits in state 2
        // on the Envelope element, not before it.
        assertEquals(2, tokenizer.currentState());
        assertEquals("Envelope", tokenizer.getLocalName());

        // Namespace awareness is needed so that the DOM elements carry the URIs that setContent
        // reads, such as urn:q on op.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(
                ("<e:Envelope xmlns:e='" + ENV_NS + "'><e:Body><q:op xmlns:q='urn:q' a='1'>dom</q:op></e:Body></e:Envelope>").getBytes()));
        SOAPMessage message = factory.createMessage();
        message.getSOAPPart().setContent(new DOMSource(doc.getDocumentElement()));
        SOAPElement op = firstChild(message.getSOAPPart().getEnvelope().getBody());
        assertEquals("urn:q", op.getElementName().getURI());
        assertEquals("dom", op.getValue());
        // Attribute a is unprefixed, so it is looked up with an empty URI and an empty prefix.
        assertEquals("1", op.getAttributeValue(new NameImpl("a", "", "")));

        // The second document replaces the first after startProcessing has been called, and the
        // body must then hold only <next/>.
        doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(
                ("<e:Envelope xmlns:e='" + ENV_NS + "'><e:Body><next/></e:Body></e:Envelope>").getBytes()));
        ((InitializableWaspSoapMessageImpl) message).startProcessing();
        message.getSOAPPart().setContent(new DOMSource(doc.getDocumentElement()));
        // <next/> has no namespace, so only its local name is checked.
        assertEquals("next", firstChild(message.getSOAPPart().getEnvelope().getBody()).getElementName().getLocalName());
    }

    @Test
    public void faultOnTheMessage() throws Exception {
        InitializableWaspSoapMessageImpl message = (InitializableWaspSoapMessageImpl) factory.createMessage();
        assertFalse(message.hasFault());
        SOAPEnvelope env = message.getSOAPPart().getEnvelope();
        SOAPFault fault = env.getBody().addFault();
        // The setters run in the order actor, detail, string, code. The child order asserted below
        // is code, string, actor, detail, so the fault must place each child in that fixed order.
        fault.setFaultActor("urn:actor");
        fault.addDetail().addDetailEntry(env.createName("why", "w", "urn:w")).addTextNode("because");
        fault.setFaultString("broken");
        fault.setFaultCode("soapenv:Client");
        // getDetail returns the detail already added, so this is the second entry, and the count
        // below is 2.
        fault.getDetail().addDetailEntry(env.createName("when", "w", "urn:w"));
        try {
            // A fault holds at most one detail, so a second addDetail must throw.
            fault.addDetail();
            fail();
        } catch (javax.xml.soap.SOAPException expected) {
        }

        assertTrue(message.hasFault());
        // The "soapenv" prefix in "soapenv:Client" is resolved when the code is read, giving
        // QName(ENV_NS, "Client").
        assertEquals(new QName(ENV_NS, "Client"), message.getFaultCode());
        assertEquals("broken", fault.getFaultString());
        assertEquals("urn:actor", fault.getFaultActor());
        Iterator children = fault.getChildElements();
        assertEquals("faultcode", ((SOAPElement) children.next()).getElementName().getLocalName());
        assertEquals("faultstring", ((SOAPElement) children.next()).getElementName().getLocalName());
        assertEquals("faultactor", ((SOAPElement) children.next()).getElementName().getLocalName());
        assertEquals("detail", ((SOAPElement) children.next()).getElementName().getLocalName());
        int entries = 0;
        // i.next() sits in the update clause, so each entry is counted once.
        for (Iterator i = fault.getDetail().getDetailEntries(); i.hasNext(); i.next()) {
            entries++;
        }
        assertEquals(2, entries);

        Element written = parse(write(message)).getDocumentElement();
        Element code = (Element) written.getElementsByTagNameNS("", "faultcode").item(0);
        // faultcode is written unqualified. The prefix of its text, for example "soapenv" from
        // "soapenv:Client", must be declared in scope in the output and resolve to ENV_NS.
        assertEquals(ENV_NS, code.lookupNamespaceURI(code.getTextContent().split(":")[0]));
    }

    @Test
    public void soapActionAndMimeHeaders() throws Exception {
        InitializableWaspSoapMessageImpl message = (InitializableWaspSoapMessageImpl) factory.createMessage();
        // A fresh message with no SOAPAction header yields "", not null; compare
        // receivedMimeHeadersKeepChanges.
        assertEquals("", message.getSOAPAction());
        message.setSOAPAction("urn:a");
        // The setter stores the value quoted, and a lowercase lookup still finds it because
        // MimeHeaders compares names ignoring case.
        assertEquals("\"urn:a\"", message.getMimeHeaders().getHeader("soapaction")[0]);
        assertEquals("urn:a", message.getSOAPAction());
        // A header set directly is seen by the getter, which strips the spaces and quotes: '
        // "urn:b" ' becomes urn:b.
        message.getMimeHeaders().setHeader("SOAPAction", " \"urn:b\" ");
        assertEquals("urn:b", message.getSOAPAction());
        message.setContentDescription("a message");
        assertEquals("a message", message.getContentDescription());

        SOAPPart part = message.getSOAPPart();
        part.setMimeHeader("Content-Id", "<x>");
        // Part header names also match ignoring case, and an absent name gives null.
        assertEquals("<x>", part.getMimeHeader("CONTENT-ID")[0]);
        assertNull(part.getMimeHeader("X-None"));
        Iterator matching = part.getMatchingMimeHeaders(new String[] {"content-id"});
        // The header comes back with the name as stored, "Content-Id", not as it was queried.
        assertEquals("Content-Id", ((MimeHeader) matching.next()).getName());
        assertFalse(matching.hasNext());
        // Whatever other headers the part holds, none of them may be Content-Id.
        for (Iterator i = part.getNonMatchingMimeHeaders(new String[] {"content-id"}); i.hasNext();) {
            assertFalse(((MimeHeader) i.next()).getName().equalsIgnoreCase("content-id"));
        }
    }

    @Test
    public void receivedMimeHeadersKeepChanges() throws Exception {
        // Simulates a received message whose headers include a content type, an action and a
        // description.
        MimeHeaders headers = contentType("text/xml; charset=UTF-8");
        headers.addHeader("SOAPAction", "\"urn:inbound\"");
        headers.addHeader("Content-Description", "inbound ping");
        InitializableWaspSoapMessageImpl message = (InitializableWaspSoapMessageImpl) factory.createMessage(headers,
                new ByteArrayInputStream(write(withBody("v"))));
        // The description is read from the live header list, so removing it there makes the getter
        // return null.
        message.getMimeHeaders().removeHeader("Content-Description");
        assertNull(message.getContentDescription());
        message.setSOAPAction("urn:reply");
        // The result is discarded. The next assertion checks that listing the headers does not
        // undo setSOAPAction.
        message.getMimeHeaders().getAllHeaders();
        assertEquals("urn:reply", message.getSOAPAction());
        message.getMimeHeaders().removeHeader("SOAPAction");
        message.getMimeHeaders().setHeader("X-A", "1");
        // Once the SOAPAction header is gone, a received message reports null, unlike the "" of a
        // fresh one.
        assertNull(message.getSOAPAction());
    }

    @Test
    public void cloneReleaseAndClose() throws Exception {
        InitializableWaspSoapMessageImpl message = (InitializableWaspSoapMessageImpl) withBody("v");
        message.setSOAPAction("urn:c");
        // The clone carries the body and the MIME headers, with SOAPAction still quoted.
        SOAPMessage copy = (SOAPMessage) message.clone();
        assertNotSame(message, copy);
        assertEquals("v", firstChild(copy.getSOAPPart().getEnvelope().getBody()).getValue());
        assertEquals("\"urn:c\"", copy.getMimeHeaders().getHeader("SOAPAction")[0]);

        // The attribute is stored so that the reuse checks can show that release clears it.
        message.getAttributes().put("k", "v");
        // After release, the next createMessage returns this very object, reset to an empty
        // action, no attributes and an empty body.
        message.release();
        InitializableWaspSoapMessageImpl reused = (InitializableWaspSoapMessageImpl) factory.createMessage();
        assertSame(message, reused);
        assertEquals("", reused.getSOAPAction());
        assertTrue(reused.getAttributes().isEmpty());
        assertNull(firstChild(reused.getSOAPPart().getEnvelope().getBody()));

        // copy is written after the original has been released and reset, so its body must not
        // depend on the original.
        InitializableWaspSoapMessageImpl read = (InitializableWaspSoapMessageImpl) factory.createMessage(
                contentType("text/xml"), new ByteArrayInputStream(write(copy)));
        // The body stays readable after close.
        read.close();
        assertEquals("v", firstChild(read.getSOAPPart().getEnvelope().getBody()).getValue());
    }

    @Test
    public void envelopePrefixAndNamespaces() throws Exception {
        InitializableWaspSoapMessageImpl message = (InitializableWaspSoapMessageImpl) withBody("v");
        message.setEnvelopePrefix("env");
        // The set holds two URIs but only one outside XML Schema, so HashSet order cannot change
        // which prefix urn:a gets. The asserts expect wn0 for urn:a, no wn1, and d and i for the
        // schema and schema-instance namespaces.
        message.writeNamespaces(null, new HashSet(Arrays.asList(new String[] {"urn:a", "http://www.w3.org/2001/XMLSchema"})), true);
        Element root = parse(write(message)).getDocumentElement();
        assertEquals("env", root.getPrefix());
        assertEquals("urn:a", root.lookupNamespaceURI("wn0"));
        assertNull(root.lookupNamespaceURI("wn1"));
        assertEquals("http://www.w3.org/2001/XMLSchema", root.lookupNamespaceURI("d"));
        assertEquals("http://www.w3.org/2001/XMLSchema-instance", root.lookupNamespaceURI("i"));
    }
}
