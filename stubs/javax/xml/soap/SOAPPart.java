/*
 * Stand-in for the SAAJ 1.1 API (javax.xml.soap), written from this library's callers: the
 * registries serve SAAJ only from 1.2 on, where the node types are DOM nodes.
 */
package javax.xml.soap;

import java.util.Iterator;

import javax.xml.transform.Source;

/**
 * SAAJ also gives this class concrete Content-Id and Content-Location getters and setters built on
 * the MIME header methods; this stub omits them.
 */
public abstract class SOAPPart {
    public abstract SOAPEnvelope getEnvelope() throws SOAPException;

    public abstract void removeMimeHeader(String header);

    public abstract void removeAllMimeHeaders();

    public abstract String[] getMimeHeader(String name);

    public abstract void setMimeHeader(String name, String value);

    public abstract void addMimeHeader(String name, String value);

    public abstract Iterator getAllMimeHeaders();

    public abstract Iterator getMatchingMimeHeaders(String[] names);

    public abstract Iterator getNonMatchingMimeHeaders(String[] names);

    public abstract void setContent(Source source) throws SOAPException;

    public abstract Source getContent() throws SOAPException;
}
