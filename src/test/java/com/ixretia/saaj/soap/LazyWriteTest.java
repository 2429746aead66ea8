/*
 * Covers messages whose body content comes from a LazyFillingTokenizer. Filler writes one op
 * element in urn:t with the text "lazy", and it keeps the writer passed to setWriter. The tests
 * cover a plain lazy write and one that starts from an EnvelopeOutCache. They check that an
 * envelope touched through SAAJ is written as a tree instead. They also check that the factory
 * reads correctly again after a lazily written message is released.
 */
package com.ixretia.saaj.soap;

import static com.ixretia.saaj.Support.contentType;
import static com.ixretia.saaj.Support.parse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.idoox.soap.EnvelopeOutCache;
import com.idoox.xml.XmlWriter;
import com.ixretia.saaj.Support.RecordingOutputMessage;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.soap.SOAPElement;

import org.ixretia.wasp.soap.util.LazyFillingTokenizer;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * The lazy write path: the body content comes from a caller's LazyFillingTokenizer.
 */
public class LazyWriteTest {
    private static final String ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    private static class Filler implements LazyFillingTokenizer {
        /**
         * Stays null until setWriter is called; the tree test uses this to see whether it was
         * called.
         */
        XmlWriter writer;

        public void writeTo(XmlWriter writer) throws IOException {
            writer.enter("urn:t", "op");
            writer.characters("lazy");
            writer.leave();
        }

        public void setWriter(XmlWriter writer) {
            this.writer = writer;
        }
    }

    /**
     * Checks that the root is a SOAP envelope and that op sits directly in Body, then returns op.
     */
    private static Element op(byte[] xml) throws Exception {
        Element root = parse(xml).getDocumentElement();
        assertEquals(ENV_NS, root.getNamespaceURI());
        Element op = (Element) root.getElementsByTagNameNS("urn:t", "op").item(0);
        assertEquals("Body", op.getParentNode().getLocalName());
        return op;
    }

    @Test
    public void bodyFromTheFillerWithAndWithoutCache() throws Exception {
        InitializableWaspSoapMessageImpl message = (InitializableWaspSoapMessageImpl) new DefaultMessageFactory().createMessage();
        message.setLazyFillingTokenizer(new Filler());
        RecordingOutputMessage out = new RecordingOutputMessage();
        message.writeTo(out);
        assertEquals("lazy", op((byte[]) out.parts.get(0)).getTextContent());
        assertTrue(out.contentType.startsWith("text/xml"));

        message = (InitializableWaspSoapMessageImpl) new DefaultMessageFactory().createMessage();
        message.setLazyFillingTokenizer(new Filler());
        // The cache supplies the start tag text written as is, prefixes and namespaces in matching
        // order, and a message id.
        EnvelopeOutCache cache = new EnvelopeOutCache();
        cache.envelopeHeaderID = "id-1";
        cache.envelopeStartTag = "<soapenv:Envelope xmlns:soapenv=\"" + ENV_NS + "\" xmlns:t=\"urn:t\">";
        cache.prefixes = new String[] {"soapenv", "t"};
        cache.namespaces = new String[] {ENV_NS, "urn:t"};
        message.setEnvelopeOutCache(cache);
        out = new RecordingOutputMessage();
        message.writeTo(out);
        String xml = new String((byte[]) out.parts.get(0), "UTF-8");
        assertTrue(xml, xml.startsWith(cache.envelopeStartTag));
        assertEquals("lazy", op((byte[]) out.parts.get(0)).getTextContent());
        // The cached id appears as the X-WASP-Message-ID header of part 0.
        assertEquals("id-1", out.headers.get("0:X-WASP-Message-ID"));
    }

    @Test
    public void touchedEnvelopeIsWrittenAsATree() throws Exception {
        InitializableWaspSoapMessageImpl message = (InitializableWaspSoapMessageImpl) new DefaultMessageFactory().createMessage();
        Filler filler = new Filler();
        message.setLazyFillingTokenizer(filler);
        // Once the body is changed through SAAJ, the tree is written, giving "tree" instead of
        // "lazy", and the filler is handed the writer.
        message.getSOAPPart().getEnvelope().getBody().addChildElement("op", "t", "urn:t").addTextNode("tree");
        RecordingOutputMessage out = new RecordingOutputMessage();
        message.writeTo(out);
        assertEquals("tree", op((byte[]) out.parts.get(0)).getTextContent());
        assertTrue(filler.writer != null);
    }

    @Test
    public void messageReleasedAfterALazyWriteReadsTheNextOne() throws Exception {
        DefaultMessageFactory factory = new DefaultMessageFactory();
        String xml = "<e:Envelope xmlns:e='" + ENV_NS + "'><e:Body><first/></e:Body></e:Envelope>";
        InitializableWaspSoapMessageImpl message = (InitializableWaspSoapMessageImpl) factory.createMessage(
                contentType("text/xml"), new ByteArrayInputStream(xml.getBytes()));
        message.setLazyFillingTokenizer(new Filler());
        message.writeTo(new RecordingOutputMessage());
        // After a lazy write and release, the next message from the same factory must read its own
        // body, "second", not the first one's.
        message.release();
        message = (InitializableWaspSoapMessageImpl) factory.createMessage(contentType("text/xml"),
                new ByteArrayInputStream(xml.replace("first", "second").getBytes()));
        SOAPElement read = (SOAPElement) message.getSOAPPart().getEnvelope().getBody().getChildElements().next();
        assertEquals("second", read.getElementName().getLocalName());
    }
}
