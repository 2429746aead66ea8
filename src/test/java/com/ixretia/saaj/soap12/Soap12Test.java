/*
 * Tests SOAP 1.2 messages from the "soap12" factory of the ProtocolRepository. A message with a
 * header entry and a fault is built, then written, checked as DOM, and read back. Message12Impl is
 * built once from the factory and the new message, and once from the SOAPPartImpl of the parsed
 * message. Fault12Impl maps fault codes to SOAP 1.2 values and keeps a list of subcodes. The test
 * checks that the header attributes, the fault reason, code, subcode and node survive the round
 * trip.
 */
package com.ixretia.saaj.soap12;

import static com.ixretia.saaj.Support.contentType;
import static com.ixretia.saaj.Support.parse;
import static com.ixretia.saaj.Support.write;
import static org.junit.Assert.assertEquals;

import com.ixretia.saaj.soap.InitializableWaspSoapMessageImpl;
import com.ixretia.saaj.soap.SOAPPartImpl;
import com.ixretia.saaj.soap12.bc.Fault12Impl;
import com.ixretia.saaj.soap12.bc.Message12Impl;

import java.io.ByteArrayInputStream;
import java.util.Collections;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

import org.idoox.wasp.Context;
import org.idoox.wasp.ProtocolRepository;
import org.idoox.xmlrpc.Constants;
import org.ixretia.wasp.soap.WaspMessageFactory;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * SOAP 1.2 messages, written and read, with their faults.
 */
public class Soap12Test {
    /**
     * SOAP 1.2 envelope namespace; header attributes and fault Text are looked up under it.
     */
    private static final String NS = "http://www.w3.org/2003/05/soap-envelope";
    /**
     * Application subcode, used both as a subcode and as a code that is not a SOAP 1.2 value.
     */
    private static final QName BUSY = new QName("urn:app", "Busy");

    @Test
    public void writeAndReadWithFault() throws Exception {
        // The repository is looked up in the Context by its interface name, and "soap12" selects
        // the SOAP 1.2 message factory.
        ProtocolRepository repository = (ProtocolRepository) Context.getInstance("org.idoox.wasp.ProtocolRepository");
        WaspMessageFactory factory = repository.createMessageFactory("soap12");
        SOAPMessage message = factory.createMessage();
        SOAPEnvelope env = message.getSOAPPart().getEnvelope();
        SOAPHeaderElement header = env.getHeader().addHeaderElement(env.createName("h", "x", "urn:x"));
        // Set through the SAAJ 1.1-style API; the written XML must show mustUnderstand="true" and
        // a role attribute in the SOAP 1.2 namespace.
        header.setMustUnderstand(true);
        header.setActor("urn:role");

        Message12Impl view = new Message12Impl(factory, (InitializableWaspSoapMessageImpl) message);
        Fault12Impl fault = (Fault12Impl) view.createFault();
        // The subcode is added before any code is set and survives each setFaultCode below.
        fault.addFaultSubcode(BUSY);
        assertEquals(Collections.singletonList(BUSY), fault.getFaultSubcodes());
        // Client maps to Sender and Server maps to Receiver. A SOAP 1.2 code such as
        // DataEncodingUnknown is kept as is. BUSY, which is not a SOAP 1.2 code, becomes Receiver
        // without adding itself to the subcodes a second time.
        fault.setFaultCode(Constants.CLIENT_FAULT_CODE);
        assertEquals(Constants.SENDER_FAULT_CODE_12, fault.getFaultCode());
        fault.setFaultCode(Constants.SERVER_FAULT_CODE);
        assertEquals(Constants.RECEIVER_FAULT_CODE_12, fault.getFaultCode());
        fault.setFaultCode(Constants.DATA_ENCODING_UNKNOWN_FAULT_CODE_12);
        assertEquals(Constants.DATA_ENCODING_UNKNOWN_FAULT_CODE_12, fault.getFaultCode());
        fault.setFaultCode(BUSY);
        assertEquals(Constants.RECEIVER_FAULT_CODE_12, fault.getFaultCode());
        assertEquals(Collections.singletonList(BUSY), fault.getFaultSubcodes());
        fault.setFaultString("busy");
        fault.setFaultNode("urn:node");
        assertEquals("urn:node", fault.getFaultNode());

        byte[] xml = write(message);
        Element root = parse(xml).getDocumentElement();
        assertEquals(NS, root.getNamespaceURI());
        Element h = (Element) root.getElementsByTagNameNS("urn:x", "h").item(0);
        assertEquals("true", h.getAttributeNS(NS, "mustUnderstand"));
        assertEquals("urn:role", h.getAttributeNS(NS, "role"));
        // The fault string is written as the text of the SOAP 1.2 Text element.
        assertEquals("busy", root.getElementsByTagNameNS(NS, "Text").item(0).getTextContent());

        // application/soap+xml is the SOAP 1.2 media type the factory reads.
        SOAPMessage read = factory.createMessage(contentType("application/soap+xml; charset=UTF-8"),
                new ByteArrayInputStream(xml));
        Message12Impl readView = new Message12Impl((SOAPPartImpl) read.getSOAPPart());
        // Code, subcodes and node are read back from the parsed XML, not from the message built
        // above.
        Fault12Impl readFault = (Fault12Impl) readView.getFault();
        assertEquals(Constants.RECEIVER_FAULT_CODE_12, readFault.getFaultCode());
        assertEquals(Collections.singletonList(BUSY), readFault.getFaultSubcodes());
        assertEquals("urn:node", readFault.getFaultNode());
        SOAPHeaderElement readHeader = (SOAPHeaderElement) read.getSOAPPart().getEnvelope().getHeader()
                .getChildElements().next();
        // The role attribute read back is reported through getActor.
        assertEquals(true, readHeader.getMustUnderstand());
        assertEquals("urn:role", readHeader.getActor());

        // Attribute names come back in the SOAP 1.2 namespace.
        assertEquals(new QName(NS, "role"), readView.getAttrQNameRole());
        assertEquals(new QName(NS, "mustUnderstand"), readView.getAttrQNameMustUnderstand());
        assertEquals(new QName(NS, "encodingStyle"), readView.getAttrQNameEncodingStyle());
    }
}
