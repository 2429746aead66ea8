/*
 * Wraps an incoming message's MIME headers and stream and hands out its parts lazily. The headers
 * are copied once into an insertion-ordered map that keeps the first value of each name and is
 * looked up without regard to case. For a multipart/related message, count() parses the stream
 * into a MimeMultipart the first time it is needed. findRoot records the root index, and once
 * getXMLPart has run, partAt returns the cached XML part for that index, so getXMLPart and
 * getParts hand out the same object. release drops the stream and the parsed state, closing the
 * stream only when auto close was requested.
 */
package com.ixretia.wasp.soap;

import com.idoox.xml.StaxTokenizer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.mail.MessagingException;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;

import org.idoox.xml.TokenizerException;
import org.idoox.xml.Tokenizer;
import org.ixretia.wasp.soap.AutoCloseListener;
import org.ixretia.wasp.soap.MessagePart;
import org.ixretia.wasp.soap.MessageSource;

/**
 * A message read from MIME headers and a stream. With one part the whole stream is the XML part;
 * a multipart/related message has its root part (the start parameter, else the first part) as
 * the XML part and the others beside it.
 */
public class MessageSourceImpl implements MessageSource {
    private static final String MULTIPART_RELATED = "multipart/related";

    private final Map headers = new LinkedHashMap();
    private final String xmlProtocol;
    private InputStream in;
    private MimeMultipart multipart;
    private MessagePartImpl xmlPart;
    private int root;
    private boolean autoClose;

    /**
     * @param xmlProtocol the protocol of the factory that reads the message
     */
    public MessageSourceImpl(MimeHeaders mimeHeaders, InputStream in, String xmlProtocol) {
        // A repeated header name keeps its first value and first spelling. For example,
        // Content-Type followed by content-type stores only the Content-Type entry, because
        // getMimeHeader compares names case-insensitively.
        for (Iterator i = mimeHeaders.getAllHeaders(); i.hasNext();) {
            MimeHeader header = (MimeHeader) i.next();
            if (getMimeHeader(header.getName()) == null) {
                headers.put(header.getName(), header.getValue());
            }
        }
        this.in = in;
        this.xmlProtocol = xmlProtocol;
    }

    public Collection getHeaderNames() {
        return headers.keySet();
    }

    public String getMimeHeader(String name) {
        return MessagePartImpl.getHeader(headers, name);
    }

    public String getAttachmentType() {
        String contentType = getMimeHeader(CONTENT_TYPE_HEADER_LC);
        // The value is lowercased first, so "Multipart/Related; boundary=b" still counts. Any
        // other type, or no Content-Type header at all, makes the message single-part.
        if (contentType != null && contentType.toLowerCase().startsWith(MULTIPART_RELATED)) {
            return MULTIPART_RELATED;
        }
        return null;
    }

    public String getXMLProtocol() {
        return xmlProtocol;
    }

    public MessagePart getXMLPart() throws IOException {
        // The XML part is built once and cached. For a single-part message it wraps the raw stream
        // together with the message's own headers, so its content type is the message's.
        if (xmlPart == null) {
            if (getAttachmentType() == null) {
                xmlPart = new MessagePartImpl(headers, in);
            } else {
                // findRoot must run before partAt so that root is set. Because xmlPart is still
                // null at this point, partAt builds a new part and flags it as the XML part.
                xmlPart = partAt(findRoot());
            }
        }
        return xmlPart;
    }

    /**
     * Each call makes a new tokenizer over getInputStream. In the single-part case that is the
     * same raw stream every time, so a second tokenizer continues from wherever the first one
     * stopped.
     */
    public Tokenizer getXMLPartTokenizer() throws IOException {
        try {
            return new StaxTokenizer(getXMLPart().getInputStream());
        } catch (TokenizerException e) {
            throw new IOException(e);
        }
    }

    public Iterator getParts() throws IOException {
        if (getAttachmentType() == null) {
            return Collections.emptyIterator();
        }
        // The count is fixed when the iterator is created, and calling count() here also parses
        // the multipart body if that has not happened yet.
        final int count = count();
        return new Iterator() {
            private int index;

            public boolean hasNext() {
                return index < count;
            }

            public Object next() {
                if (index >= count) {
                    throw new NoSuchElementException();
                }
                try {
                    // Iterator.next cannot throw a checked IOException, so a failure to read a
                    // part is wrapped in an unchecked exception.
                    return partAt(index++);
                } catch (IOException e) {
                    throw new org.idoox.util.RuntimeWrappedException(e);
                }
            }
        };
    }

    /**
     * Clears the stream, the parsed multipart and the cached XML part, so all parts must be read
     * before this call. A failed close is ignored because the content has already been consumed.
     */
    public void release() {
        if (autoClose && in != null) {
            try {
                in.close();
            } catch (IOException e) {
                // the message is read already
            }
        }
        in = null;
        multipart = null;
        xmlPart = null;
    }

    public void setAutoClose(boolean close, AutoCloseListener listener) {
        autoClose = close;
    }

    /**
     * A multipart message is read whole when it is parsed; one part is read by its tokenizer.
     */
    public void cache() {
        // count() parses the multipart body and so buffers the whole stream in memory. A
        // single-part stream is left untouched and is read later by its tokenizer.
        if (getAttachmentType() != null) {
            try {
                count();
            } catch (IOException e) {
                throw new org.idoox.util.RuntimeWrappedException(e);
            }
        }
    }

    private int count() throws IOException {
        try {
            if (multipart == null) {
                // ByteArrayDataSource reads the entire stream into memory. The Content-Type
                // header, with its boundary parameter, tells MimeMultipart where to split the
                // parts.
                multipart = new MimeMultipart(new ByteArrayDataSource(in, getMimeHeader(CONTENT_TYPE_HEADER_LC)));
            }
            return multipart.getCount();
        } catch (MessagingException e) {
            throw new IOException(e);
        }
    }

    private int findRoot() throws IOException {
        try {
            // The start parameter names the root part by its Content-ID. For example,
            // start="<root>" matches the part whose Content-ID trims to "<root>". With no start
            // parameter the loop does not run and part 0 becomes the root.
            String start = new ContentType(getMimeHeader(CONTENT_TYPE_HEADER_LC)).getParameter("start");
            for (int i = 0; start != null && i < count(); i++) {
                String[] id = multipart.getBodyPart(i).getHeader("Content-ID");
                // Only the first Content-ID value of a part is compared, after trimming both
                // sides, and the comparison is case-sensitive.
                if (id != null && id[0].trim().equals(start.trim())) {
                    root = i;
                    return i;
                }
            }
            // No part matched the start parameter, or there was none, so the first part is the
            // root.
            root = 0;
            return 0;
        } catch (MessagingException e) {
            throw new IOException(e);
        }
    }

    private MessagePartImpl partAt(int index) throws IOException {
        try {
            // Makes sure the multipart body is parsed before getBodyPart is called on it.
            count();
            // Returns the cached XML part so the root is not wrapped a second time. Before
            // getXMLPart has run, root is still 0, and part 0 is flagged as the XML part.
            if (xmlPart != null && index == root) {
                return xmlPart;
            }
            return new MessagePartImpl(multipart.getBodyPart(index), index == root);
        } catch (MessagingException e) {
            throw new IOException(e);
        }
    }
}
