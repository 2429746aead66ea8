package org.ixretia.wasp.soap;

import java.io.IOException;
import java.util.Iterator;

import org.idoox.xml.Tokenizer;

/**
 * An incoming message: its MIME headers, its XML part and the parts beside it.
 */
public interface MessageSource extends MimeHeadersSource {
    /** @return the multipart type when the message has parts beside the XML part, else null */
    String getAttachmentType();

    /** @return the protocol name of the message, as messages report it from getXMLProtocol() */
    String getXMLProtocol();

    /**
     * The part holding the envelope. In multipart input it need not come first: start="<root>"
     * picks the second part when its Content-ID is <root>.
     */
    MessagePart getXMLPart() throws IOException;

    /**
     * Tokens of the XML part, as getXMLPart gives it.
     */
    Tokenizer getXMLPartTokenizer() throws IOException;

    /** @return the parts (MessagePartImpl, the XML part among them), read as they are asked for */
    Iterator getParts() throws IOException;

    void release();

    void setAutoClose(boolean close, AutoCloseListener listener);

    /** Reads what is left of the input, so that the source no longer needs it. */
    void cache();
}
