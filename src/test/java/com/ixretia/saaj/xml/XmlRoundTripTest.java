/*
 * Tests that SAAJ messages keep XML structure through a write and read. Names, namespaces,
 * attribute values and text must match in document order, while namespace declarations may differ.
 * The XML sample covers a default namespace, a prefix rebound in an inner scope, an undeclared
 * default namespace and escaped characters. assertSameXml compares DOM trees recursively. The
 * tests vary how a message is produced before writing: read and left untouched, read and walked,
 * read and appended to, set from a DOM source, or built with the API.
 */
package com.ixretia.saaj.xml;

import static com.ixretia.saaj.Support.contentType;
import static com.ixretia.saaj.Support.parse;
import static com.ixretia.saaj.Support.write;
import static org.junit.Assert.assertEquals;

import com.ixretia.saaj.soap.DefaultMessageFactory;

import java.io.ByteArrayInputStream;
import java.util.Iterator;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.dom.DOMSource;

import org.idoox.xml.Tokenizer;
import org.idoox.xml.TokenizerSource;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * XML written by a message reads back the same: names, namespaces, attributes and text.
 */
public class XmlRoundTripTest {
    /**
     * SOAP 1.1 envelope namespace, used as the envelope namespace of XML.
     */
    private static final String ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    /**
     * p is bound to urn:p1 on op and rebound to urn:p2 on p:x. none undeclares the default urn:d,
     * and the attribute value and the child text carry escaped &, quotes, < and >.
     */
    private static final String XML = "<e:Envelope xmlns:e='" + ENV_NS + "'><e:Body>"
            + "<op xmlns='urn:d' xmlns:p='urn:p1' p:a='1 &amp; &quot;2&quot;'>"
            + "<child>t &lt; u &gt; v</child>"
            + "<p:x xmlns:p='urn:p2'><p:y p:b='q'/></p:x>"
            + "<none xmlns=''>plain</none>"
            + "</op></e:Body></e:Envelope>";
    /**
     * One factory per test instance, used by read and by the built messages.
     */
    private final MessageFactory factory = new DefaultMessageFactory();

    /**
     * Reads with a text/xml content type, which this factory accepts for SOAP 1.1.
     */
    private SOAPMessage read(byte[] xml) throws Exception {
        return factory.createMessage(contentType("text/xml"), new ByteArrayInputStream(xml));
    }

    /** Compares names, attributes (declarations left out) and text, in document order. */
    private static void assertSameXml(Node expected, Node actual) {
        // Text nodes are compared by value only, and the other nodes by namespace, local name,
        // attributes and children.
        assertEquals(expected.getNodeType(), actual.getNodeType());
        if (expected.getNodeType() == Node.TEXT_NODE) {
            assertEquals(expected.getNodeValue(), actual.getNodeValue());
            return;
        }
        assertEquals(expected.getNamespaceURI(), actual.getNamespaceURI());
        assertEquals(expected.getLocalName(), actual.getLocalName());
        // Counts the attributes of expected that are not xmlns declarations, checking each on
        // actual by namespace and local name. Subtracting actual's own count then catches extra
        // attributes: 1 expected and 2 actual gives -1 and fails.
        NamedNodeMap attributes = expected.getAttributes();
        int count = 0;
        for (int i = 0; i < attributes.getLength(); i++) {
            Node a = attributes.item(i);
            if (!"http://www.w3.org/2000/xmlns/".equals(a.getNamespaceURI())) {
                count++;
                assertEquals(a.getNodeValue(), ((Element) actual).getAttributeNS(a.getNamespaceURI(), a.getLocalName()));
            }
        }
        for (int i = 0; i < actual.getAttributes().getLength(); i++) {
            if (!"http://www.w3.org/2000/xmlns/".equals(actual.getAttributes().item(i).getNamespaceURI())) {
                count--;
            }
        }
        assertEquals(0, count);
        Node e = expected.getFirstChild();
        Node a = actual.getFirstChild();
        // Walks both child lists in step. Both lists must end together, so a missing or extra
        // child fails.
        for (; e != null && a != null; e = e.getNextSibling(), a = a.getNextSibling()) {
            assertSameXml(e, a);
        }
        assertEquals(null, e);
        assertEquals(null, a);
    }

    @Test
    public void readAndWrittenUntouchedOrTouched() throws Exception {
        Element expected = parse(XML.getBytes()).getDocumentElement();
        assertSameXml(expected, parse(write(read(XML.getBytes()))).getDocumentElement());

        // Walking into op's children before writing must give the same output as the untouched
        // read.
        SOAPMessage touched = read(XML.getBytes());
        Iterator i = touched.getSOAPPart().getEnvelope().getBody().getChildElements();
        ((SOAPElement) i.next()).getChildElements().next();
        assertSameXml(expected, parse(write(touched)).getDocumentElement());

        SOAPMessage appended = read(XML.getBytes());
        ((SOAPElement) appended.getSOAPPart().getEnvelope().getBody().getChildElements().next()).addTextNode("end");
        Element op = (Element) parse(write(appended)).getDocumentElement().getElementsByTagNameNS("urn:d", "op").item(0);
        assertEquals("end", op.getLastChild().getTextContent());

        SOAPMessage fromDom = factory.createMessage();
        // expected is the Envelope element itself, so the DOM source replaces the whole envelope.
        fromDom.getSOAPPart().setContent(new DOMSource(expected));
        assertSameXml(expected, parse(write(fromDom)).getDocumentElement());
    }

    @Test
    public void builtTreeReadsBack() throws Exception {
        SOAPMessage message = factory.createMessage();
        SOAPEnvelope env = message.getSOAPPart().getEnvelope();
        SOAPElement op = env.getBody().addChildElement("op", "", "urn:d");
        // Declaring the default urn:d on op lets the unprefixed "child" below resolve to urn:d, as
        // it does in XML.
        op.addNamespaceDeclaration("", "urn:d");
        op.addNamespaceDeclaration("p", "urn:p1");
        // The raw &, quotes and characters in the values must be escaped by the writer to match
        // the escaped sample.
        op.addAttribute(env.createName("a", "p", "urn:p1"), "1 & \"2\"");
        op.addChildElement("child").addTextNode("t < u > v");
        // y takes the prefix p alone and must resolve it to urn:p2 from its parent x.
        op.addChildElement("x", "p", "urn:p2").addChildElement("y", "p").addAttribute(env.createName("b", "p", "urn:p2"), "q");
        // An empty prefix and URI put none in no namespace, matching xmlns='' in the sample.
        op.addChildElement("none", "", "").addTextNode("plain");

        Element written = parse(write(message)).getDocumentElement();
        assertSameXml(parse(XML.getBytes()).getDocumentElement(), written);
        // A second write-read-write cycle must reproduce the first written tree.
        assertSameXml(written, parse(write(read(write(message)))).getDocumentElement());

        // p is bound again to urn:p1 once p:x, which redeclares it, has ended.
        Tokenizer content = ((TokenizerSource) message.getSOAPPart().getContent()).getTokenizer();
        // Stops where next() returns 2 with local name none, after p:x has closed.
        while (!(content.next() == 2 && "none".equals(content.getLocalName()))) {
        }
        assertEquals("urn:p1", content.getNamespaceForPrefix("p"));
    }
}
