/*
 * Checks that messages from the httpget factory write their body children as a URL instead of XML.
 * message fills the body with a=1 and b="x y". When a location is given, it also sets the
 * operation location and encoding attributes. url writes the message and reads the bytes as UTF-8.
 * The tests cover query encoding, path replacement and the messages the writer refuses.
 */
package com.ixretia.saaj.get;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;

import org.idoox.wasp.Context;
import org.idoox.wasp.ProtocolRepository;
import org.ixretia.wasp.soap.WaspInternalSOAPMessage;
import org.junit.Test;

/**
 * HTTP GET messages write their body parts as a URL.
 */
public class GetBindingTest {

    private static WaspSOAPMessageImpl message(String location, QName encoding) throws Exception {
        // The repository is looked up by name through Context and supplies the factory for
        // httpget.
        ProtocolRepository repository = (ProtocolRepository) Context.getInstance("org.idoox.wasp.ProtocolRepository");
        WaspSOAPMessageImpl message = (WaspSOAPMessageImpl) repository.createMessageFactory("httpget").createMessage();
        SOAPBody body = message.getSOAPPart().getEnvelope().getBody();
        body.addChildElement("a").addTextNode("1");
        body.addChildElement("b").addTextNode("x y");
        // A null location leaves both attributes unset, for the case of a message without an
        // operation location.
        if (location != null) {
            message.getAttributes().put("get.operationLocation", location);
            message.getAttributes().put("get.operationEncoding", encoding);
        }
        return message;
    }

    private static String url(WaspSOAPMessageImpl message) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        message.writeTo(out);
        return out.toString("UTF-8");
    }

    /**
     * Only SOAPException counts as a refusal; any other exception escapes and fails the test.
     */
    private static void assertRefused(WaspSOAPMessageImpl message) throws Exception {
        try {
            url(message);
            fail();
        } catch (SOAPException expected) {
        }
    }

    @Test
    public void bodyPartsAsUrl() throws Exception {
        // With URL_ENCODED, the pairs go after ? joined by &, and the space becomes +, so a=1 and
        // b="x y" give /op?a=1&b=x+y. With URL_REPLACEMENT, each (name) in the path is replaced,
        // so /op/(a)/(b) gives /op/1/x+y.
        assertEquals("/op?a=1&b=x+y", url(message("/op", WaspInternalSOAPMessage.URL_ENCODED)));
        assertEquals("/op/1/x+y", url(message("/op/(a)/(b)", WaspInternalSOAPMessage.URL_REPLACEMENT)));
        assertNull(message(null, null).getSOAPAction());
    }

    @Test
    public void refusedMessages() throws Exception {
        // No body child is named c, so (c) cannot be replaced.
        assertRefused(message("/op/(c)", WaspInternalSOAPMessage.URL_REPLACEMENT));

        // An element with a child element has no single value to put in the URL.
        WaspSOAPMessageImpl complex = message("/op", WaspInternalSOAPMessage.URL_ENCODED);
        ((javax.xml.soap.SOAPElement) complex.getSOAPPart().getEnvelope().getBody().getChildElements().next())
                .addChildElement("inner");
        assertRefused(complex);

        // A message with an attachment has no URL form either.
        WaspSOAPMessageImpl attached = message("/op", WaspInternalSOAPMessage.URL_ENCODED);
        attached.addAttachmentPart(attached.createAttachmentPart());
        assertRefused(attached);

        // A missing location fails with RemoteException rather than SOAPException.
        try {
            url(message(null, null));
            fail();
        } catch (RemoteException expected) {
        }
    }
}
