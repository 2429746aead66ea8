package org.idoox.xml;

import java.io.IOException;
import java.util.Map;

import javax.xml.namespace.QName;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Pull reader over XML. The states returned by next() and currentState() are:
 * 0 nothing to report (start of document, comment, processing instruction; skip it with next()),
 * 1 end of document, 2 start element, 3 end element, 4 character content.
 */
public interface Tokenizer {

    /**
     * Moves to the next event and returns its state.
     */
    byte next() throws TokenizerException, IOException;

    /**
     * Returns the state of the current event without moving.
     */
    byte currentState();

    /**
     * Applies to the element at the current position, in state 2 or 3.
     */
    String getLocalName() throws TokenizerException;

    /**
     * The URI of the element at the current position, in state 2 or 3.
     */
    String getNamespace() throws TokenizerException;

    /**
     * Returns the URI bound to the prefix at the current position; null or "" is the default namespace.
     */
    String getNamespaceForPrefix(String prefix);

    /**
     * Parses "prefix:local", "local" or "{uri}local" with the bindings in scope; null or "" gives null.
     */
    QName parseQName(String qName);

    /**
     * Returns the text of the current character content (state 4).
     */
    String readContent() throws TokenizerException;

    /**
     * Fills the token with the current start element (state 2, with attributes) or end element (state 3).
     */
    void readToken(Token token) throws TokenizerException, IOException;

    /**
     * True when the current character content is all XML whitespace.
     */
    boolean whitespaceContent() throws TokenizerException;

    /**
     * Prefix to URI map of the bindings in scope at the current position.
     */
    Map getCurrentPrefixMap();

    /**
     * On a start element, appends the namespace declarations of that element after prefixes.used,
     * advances used and returns their count.
     */
    int pushNewlyDeclaredPrefixes(DeclaredPrefixesStack prefixes);

    /**
     * Returns the current element with its subtree as a DOM element owned by doc.
     */
    Element getDOMRepresentation(Document doc) throws TokenizerException;
}
