/*
 * Stand-in for the SAAJ 1.1 API (javax.xml.soap), written from this library's callers: the
 * registries serve SAAJ only from 1.2 on, where the node types are DOM nodes.
 */
package javax.xml.soap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

public abstract class SOAPMessage {
    public abstract String getContentDescription();

    public abstract void setContentDescription(String description);

    public abstract SOAPPart getSOAPPart();

    public abstract void removeAllAttachments();

    public abstract int countAttachments();

    public abstract Iterator getAttachments();

    public abstract Iterator getAttachments(MimeHeaders headers);

    public abstract void addAttachmentPart(AttachmentPart attachmentPart);

    /**
     * Unlike SAAJ, which adds concrete overloads taking a DataHandler, or content and a content
     * type, this stub has only this abstract one.
     */
    public abstract AttachmentPart createAttachmentPart();

    public abstract MimeHeaders getMimeHeaders();

    public abstract void saveChanges() throws SOAPException;

    public abstract boolean saveRequired();

    public abstract void writeTo(OutputStream out) throws SOAPException, IOException;
}
