/*
 * Test helpers. write serializes a SOAPMessage to bytes, parse reads bytes into a namespace-aware
 * DOM, and contentType makes headers holding a single Content-Type. RecordingOutputMessage
 * captures what a message writes to an OutputMessage. It buffers the current part's bytes and
 * moves them to parts on nextPart or close. Every header is keyed by the index of the part being
 * written when it was set.
 */
package com.ixretia.saaj;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPMessage;

import org.idoox.transport.OutputMessage;
import org.w3c.dom.Document;

/**
 * What the tests share: writing and parsing messages, and a caller's OutputMessage.
 */
public class Support {
    public static byte[] write(SOAPMessage message) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        message.writeTo(out);
        return out.toByteArray();
    }

    public static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness, getLocalName and getNamespaceURI on the parsed nodes would
        // return null.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    public static MimeHeaders contentType(String contentType) {
        MimeHeaders headers = new MimeHeaders();
        headers.addHeader("Content-Type", contentType);
        return headers;
    }

    /**
     * An outgoing message that keeps its headers and the bytes of each part.
     */
    public static class RecordingOutputMessage extends ByteArrayOutputStream implements OutputMessage {
        public final Map headers = new LinkedHashMap();
        public final List parts = new ArrayList();
        public String contentType;
        public String multipartType;
        public boolean closed;

        public void setContentType(String contentType) {
            // Only the first call is kept, which is the content type of part 0.
            if (this.contentType == null) {
                this.contentType = contentType;
            }
            // With one part already flushed, parts.size() is 1, so the key is "1:Content-Type".
            headers.put(parts.size() + ":Content-Type", contentType);
        }

        public void setStringHeader(String name, String value) {
            headers.put(parts.size() + ":" + name, value);
        }

        public void setMultipartType(String multipartType) {
            this.multipartType = multipartType;
        }

        public void nextPart() {
            // The bytes are copied before reset, so the next part starts from an empty buffer.
            parts.add(toByteArray());
            reset();
        }

        /**
         * The last part is flushed too, even when it is empty, and closed records that the writer
         * finished.
         */
        public void close() throws IOException {
            parts.add(toByteArray());
            reset();
            closed = true;
        }
    }
}
