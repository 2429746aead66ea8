package com.ixretia.saaj.soap.bc;

import com.idoox.Namespaces;
import com.ixretia.saaj.soap.InitializableWaspSoapMessageImpl;
import com.ixretia.saaj.soap.SOAPPartImpl;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;

import org.idoox.transport.Connection;
import org.idoox.util.RuntimeWrappedException;
import org.idoox.xmlrpc.MessageProcessingException;
import org.ixretia.wasp.soap.WaspMessageFactory;

/**
 * The message view over the SOAP part of a SOAP 1.1 message. The messages come from the factory,
 * the incoming one from the connection's input, and send writes to the connection's output. The
 * message and this view refer to each other. A view made over a bare SOAP part has no factory,
 * connection or message, so init and send cannot be used on it.
 */
public class MessageImpl extends AbstractMessageImpl {

    /**
     * Attribute names in the SOAP 1.1 envelope namespace. XmlRPCUtils compares properties with
     * ACTOR and writes the encoding style property as ENCODING_STYLE.
     */
    public static final QName ENCODING_STYLE_ATTR_QNAME = new QName(Namespaces.SOAP11_ENV_NS, "encodingStyle");

    public static final QName MUST_UNDERSTAND_ATTR_QNAME = new QName(Namespaces.SOAP11_ENV_NS, "mustUnderstand");

    public static final QName ACTOR_ATTR_QNAME = new QName(Namespaces.SOAP11_ENV_NS, "actor");

    private WaspMessageFactory messageFactory;
    private Connection connection;
    private InitializableWaspSoapMessageImpl message;

    /**
     * No message is there until one of the init methods is called.
     */
    public MessageImpl(WaspMessageFactory mf, Connection connection) {
        this.messageFactory = mf;
        this.connection = connection;
    }

    public MessageImpl(WaspMessageFactory mf, InitializableWaspSoapMessageImpl message) {
        this.messageFactory = mf;
        // No connection is set, so send cannot be used on a view made this way.
        setMessage(message);
    }

    public MessageImpl(SOAPPartImpl part) {
        super(part);
    }

    /**
     * Reads the incoming message from the connection.
     */
    public void initInput() throws IOException, MessageProcessingException {
        try {
            // A SOAPException from reading the input surfaces as MessageProcessingException.
            setMessage((InitializableWaspSoapMessageImpl) messageFactory.createMessage(connection.getInputMessage()));
        } catch (SOAPException e) {
            throw new MessageProcessingException(e);
        }
        // Marked as input only once the message has been read; a failed read leaves the flag
        // unchanged.
        setInput(true);
    }

    public void initFault() throws IOException {
        initFault(false);
    }

    /**
     * Starts a new message whose body holds a fault.
     */
    public void initFault(boolean input) throws IOException {
        initOutput(true);
        // Set after initOutput, which marks the message as output, so the flag passed here wins.
        setInput(input);
    }

    public void initOutput() throws IOException {
        initOutput(false);
    }

    /**
     * Starts a new message, with a fault in its body when fault is true.
     */
    public void initOutput(boolean fault) throws IOException {
        try {
            // Each call replaces the current message with a new one from the factory.
            setMessage((InitializableWaspSoapMessageImpl) messageFactory.createMessage());
        } catch (SOAPException e) {
            // This method declares only IOException, so SOAPException goes out wrapped.
            throw new RuntimeWrappedException(e);
        }
        setInput(false);
        if (fault) {
            createFault();
        }
    }

    /**
     * Completes the body and writes the whole message to the connection's output message.
     */
    public void send() throws IOException {
        // Runs before writeTo, so the written message includes whatever completing the body part
        // adds.
        finalizeBodyPart();
        try {
            message.writeTo((OutputStream) connection.getOutputMessage());
        } catch (SOAPException e) {
            throw new RuntimeWrappedException(e);
        }
    }

    public InitializableWaspSoapMessageImpl getMessage() {
        return message;
    }

    private void setMessage(InitializableWaspSoapMessageImpl message) {
        this.message = message;
        // Links both ways: the message refers back to this view, and this view's part becomes the
        // message's SOAP part.
        message.setXmlRpcMessage(this);
        setPart((SOAPPartImpl) message.getSOAPPart());
    }
}
