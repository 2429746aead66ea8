package com.idoox.soap;

/**
 * A prepared envelope start tag with the ID of the message header that goes with it, and the
 * prefixes that the tag declares.
 */
public class EnvelopeOutCache {
    /**
     * ID of the message header this start tag was prepared with.
     */
    public String envelopeHeaderID;
    public String envelopeStartTag;
    public String[] prefixes;
    public String[] namespaces;
}
