package com.ixretia.saaj.soap;

import com.idoox.util.Pool;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import javax.activation.DataHandler;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;

import org.idoox.transport.OutputMessage;
import org.ixretia.wasp.soap.AttachmentPartInternal;
import org.ixretia.wasp.soap.MessagePart;

/**
 * Attachment backed by a MessagePart. Instances are pooled, so release() must reset every field
 * before the object is handed out again.
 */
public class AttachmentPartImpl extends AttachmentPart implements PoolableObject, AttachmentPartInternal {
    
    private MimeHeadersImpl mimeHeaders = new MimeHeadersImpl();
    private DataHandler handler;
    private Pool pool;
    private MessagePart part;
    
    /**
     * Headers and content both come from the part. The DataHandler reads the attachment's data
     * through it.
     */
    public void init(MessagePart part)
    {
        mimeHeaders.init(part);
        this.part = part;
        handler = new DataHandler(part);
    }

    /**
     * Not supported.
     *
     * @throws UnsupportedOperationException always
     */
    public int getSize() throws SOAPException {
        // Always throws, even when content is set.
        throw new UnsupportedOperationException("This feature is not yet suported");
    }

    /**
     * Clears out the content of this  AttachmentPart  object. The MIME
     * header portion is left untouched.
     */
    public void clearContent() {
        // After this, getContent and getDataHandler throw SOAPException. The Content-Type header
        // stays as it was.
        handler = null;
    }

    /**
     * Gets this  AttachmentPart  object's content.
     *
     * @return a Java object with the content of this
     * <code>AttachmentPart</code> object
     * @throws SOAPException if there is a data transformation error
     */
    public Object getContent() throws SOAPException {
        try {
            return getDataHandler().getContent();
        } catch (IOException ex) {
            throw new SOAPException(ex);
        } catch (SOAPException ex) {
            throw ex;
        }
    }

    /**
     * Sets the content of this attachment part to that of the given
     * <code>Object</code> and sets the value of the <code>Content-Type</code> header
     * to the given type. The type of the <code>Object</code> should correspond to the
     * value given for the <code>Content-Type</code>. This depends on the particular
     * set of <code>DataContentHandler</code> objects being used.
     *
     * @param object the Java object that makes up the content for this
     * attachment part
     * @param contentType the MIME string that specifies the type of the content
     */
    public void setContent(Object object, String contentType) {
        setDataHandler(new DataHandler(object, contentType));
        // A null type leaves any existing Content-Type header in place.
        if (contentType != null) {
            setMimeHeader("Content-Type", contentType);
        }
    }

    /**
     * Gets the <code>DataHandler</code> object for this <code>AttachmentPart</code>
     * object.
     *
     * @return the <code>DataHadler</code> object associated with this
     * <code>AttachmentPart</code> object
     * @throws SOAPException if no data handler is associated with this attachment
     */
    public DataHandler getDataHandler() throws SOAPException {
        if (handler == null) {
            throw new SOAPException("No data handler associated with this attachment");
        } else
            return handler;
    }

    /**
     * Sets the given <code>DataHandler</code> object as the data handler for this
     * <code>AttachmentPart</code> object. Typically, on an incoming message
     * the data handler is automatically set. When
     * a message is being created and populated with content, the
     * <code>setDataHandler</code> method can be used to get data from
     * different data sources into the message.
     *
     * @param dataHandler the <code>DataHandler</code> object to be set
     */
    public void setDataHandler(DataHandler dataHandler) {
        // Null is rejected here; clearContent is the way to drop content.
        if (dataHandler == null)
            throw new IllegalArgumentException(
                    "Null dataHandler argument to setDataHandler");
        handler = dataHandler;
        
        // The handler's content type overrides the Content-Type header. A null type leaves the
        // header as it was.
        if (dataHandler.getContentType() != null) {
            setMimeHeader("Content-Type", dataHandler.getContentType());
        }
    }

    /**
     * Removes all MIME headers that match the given name.
     *
     * @param header the string name of the MIME header/s to be removed
     */
    public void removeMimeHeader(String header) {
        mimeHeaders.removeHeader(header);
    }

    /**
     * Removes all the MIME header entries.
     */
    public void removeAllMimeHeaders() {
        mimeHeaders.removeAllHeaders();
    }

    /**
     * Gets all the values of the header identified by the given
     * <code>String</code>.
     *
     * @param name the name of the header; example: "Content-Type"
     * @return a <code>String</code> array giving all the values for the
     * specified header
     */
    public String[] getMimeHeader(String name) {
        return mimeHeaders.getHeader(name);
    }

