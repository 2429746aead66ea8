package com.ixretia.wasp.soap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.Part;

import org.ixretia.wasp.soap.MessagePart;

/**
 * A part of an incoming message: a MIME body part, or the whole stream of a message that has
 * one part.
 */
public class MessagePartImpl implements MessagePart {
    /**
     * Header names keep their case; lookups ignore it.
     */
    private final Map headers;
    private final Part part;
    private final InputStream in;
    private final boolean xmlPart;

    /**
     * The part of a single part message: the message's headers over its stream.
     */
    public MessagePartImpl(Map headers, InputStream in) {
        // The map is held as given, so it is shared with the message source that passes it.
        this.headers = headers;
        this.in = in;
        this.part = null;
        // A single part message is always its XML part.
        this.xmlPart = true;
    }

    public MessagePartImpl(Part part, boolean xmlPart) throws MessagingException {
        this.headers = new LinkedHashMap();
        for (Enumeration e = part.getAllHeaders(); e.hasMoreElements();) {
            Header header = (Header) e.nextElement();
            // Only the first of duplicate headers is kept, whatever their case; "Content-Type" and
            // "content-type" count as one.
            if (getHeader(headers, header.getName()) == null) {
                headers.put(header.getName(), header.getValue());
            }
        }
        this.part = part;
        this.in = null;
        this.xmlPart = xmlPart;
    }

    public boolean isXmlPart() {
        return xmlPart;
    }

    public Collection getHeaderNames() {
        return headers.keySet();
    }

    public String getMimeHeader(String name) {
        return getHeader(headers, name);
    }

    public String getContentType() {
        return getMimeHeader(CONTENT_TYPE_HEADER_LC);
    }

    /**
     * The data of a MIME part, decoded from its transfer encoding; it can be read again.
     */
    public InputStream getInputStream() throws IOException {
        if (part == null) {
            // For a single part message every call returns the same stream object, so reads share
            // its position.
            return in;
        }
        try {
            return part.getInputStream();
        } catch (MessagingException e) {
            // The MessagingException is wrapped so that callers see only IOException.
            throw new IOException(e);
        }
    }

    public OutputStream getOutputStream() throws IOException {
        throw new IOException("A part of an incoming message is read only");
    }

    public String getName() {
        // Null when the part has no Content-ID header.
        return getMimeHeader("content-id");
    }

    /**
     * @return the value of the header whose name is equal to name whatever its case
     */
    static String getHeader(Map headers, String name) {
        // Linear scan; a null name matches nothing, since equalsIgnoreCase(null) is false.
        for (Iterator i = headers.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            if (((String) entry.getKey()).equalsIgnoreCase(name)) {
                return (String) entry.getValue();
            }
        }
        return null;
    }
}
