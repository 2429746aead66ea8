/*
 * Builds a DOM element tree, owned by a given Document, from the events of a Tokenizer.
 * getDOMRepresentation walks the events in order. When a start tag is read it creates an element,
 * adds namespace declarations and attributes, and descends into it. At an end tag it climbs back
 * to the parent, and for content it appends a text node. It stops at the root's end tag or at
 * state 1. The private helpers build qualified names, turn empty URIs into null and write xmlns
 * attributes.
 */
package org.idoox.xml;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds DOM from a Tokenizer.
 */
public class TokenizerWrapper {
    /**
     * The DOM accepts attributes named xmlns or xmlns:p only in this namespace.
     */
    private static final String XMLNS_NS = "http://www.w3.org/2000/xmlns/";

    /**
     * Only static methods, so no instances are made.
     */
    private TokenizerWrapper() {
    }

    /**
     * Returns the element the tokenizer stands on (skipping state 0 first), with its subtree,
     * as an element owned by doc. The root gets every binding in scope declared on it, the other
     * elements their own declarations. The tokenizer is left on the element's end tag.
     */
    public static Element getDOMRepresentation(Tokenizer t, Document doc) throws TokenizerException {
        try {
            byte state = t.currentState();
            // Events in state 0 come before the first element and are skipped until another state
            // appears.
            while (state == 0) {
                state = t.next();
            }
            if (state != 2) {
                throw new TokenizerException("No start element");
            }
            Token token = new Token();
            // One holder is reused for every child element; its used count is reset before each
            // fill.
            DeclaredPrefixesStack dps = new DeclaredPrefixesStack();
            Element root = null;
            Node current = null;
            while (true) {
                if (state == 2) {
                    t.readToken(token);
                    Element e = doc.createElementNS(nullIfEmpty(token.uri),
                            qName(token.prefix, token.localName, token.uri));
                    // The root gets every binding in scope, so a subtree cut from its document
                    // still resolves its prefixes. Deeper elements need only their own
                    // declarations, because they inherit from their ancestors in the tree.
                    if (root == null) {
                        root = e;
                        Iterator i = t.getCurrentPrefixMap().entrySet().iterator();
                        while (i.hasNext()) {
                            Map.Entry entry = (Map.Entry) i.next();
                            declare(e, (String) entry.getKey(), (String) entry.getValue());
                        }
                    } else {
                        // Without this reset, the previous element's prefixes would be declared
                        // again on this element.
                        dps.used = 0;
                        t.pushNewlyDeclaredPrefixes(dps);
                        for (int i = 0; i < dps.used; i++) {
                            declare(e, dps.prefixes[i], dps.prefixValues[i]);
                        }
                        current.appendChild(e);
                    }
                    for (int i = 0; i < token.getAttributeCount(); i++) {
                        Attribute a = token.getAttribute(i);
                        e.setAttributeNS(nullIfEmpty(a.uri), qName(a.prefix, a.localName, a.uri), a.value);
                    }
                    // The new element becomes the parent for the events that follow, until its end
                    // tag moves back up.
                    current = e;
                } else if (state == 3) {
                    // Closing the root ends the walk and leaves the tokenizer on the root's end
                    // tag.
                    if (current == root) {
                        return root;
                    }
                    current = current.getParentNode();
                } else if (state == 4) {
                    current.appendChild(doc.createTextNode(t.readContent()));
                } else if (state == 1) {
                    // Stopping on state 1 returns whatever part of the tree has been built so far.
                    return root;
                }
                state = t.next();
            }
        } catch (IOException e) {
            // Read failures come back as TokenizerException with the IOException kept as cause.
            throw new TokenizerException("Cannot read XML: " + e, e);
        }
    }

    /**
     * A null URI counts as empty. An empty prefix writes xmlns, and xmlns="" undeclares the
     * default namespace. A named prefix with an empty URI is skipped because prefixes cannot be
     * undeclared, and the xml prefix is never written.
     */
    private static void declare(Element e, String prefix, String uri) {
        if (uri == null) {
            uri = "";
        }
        if (prefix == null || prefix.length() == 0) {
            e.setAttributeNS(XMLNS_NS, "xmlns", uri);
        } else if (uri.length() > 0 && !"xml".equals(prefix)) {
            e.setAttributeNS(XMLNS_NS, "xmlns:" + prefix, uri);
        }
    }

    /**
     * The prefix is kept only when both prefix and URI are non-empty. For example, p, op and urn:p
     * give p:op, while p, op and an empty URI give op.
     */
    private static String qName(String prefix, String localName, String uri) {
        if (prefix == null || prefix.length() == 0 || uri == null || uri.length() == 0) {
            return localName;
        }
        return prefix + ":" + localName;
    }

    /**
     * createElementNS and setAttributeNS take null, not an empty string, for no namespace.
     */
    private static String nullIfEmpty(String s) {
        return s == null || s.length() == 0 ? null : s;
    }
}
