/*
 * Tests MessageImpl, a view over the SOAPPartImpl of a message parsed by DefaultMessageFactory.
 * The view counts, fetches, reads as text, inserts and removes header entries, and it exposes the
 * body and fault as MessagePart objects with their part properties. Reading a header as a string
 * consumes it, so the indices and counts in the headers test shift after each read or insert.
 * Headers and bodies can also be supplied from tokenizers positioned by startTag.
 */
package com.ixretia.saaj.soap.bc;

import static com.ixretia.saaj.Support.contentType;
import static com.ixretia.saaj.Support.parse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.idoox.xml.StaxTokenizer;
import com.ixretia.saaj.soap.DefaultMessageFactory;
import com.ixretia.saaj.soap.SOAPPartImpl;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPMessage;

import org.idoox.xml.Tokenizer;
import org.idoox.xmlrpc.Constants;
import org.idoox.xmlrpc.MessagePart;
import org.idoox.xmlrpc.MessageProcessingException;
import org.idoox.xmlrpc.MultipleHeadersException;
import org.junit.Test;

/**
 * MessageImpl over the SOAP part of a parsed message.
 */
public class MessageViewTest {
    /**
     * SOAP 1.1 envelope namespace; the body part reports it as its namespace property.
     */
    private static final String ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    /**
     * The header text goes between the Envelope start tag and the Body. The Body always carries
     * encodingStyle urn:enc and one empty op element.
     */
    private static MessageImpl view(String header) throws Exception {
        String xml = "<e:Envelope xmlns:e='" + ENV_NS + "'>" + header
                + "<e:Body e:encodingStyle='urn:enc'><m:op xmlns:m='urn:m' m:x='1'/></e:Body></e:Envelope>";
        SOAPMessage message = new DefaultMessageFactory().createMessage(contentType("text/xml"),
                new ByteArrayInputStream(xml.getBytes()));
        return new MessageImpl((SOAPPartImpl) message.getSOAPPart());
    }

    /**
     * Advances until next() returns 2; for these inputs the tokenizer then sits on the outer
     * element, which addHeader and createBody read in full.
     */
    private static Tokenizer startTag(String xml) throws Exception {
        Tokenizer t = new StaxTokenizer(new ByteArrayInputStream(xml.getBytes()));
        while (t.next() != 2) {
        }
        return t;
    }

    @Test
    public void headers() throws Exception {
        MessageImpl view = view("<e:Header><h:a xmlns:h='urn:h'>one</h:a><h:b xmlns:h='urn:h'><h:c/></h:b>"
                + "<h:d xmlns:h='urn:h'>three</h:d></e:Header>");
        // Three header entries: a holds text, b holds a child element c, and d holds text.
        assertEquals(3, view.getHeaderCount());
        assertEquals("b", view.getHeader(1).getLocalName());
        assertEquals("d", view.getHeader(new QName("urn:h", "d")).getLocalName());
        assertNull(view.getHeader(new QName("urn:h", "none")));
        try {
            // Header b has an element child, so reading it as a string fails, and it stays in the
            // list.
            view.getHeaderAsString(1);
            fail();
        } catch (MessageProcessingException expected) {
        }
        assertEquals("one", view.getHeaderAsString(0));
        // Reading header 0 as a string consumed it, so the headers go from a,b,d to b,d.
        assertEquals(2, view.getHeaderCount());

        Map properties = new HashMap();
        properties.put(new QName("urn:attr", "k"), "v");
        properties.put(Constants.NAME_PROPERTY, "d");
        // Adds a second d, giving b,d,d. Lookup by that name is now ambiguous, hence the
        // MultipleHeadersException.
        view.addHeader(new QName("urn:h", "d"), properties, "again");
        try {
            view.getHeader(new QName("urn:h", "d"));
            fail();
        } catch (MultipleHeadersException expected) {
        }
        // Index 2 is the d just added; the urn:attr k entry from its properties map shows up in
        // its part properties.
        assertEquals("v", ((AbstractMessagePart) view.getHeaderAsPart(2)).getPartProperties().get(new QName("urn:attr", "k")));
        // The inserts give s,b,d,d, then s,z,b,d,d, then s,z,b,d,d,last. Reading z as a string at
        // index 1 consumes it, which leaves last at index 4.
        view.addHeader(new QName("urn:h", "s"), null, "string", 0);
        view.addHeader(startTag("<h:z xmlns:h='urn:h' h:q='1'>zed</h:z>"), 1);
        view.addHeader(startTag("<h:last xmlns:h='urn:h'/>"));
        assertEquals("s", view.getHeader(0).getLocalName());
        assertEquals("zed", view.getHeaderAsString(1));
        assertEquals("last", view.getHeader(4).getLocalName());

        // Removing s by index and b by name leaves d,d,last.
        view.removeHeader(0);
        view.removeHeader(new QName("urn:h", "b"));
        assertEquals(3, view.getHeaderCount());
        assertEquals("d", view.getHeader(0).getLocalName());
    }

