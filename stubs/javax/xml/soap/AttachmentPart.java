/*
 * Stand-in for the SAAJ 1.1 API (javax.xml.soap), written from this library's callers: the
 * registries serve SAAJ only from 1.2 on, where the node types are DOM nodes.
 */
package javax.xml.soap;

import java.util.Iterator;

import javax.activation.DataHandler;

/**
 * Unlike SAAJ, this stub has no content id, location or type accessors.
 */
public abstract class AttachmentPart {
    public abstract int getSize() throws SOAPException;

    public abstract void clearContent();

    public abstract Object getContent() throws SOAPException;

    public abstract void setContent(Object object, String contentType);

    public abstract DataHandler getDataHandler() throws SOAPException;

    public abstract void setDataHandler(DataHandler dataHandler);

    public abstract void removeMimeHeader(String header);

    public abstract void removeAllMimeHeaders();

    public abstract String[] getMimeHeader(String name);

    public abstract void setMimeHeader(String name, String value);

    public abstract void addMimeHeader(String name, String value);

    public abstract Iterator getAllMimeHeaders();

    public abstract Iterator getMatchingMimeHeaders(String[] names);

    public abstract Iterator getNonMatchingMimeHeaders(String[] names);
}
