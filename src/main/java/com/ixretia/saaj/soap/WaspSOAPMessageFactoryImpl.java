package com.ixretia.saaj.soap;

import com.ixretia.wasp.soap.MessageSourceImpl;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.ixretia.wasp.soap.MessageSource;
import org.ixretia.wasp.soap.WaspMessageFactory;
import org.ixretia.wasp.soap.WaspSOAPMessage;

/**
 * The SOAP 1.1 message factory. Its messages come from a pool and know their factory.
 */
public class WaspSOAPMessageFactoryImpl extends WaspMessageFactory {
    /**
     * One pool, filled with 40 messages, is shared by every instance of this factory. Subclasses
     * draw from their own pool through newMessage.
     */
    private static SAAJPool pool = new SAAJPool();

    static {
        pool.init(InitializableWaspSoapMessageImpl::new, 40);
    }

    public SOAPMessage createMessage() throws SOAPException {
        // A blank message; no source is read.
        return getMessage();
    }

    /**
     * The message source reports the protocol of this factory's messages, so the content type is
     * checked against it.
     */
    public SOAPMessage createMessage(MimeHeaders headers, InputStream in) throws IOException, SOAPException {
        InitializableWaspSoapMessageImpl message = getMessage();
        // The message already has its factory set by getMessage when init reads the source.
        message.init(new MessageSourceImpl(headers, in, message.getXMLProtocol()));
        return message;
    }

    public WaspSOAPMessage createMessage(MessageSource source) throws SOAPException, IOException {
        InitializableWaspSoapMessageImpl message = getMessage();
        message.init(source);
        return message;
    }

    public String getTransportMethod() {
        return "POST";
    }

    /**
     * @return a message from the pool of this factory's protocol
     */
    protected InitializableWaspSoapMessageImpl newMessage() {
        return (InitializableWaspSoapMessageImpl) pool.getObject();
    }

    private InitializableWaspSoapMessageImpl getMessage() {
        InitializableWaspSoapMessageImpl message = newMessage();
        // Set on every handout, because the pool is shared and a message may last have served
        // another factory instance.
        message.setMessageFactory(this);
        return message;
    }
}
