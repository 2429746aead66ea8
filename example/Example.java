/*
 * Builds a SOAP message with a mustUnderstand header entry and two body elements, and writes it to
 * a byte buffer. It then parses those bytes back as a text/xml message and prints each body
 * child's qualified name, id attribute and value. Finally it builds a fault message with a detail
 * entry and writes it to the same buffer.
 */
import com.ixretia.saaj.soap.DefaultMessageFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

/**
 * Builds a message, writes it, reads it back, and writes a fault, as a SAAJ caller does.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        MessageFactory factory = new DefaultMessageFactory();

        SOAPMessage message = factory.createMessage();
        SOAPEnvelope envelope = message.getSOAPPart().getEnvelope();
        SOAPHeaderElement session = envelope.getHeader()
                .addHeaderElement(envelope.createName("session", "s", "urn:example:session"));
        // The session entry is flagged for the receiver, which must process it or reject the
        // message.
        session.setMustUnderstand(true);
        session.addTextNode("42");
        SOAPBody body = envelope.getBody();
        // The one unqualified Name is used both to set the order's id and to read id back from
        // every parsed child.
        Name id = envelope.createName("id");
        SOAPBodyElement order = body.addBodyElement(envelope.createName("order", "o", "urn:example:orders"));
        order.addAttribute(id, "7");
        order.addTextNode("3 apples");
        SOAPBodyElement note = body.addBodyElement(envelope.createName("note", "o", "urn:example:orders"));
        note.addAttribute(envelope.createName("id"), "8");
        // The text holds markup characters, so the written message shows how they are escaped, and
        // reading it back shows whether they survive.
        note.addTextNode("deliver <soon> & quickly");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        message.writeTo(out);
        System.out.println(out.toString("UTF-8"));

        MimeHeaders headers = new MimeHeaders();
        // The content type describes the bytes written above, which are printed as UTF-8.
        headers.addHeader("Content-Type", "text/xml; charset=UTF-8");
        SOAPMessage read = factory.createMessage(headers, new ByteArrayInputStream(out.toByteArray()));
        System.out.println("Read back:");
        for (Iterator i = read.getSOAPPart().getEnvelope().getBody().getChildElements(); i.hasNext();) {
            Object node = i.next();
            // The body's children can include text nodes, such as whitespace between elements;
            // only elements are printed.
            if (node instanceof SOAPElement) {
                SOAPElement element = (SOAPElement) node;
                System.out.println("  " + element.getElementName().getQualifiedName() + " (id "
                        + element.getAttributeValue(id) + ") = " + element.getValue());
            }
        }

        SOAPMessage faulty = factory.createMessage();
        SOAPEnvelope faultEnvelope = faulty.getSOAPPart().getEnvelope();
        SOAPFault fault = faultEnvelope.getBody().addFault();
        fault.setFaultCode("soapenv:Server");
        fault.setFaultString("Out of apples");
        fault.addDetail().addDetailEntry(faultEnvelope.createName("stock", "o", "urn:example:orders"))
                .addTextNode("0");
        // Without the reset, the fault would be appended after the first message in the buffer.
        out.reset();
        faulty.writeTo(out);
        System.out.println(out.toString("UTF-8"));
    }
}