    /**
     * Changes the first header entry that matches the given header name so that its
     * value is the given value, adding a new header with the given name and value if
     * no existing header is a match. If there is a match, this method clears all the
     * existing values and sets the single value to "value".
     *
     * @param name the name of the header for which to search
     * @param value the value to set for the header whose name matches the given
     * name. example: "text/plain"
     */
    public void setMimeHeader(String name, String value) {
        mimeHeaders.setHeader(name, value);
    }

    /**
     * Adds a MIME header with the specified name and value to this <code>AttachmentPart</code>
     * object. Note that RFC822 headers can contain only ASCII characters.
     *
     * @param name a <code>String</code> with the name of the header to be added
     * @param value a <code>String</code> with the value of the header to be added
     */
    public void addMimeHeader(String name, String value) {
        mimeHeaders.addHeader(name, value);
    }

    /**
     * Retrieves all the headers for this <code>AttachmentPart</code> object
     * as an iterator over the <code>MimeHeader</code> objects.
     *
     * @return an <code>Iterator</code> object with all the Mime headers
     * for this <code>AttachmentPart</code> object
     */
    public Iterator getAllMimeHeaders() {
        return mimeHeaders.getAllHeaders();
    }

    /**
     * Retrieves matching headers for this object as an iterator over the nodes.
     *
     * @return an <code>Iterator</code> object with the matching Mime headers for this
     * <code>AttachmentPart</code> object
     */
    public Iterator getMatchingMimeHeaders(String[] names) {
        return mimeHeaders.getMatchingHeaders(names);
    }

    /**
     * Retrieves non matching headers for this object as an iterator over the nodes.
     *
     * @return an <code>Iterator</code> object with the non matching Mime headers for this
     * <code>AttachmentPart</code> object
     */
    public Iterator getNonMatchingMimeHeaders(String[] names) {
        return mimeHeaders.getNonMatchingHeaders(names);
    }

    public void setPool(Pool pool) {
        this.pool = pool;
    }

    /**
     * Everything is cleared before the object goes back to the pool, so the next user starts
     * empty. The caller must not touch the object afterwards.
     */
    public void release() {
        mimeHeaders.removeAllHeaders();
        handler = null;
        part = null;
        if (pool != null)
            pool.release(this);
    }

    /**
     * True only if every header in hdrs has at least one stored value for its name that is equal
     * ignoring case. For example, "TEXT/plain" matches a stored "text/plain". An empty hdrs gives
     * true.
     */
    public boolean hasAllHeaders(MimeHeaders hdrs) {
        for (Iterator i = hdrs.getAllHeaders(); i.hasNext();) {
            MimeHeader hdr = (MimeHeader) i.next();
            String[] values = mimeHeaders.getHeader(hdr.getName());
            boolean found = false;

            if (values != null) {
                for (int j = 0; j < values.length; j++) {
                    if (hdr.getValue().equalsIgnoreCase(values[j])) {
                        found = true;
                        break;
                    }
                }
            }

            if (!found) {
                return false;
            }
        }

        return true;
    }

    public MessagePart getMessagePart() {
        return part;
    }

    /**
     * Writes the MIME headers and the content of this attachment to the given
     * output message. The content has to be set by setDataHandler/setContent,
     * otherwise a <code>SOAPException</code> is thrown after the headers.
     *
     * @param om the output message to write to
     * @param buffer buffer used for copying the content
     * @throws SOAPException if the attachment has no content
     * @throws IOException if the content cannot be read or written
     */
    public void writeTo(OutputMessage om, byte[] buffer) throws SOAPException, IOException {
        // Headers are written before the content is looked up. A missing content therefore throws
        // after the headers are already in the output.
        mimeHeaders.writeTo(om, true);

        InputStream inputStream;
        Object input = getContent();
        // Stream content is copied directly. Anything else is read through the DataHandler's
        // stream.
        if (input instanceof InputStream) {
            inputStream = (InputStream) input;
        } else {
            inputStream = getDataHandler().getInputStream();
        }
        // Requires om to also be an OutputStream; otherwise this cast throws ClassCastException.
        try {
            for (int count = inputStream.read(buffer); count != -1; count = inputStream.read(buffer)) {
                ((OutputStream) om).write(buffer, 0, count);
            }
        } finally {
            inputStream.close();
        }
    }
}