    @Test
    public void consumedHeaderLeavesTheBodyReadable() throws Exception {
        MessageImpl view = view("<e:Header><h:id xmlns:h='urn:h'>9</h:id></e:Header>");
        // Consuming the only header must not disturb the body; isFault still has to read it and
        // return false.
        assertEquals("9", view.getHeaderAsString(0));
        assertFalse(view.isFault());
    }

    @Test
    public void bodyFaultAndLocations() throws Exception {
        MessageImpl view = view("");
        MessagePart body = view.getBody();
        // getBody caches its part, so repeated calls return the same object.
        assertSame(body, view.getBody());
        Map properties = ((AbstractMessagePart) body).getPartProperties();
        assertEquals(ENV_NS, properties.get(Constants.NAMESPACE_PROPERTY));
        assertEquals("Body", properties.get(Constants.NAME_PROPERTY));
        // The body's encodingStyle is reported twice, under the plain property key and under the
        // attribute QName.
        assertEquals("urn:enc", properties.get(Constants.ENCODING_STYLE_PROPERTY));
        assertEquals("urn:enc", properties.get(MessageImpl.ENCODING_STYLE_ATTR_QNAME));
        // The body tokenizer starts on Body itself, and one next() reaches op.
        Tokenizer content = body.getTokenizer();
        assertEquals("Body", content.getLocalName());
        content.next();
        assertEquals("op", content.getLocalName());

        MessagePart created = view.createBody();
        assertNotSame(body, created);
        assertSame(created, view.getBody());
        // Replacing from a tokenizer must swap the old body out rather than add a second one, so
        // the written part holds exactly one Body.
        MessagePart replaced = view.createBody(startTag("<e:Body xmlns:e='" + ENV_NS + "'><n:new xmlns:n='urn:n'/></e:Body>"));
        assertSame(replaced, view.getBody());
        assertEquals(1, parse(view.getPart().toString().getBytes()).getElementsByTagNameNS(ENV_NS, "Body").getLength());
        Tokenizer parsed = replaced.getTokenizer();
        parsed.next();
        assertEquals("new", parsed.getLocalName());

        assertFalse(view.isFault());
        // Setting the code and string on the created fault makes isFault true, and getFault
        // returns that same object.
        FaultImpl fault = (FaultImpl) view.createFault();
        fault.setFaultCode(Constants.SERVER_FAULT_CODE);
        fault.setFaultString("failed");
        assertTrue(view.isFault());
        assertSame(fault, view.getFault());
        assertEquals(Constants.SERVER_FAULT_CODE, fault.getFaultCode());
        assertEquals("failed", fault.getFaultString());

        QName attribute = new QName("urn:a", "at");
        // Locations 0 to 2 each start without the prefix, and each keeps its own namespace binding
        // and attribute value.
        for (int location = 0; location < 3; location++) {
            assertNull(view.getNamespace("p" + location, location));
            view.setNamespace("p" + location, "urn:" + location, location);
            assertEquals("urn:" + location, view.getNamespace("p" + location, location));
            view.setElementAttribute(attribute, "v" + location, location);
            assertEquals("v" + location, view.getElementAttribute(attribute, location));
        }
    }
}
