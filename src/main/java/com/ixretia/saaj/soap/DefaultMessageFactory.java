package com.ixretia.saaj.soap;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.idoox.util.RuntimeWrappedException;
import org.idoox.wasp.Context;
import org.idoox.wasp.ProtocolRepository;
import org.ixretia.wasp.soap.MessageSource;
import org.ixretia.wasp.soap.WaspMessageFactory;
import org.ixretia.wasp.soap.WaspSOAPMessage;

/**
 * This is the factory that will be used to construct message factories.
 * <p/>
 * Constructor obtains the msgFactory from the <code>ProtocolRepository</code>
 * and all calls are delegated to it.
 */
public class DefaultMessageFactory  extends org.ixretia.wasp.soap.WaspMessageFactory {

    /**
     * All calls go to this factory, which is obtained from the ProtocolRepository once per
     * instance.
     */
    private WaspMessageFactory msgFactory;

    public DefaultMessageFactory()
            throws RuntimeWrappedException {

        // The Context must have a ProtocolRepository registered under this name.
        ProtocolRepository repository =
                (ProtocolRepository) Context.getInstance("org.idoox.wasp.ProtocolRepository");

        try {
            // The repository is asked for a factory with a null argument.
            msgFactory = repository.createMessageFactory(null);
        }
        catch (javax.xml.soap.SOAPException e) {
            // Wrapped unchecked, so the constructor does not declare SOAPException. A failure here
            // means the factory is not created.
            throw new RuntimeWrappedException(e);
        }
    }


    /**
     * Creates a new native <code>SOAPMessage</code> object with the default
     * <code>SOAPPart</code>, <code>SOAPEnvelope</code>, <code>SOAPBody</code>,
     * and <code>SOAPHeader</code> objects.
     * Profile-specific message factories can choose to prepopulate the
     * <code>SOAPMessage</code> object with profile-specific headers.
     * @return a new <code>SOAPMessage</code> object
     * @throws SOAPException if a SOAP error occurs
     */
    public SOAPMessage createMessage() throws SOAPException {
        return msgFactory.createMessage();
    }


    /**
     * Internalizes the contents of the given <code>InputStream</code> object into a new
     * <code>SOAPMessage</code> object and returns the <code>SOAPMessage</code>
     * object.
     *
     * @param headers the transport-specific headers passed to the message in a
     * transport-independent fashion for creation of the message
     * @param in the <code>InputStream</code> object that contains the data for a
     * message
     * @return a new <code>SOAPMessage</code> object containing the data from
     * the given <code>InputStream</code> object
     * @throws IOException if there is a problem in reading data from the input stream
     * @throws SOAPException may be thrown if the message is invalid
     */
    public SOAPMessage createMessage(MimeHeaders headers, InputStream in)
            throws IOException, SOAPException {

        return msgFactory.createMessage(headers, in);
    }


    /**
     * Method thee create SOAP messages form <code>MessageSource</code>.
     */
    public WaspSOAPMessage createMessage(MessageSource source)
            throws SOAPException, IOException {
        return msgFactory.createMessage(source);
    }


    public String getTransportMethod() {
        return msgFactory.getTransportMethod();
    }
}
