package org.idoox.xml;

import java.io.IOException;

/**
 * Writer side of the token layer. An element is opened with enter, followed by its namespace
 * declarations (setPrefixForNamespace) and attributes, then its content, and closed with leave.
 */
public interface TokenWriter {

    /**
     * Opens an element; an empty or null uri means no namespace.
     */
    void enter(String uri, String localName) throws IOException;

    /**
     * Declares a binding on the element just entered; prefix "" is the default namespace.
     */
    void setPrefixForNamespace(String prefix, String uri) throws IOException;

    /**
     * Adds an attribute to the element just entered; an empty or null uri means no namespace.
     */
    void writeAttribute(String uri, String localName, String value) throws IOException;

    /**
     * Writes text into the element entered last; by the order above, that element's attributes
     * must come before it.
     */
    void characters(String text) throws IOException;

    /**
     * Closes the element opened last.
     */
    void leave() throws IOException;

    void flush() throws IOException;
}
