package org.ixretia.wasp.soap;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * A message with attributes that the runtime sets on it, such as the operation location and
 * encoding of the HTTP GET binding.
 */
public abstract class WaspInternalSOAPMessage extends WaspSOAPMessage {
    /**
     * The WSDL HTTP binding namespace. URL_ENCODED writes the parts as a query, and
     * URL_REPLACEMENT fills "(name)" slots in the location.
     */
    private static final String HTTP_NS = "http://schemas.xmlsoap.org/wsdl/http/";
    public static final QName URL_ENCODED = new QName(HTTP_NS, "urlEncoded");
    public static final QName URL_REPLACEMENT = new QName(HTTP_NS, "urlReplacement");

    /**
     * Plain HashMap: one thread at a time per message.
     */
    private final Map attributes = new HashMap();

    /**
     * @return the live attribute map; it is cleared when the message is released
     */
    public Map getAttributes() {
        return attributes;
    }
}
