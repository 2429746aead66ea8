/*
 * Tests attachments of messages from DefaultMessageFactory. Some are made by the caller; these are
 * cloned, found with a MIME header filter and written as parts after the envelope. Others are read
 * from multipart/related input whose start parameter names the SOAP part. readMultipart builds
 * that input with a text part, the envelope and a base64 part. The tests read it, clone it, write
 * it again, close it and remove its attachments. RecordingOutputMessage exposes each written part
 * and its headers by part index.
 */
package com.ixretia.saaj.soap;

import static com.ixretia.saaj.Support.contentType;
import static com.ixretia.saaj.Support.parse;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixretia.saaj.Support.RecordingOutputMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Iterator;

import javax.activation.DataHandler;
import javax.mail.util.ByteArrayDataSource;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;

import org.junit.Test;

/**
 * Attachments: made by the caller and written after the SOAP part, or read from multipart input.
 */
public class AttachmentTest {
    private final MessageFactory factory = new DefaultMessageFactory();

    /**
     * Reads one byte at a time until read returns -1.
     */
    private static byte[] bytes(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1; b = in.read()) {
            out.write(b);
        }
        return out.toByteArray();
    }

    @Test
    public void addFilterAndWriteAfterTheSoapPart() throws Exception {
        SOAPMessage message = factory.createMessage();
        AttachmentPart text = message.createAttachmentPart();
        text.setContent("hello", "text/plain");
        text.setMimeHeader("Content-Id", "<t>");
        message.addAttachmentPart(text);
        AttachmentPart data = message.createAttachmentPart();
        data.setDataHandler(new DataHandler(new ByteArrayDataSource(new byte[] {1, 2, 3}, "application/octet-stream")));
        message.addAttachmentPart(data);

        // The clone must carry the attachment's content and its Content-Id header.
        AttachmentPart copied = (AttachmentPart) ((SOAPMessage) ((InitializableWaspSoapMessageImpl) message).clone())
                .getAttachments().next();
        assertEquals("hello", copied.getContent());
        assertEquals("<t>", copied.getMimeHeader("Content-Id")[0]);
        assertEquals(2, message.countAttachments());
        MimeHeaders filter = new MimeHeaders();
        // The filter differs in case from the stored header in both name and value, yet still
        // matches. The data part has no Content-Id, so only the text part is found.
        filter.addHeader("content-id", "<T>");
        Iterator found = message.getAttachments(filter);
        assertEquals("hello", ((AttachmentPart) found.next()).getContent());
        assertFalse(found.hasNext());

        RecordingOutputMessage out = new RecordingOutputMessage();
        message.writeTo(out);
        assertTrue(out.closed);
        // Wasp gives no default attachment type, so the parts are written as multipart/related.
        assertEquals("multipart/related", out.multipartType);
        // Part 0 is the envelope, then the text attachment, then the three bytes.
        assertEquals(3, out.parts.size());
        assertEquals("Envelope", parse((byte[]) out.parts.get(0)).getDocumentElement().getLocalName());
        // Keys starting with 1: are the headers set while the first attachment was written.
        assertEquals("text/plain", out.headers.get("1:Content-Type"));
        assertEquals("<t>", out.headers.get("1:Content-Id"));
        assertEquals("hello", new String((byte[]) out.parts.get(1), "UTF-8"));
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) out.parts.get(2));
    }

    private SOAPMessage readMultipart() throws Exception {
        String crlf = "\r\n";
        // The boundary is B. The envelope is the second part, so it is found through start=<root>,
        // not by position. The third part is base64-encoded and is decoded when read.
        String mime = "--B" + crlf + "Content-Type: text/plain" + crlf + "Content-ID: <a1>" + crlf + crlf + "first" + crlf
                + "--B" + crlf + "Content-Type: text/xml; charset=UTF-8" + crlf + "Content-ID: <root>" + crlf + crlf
                + "<e:Envelope xmlns:e='http://schemas.xmlsoap.org/soap/envelope/'><e:Body><op>v</op></e:Body></e:Envelope>" + crlf
                + "--B" + crlf + "Content-Type: application/octet-stream" + crlf + "Content-ID: <a2>" + crlf
                + "Content-Transfer-Encoding: base64" + crlf + crlf + "AAEC" + crlf + "--B--" + crlf;
        MimeHeaders headers = contentType("multipart/related; type=\"text/xml\"; boundary=B; start=\"<root>\"");
        // A header of the incoming message, expected to be written out again with part 0.
        headers.addHeader("SOAPAction", "\"urn:inbound\"");
        return factory.createMessage(headers, new ByteArrayInputStream(mime.getBytes("US-ASCII")));
    }

    @Test
    public void readMultipartRelated() throws Exception {
        SOAPMessage message = readMultipart();
        SOAPElement op = (SOAPElement) message.getSOAPPart().getEnvelope().getBody().getChildElements().next();
        assertEquals("v", op.getValue());
        // The envelope part is not counted, which leaves the text part and the binary part.
        assertEquals(2, message.countAttachments());
        MimeHeaders filter = new MimeHeaders();
        filter.addHeader("Content-Id", "<a2>");
        Iterator found = message.getAttachments(filter);
        assertTrue(found.hasNext());
        // A second hasNext call must not skip the match.
        assertTrue(found.hasNext());
        AttachmentPart a2 = (AttachmentPart) found.next();
        // The base64 transfer encoding is undone when the data is read.
        assertArrayEquals(new byte[] {0, 1, 2}, bytes(a2.getDataHandler().getInputStream()));

        SOAPMessage copy = (SOAPMessage) ((InitializableWaspSoapMessageImpl) message).clone();
        assertEquals(2, copy.countAttachments());
        // The clone keeps the multipart content type of the message it was read from.
        assertTrue(copy.getMimeHeaders().getHeader("Content-Type")[0].startsWith("multipart/related"));
        assertEquals("v", ((SOAPElement) copy.getSOAPPart().getEnvelope().getBody().getChildElements().next()).getValue());
    }

    @Test
    public void readMessageWrittenAgain() throws Exception {
        RecordingOutputMessage out = new RecordingOutputMessage();
        readMultipart().writeTo(out);
        assertEquals("\"urn:inbound\"", out.headers.get("0:SOAPAction"));
        assertEquals("text/plain", out.headers.get("1:Content-Type"));
        // Header names keep their received case, so the key is Content-ID, not the Content-Id used
        // by the caller above.
        assertEquals("<a1>", out.headers.get("1:Content-ID"));
        assertEquals("<a2>", out.headers.get("2:Content-ID"));
    }

    @Test
    public void readAttachmentsAfterCloseOrRemoval() throws Exception {
        InitializableWaspSoapMessageImpl message = (InitializableWaspSoapMessageImpl) readMultipart();
        // Attachments stay readable after the message is closed.
        message.close();
        assertEquals(2, message.countAttachments());
        assertEquals("first", ((AttachmentPart) message.getAttachments().next()).getContent());
        message = (InitializableWaspSoapMessageImpl) readMultipart();
        // Removing all attachments leaves the count at zero.
        message.removeAllAttachments();
        assertEquals(0, message.countAttachments());
    }
}
