package com.idoox.xml;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;

import org.idoox.xml.TokenWriter;

/**
 * Writes namespace-correct XML to a Writer. A start tag is held until the element's first
 * child, text or leave, so that setPrefixForNamespace and writeAttribute may follow enter;
 * the element and attribute prefixes are chosen then, among the bindings in scope, and a
 * binding is declared (with a generated prefix) for a namespace that has none. An element takes
 * a binding declared on itself if there is one, else the default namespace if it is the
 * element's, else the innermost prefix.
 * Everything else goes straight to the Writer, so after leave() the end tag has been written.
 *
 * init(writer, xmlDeclaration, document):
 * xmlDeclaration - write the XML declaration before the first element (only when document is true);
 * document - true: the output is a whole document; text outside the root element is dropped.
 * false: the writer writes content inside an element opened outside it (its start tag written
 * straight to the Writer, its bindings given by addKnownPrefixForNamespace); nothing is written
 * before the writer's first own element, and text at its top level is written.
 */
public class XmlWriter implements TokenWriter {
    private static final String XML_NS = "http://www.w3.org/XML/1998/namespace";
    private static final String XMLNS_NS = "http://www.w3.org/2000/xmlns/";

    private Writer out;
    private boolean document;
    /**
     * Only for whole documents; cleared once the declaration is written.
     */
    private boolean declarationPending;

    // Bindings in scope, innermost last.
    private String[] nsPrefixes = new String[16];
    /**
     * Parallel with nsPrefixes; entries from nsStart[d] on were declared on the element at depth d
     * or deeper.
     */
    private String[] nsUris = new String[16];
    private int nsCount;

    // Open elements: qualified name and index of the element's first binding.
    private String[] names = new String[8];
    private int[] nsStart = new int[8];
    private int depth;

    // Start tag of the element entered last, not written yet.
    private boolean pending;
    private String pendingUri;
    private String pendingLocalName;
    private String[] attUris = new String[8];
    private String[] attLocalNames = new String[8];
    private String[] attValues = new String[8];
    private String[] attPrefixes = new String[8];
    private int attCount;

    /**
     * Numbers the generated prefixes ns0, ns1, and so on; reset only by init.
     */
    private int generated;

    public XmlWriter() {
    }

    public XmlWriter(Writer w, boolean xmlDeclaration) {
        init(w, xmlDeclaration, true);
    }

    public void init(Writer w, boolean xmlDeclaration) {
        init(w, xmlDeclaration, true);
    }

    /**
     * Resets all state, so a writer from the pool starts with no bindings or open elements.
     */
    public void init(Writer w, boolean xmlDeclaration, boolean document) {
        out = w;
        this.document = document;
        declarationPending = xmlDeclaration && document;
        for (int i = 0; i < nsCount; i++) {
            nsPrefixes[i] = null;
            nsUris[i] = null;
        }
        for (int i = 0; i < depth; i++) {
            names[i] = null;
        }
        nsCount = 0;
        depth = 0;
        pending = false;
        attCount = 0;
        generated = 0;
    }

    /**
     * Registers a binding that text written around this writer has already declared;
     * it is used but never declared again.
     */
    public void addKnownPrefixForNamespace(String prefix, String uri) {
        // Outside any element the binding is never written and leave never removes it; while a
        // start tag is pending it would be written on that tag.
        addBinding(prefix == null ? "" : prefix, uri == null ? "" : uri);
    }

    public void enter(String uri, String localName) throws IOException {
        // The parent's start tag is written now, fixing its declarations and attributes.
        if (pending) {
            writeStartTag(false);
        }
        if (depth == names.length) {
            names = Arrays.copyOf(names, 2 * depth);
            int[] arr = new int[2 * depth];
            System.arraycopy(nsStart, 0, arr, 0, depth);
            nsStart = arr;
        }
        // Bindings declared until this start tag is written belong to this element.
        nsStart[depth] = nsCount;
        depth++;
        pending = true;
        pendingUri = uri == null ? "" : uri;
        pendingLocalName = localName;
        attCount = 0;
    }

    public void setPrefixForNamespace(String prefix, String uri) throws IOException {
        if (!pending) {
            throw new IllegalStateException("No start tag to declare a namespace on");
        }
        if (prefix == null) {
            prefix = "";
        }
        if (uri == null) {
            uri = "";
        }
        // xml and xmlns are bound already; a prefix cannot be bound to no namespace
        if ("xml".equals(prefix) || "xmlns".equals(prefix) || (prefix.length() > 0 && uri.length() == 0)) {
            return;
        }
        // The empty prefix with "" undeclares an inherited default namespace (xmlns="").
        declare(prefix, uri);
    }

    public void writeAttribute(String uri, String localName, String value) throws IOException {
        if (!pending) {
            throw new IllegalStateException("No start tag to add an attribute to");
        }
        if (uri == null) {
            uri = "";
        }
        // An xmlns attribute is a declaration: xmlns="u" sets the default, xmlns:p="u" binds p.
        if (XMLNS_NS.equals(uri)) {
            setPrefixForNamespace("xmlns".equals(localName) ? "" : localName, value);
            return;
        }
        if (attCount == attUris.length) {
            attUris = Arrays.copyOf(attUris, 2 * attCount);
            attLocalNames = Arrays.copyOf(attLocalNames, 2 * attCount);
            attValues = Arrays.copyOf(attValues, 2 * attCount);
            attPrefixes = Arrays.copyOf(attPrefixes, 2 * attCount);
        }
        attUris[attCount] = uri;
        attLocalNames[attCount] = localName;
        attValues[attCount] = value == null ? "" : value;
        attCount++;
    }

    public void characters(String text) throws IOException {
        // Empty text returns before the start tag is written, so an element with only empty text
        // still ends as an empty-element tag.
        if (text == null || text.length() == 0) {
            return;
        }
        if (pending) {
            writeStartTag(false);
        }
        if (depth == 0 && document) {
            return;
        }
        escape(text, false);
    }

    public void leave() throws IOException {
        if (depth == 0) {
            throw new IllegalStateException("No element to leave");
        }
        if (pending) {
            // Nothing was written inside, so the element closes as e.g. <o:order/>.
            writeStartTag(true);
        } else {
            out.write("</");
            out.write(names[depth - 1]);
            out.write('>');
        }
        depth--;
        names[depth] = null;
        for (int i = nsStart[depth]; i < nsCount; i++) {
            nsPrefixes[i] = null;
            nsUris[i] = null;
        }
        nsCount = nsStart[depth];
    }

    /**
     * Flushes the Writer. A start tag still open for declarations and attributes is not written.
     */
    public void flush() throws IOException {
        out.flush();
    }

    private void writeStartTag(boolean empty) throws IOException {
        pending = false;
        String prefix;
        // An element in no namespace takes no prefix and needs the default namespace unset.
        if (pendingUri.length() == 0) {
            prefix = "";
            if (lookup("").length() > 0) {
                // undeclare the default namespace; this wins over a default declared on this element
                declare("", "");
            }
        } else if (XML_NS.equals(pendingUri)) {
            prefix = "xml";
        } else {
            // E.g. after setPrefixForNamespace("p", "urn:a"), entering urn:a/x writes <p:x
            // xmlns:p="urn:a">.
            prefix = ownPrefixFor(pendingUri);
            if (prefix == null) {
                prefix = pendingUri.equals(lookup("")) ? "" : prefixFor(pendingUri);
            }
            if (prefix == null) {
                // A namespace with no binding in scope gets a generated one, e.g. xmlns:ns0.
                prefix = newPrefix();
                declare(prefix, pendingUri);
            }
        }
        for (int i = 0; i < attCount; i++) {
            String uri = attUris[i];
            String p;
            // An unprefixed attribute is in no namespace, whatever the default, so a namespaced
            // one always gets a prefix.
            if (uri.length() == 0) {
                p = "";
            } else if (XML_NS.equals(uri)) {
                p = "xml";
            } else {
                p = prefixFor(uri);
                if (p == null) {
                    p = newPrefix();
                    declare(p, uri);
                }
            }
            attPrefixes[i] = p;
        }

        if (declarationPending) {
            out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            declarationPending = false;
        }
        String name = prefix.length() == 0 ? pendingLocalName : prefix + ":" + pendingLocalName;
        // Kept for the end tag, which leave writes without choosing a prefix again.
        names[depth - 1] = name;
        out.write('<');
        out.write(name);
        for (int i = nsStart[depth - 1]; i < nsCount; i++) {
            out.write(nsPrefixes[i].length() == 0 ? " xmlns" : " xmlns:");
            out.write(nsPrefixes[i]);
            out.write("=\"");
            escape(nsUris[i], true);
            out.write('"');
        }
        for (int i = 0; i < attCount; i++) {
            out.write(' ');
            if (attPrefixes[i].length() > 0) {
                out.write(attPrefixes[i]);
                out.write(':');
            }
            out.write(attLocalNames[i]);
            out.write("=\"");
            escape(attValues[i], true);
            out.write('"');
            attValues[i] = null;
        }
        attCount = 0;
        out.write(empty ? "/>" : ">");
    }

    /**
     * Declares a binding on the element entered last, replacing one of the same prefix
     * declared there before; a binding already in scope is not declared again.
     */
    private void declare(String prefix, String uri) {
        // A second declaration of a prefix on one element replaces the first, so no tag carries
        // the same xmlns attribute twice.
        for (int i = nsStart[depth - 1]; i < nsCount; i++) {
            if (nsPrefixes[i].equals(prefix)) {
                nsUris[i] = uri;
                return;
            }
        }
        // A binding already in scope is not repeated; e.g. xmlns="" with no default in scope
        // writes nothing.
        if (!uri.equals(lookup(prefix))) {
            addBinding(prefix, uri);
        }
    }

    private void addBinding(String prefix, String uri) {
        if (nsCount == nsPrefixes.length) {
            nsPrefixes = Arrays.copyOf(nsPrefixes, 2 * nsCount);
            nsUris = Arrays.copyOf(nsUris, 2 * nsCount);
        }
        nsPrefixes[nsCount] = prefix;
        nsUris[nsCount] = uri;
        nsCount++;
    }

    /**
     * URI bound to the prefix in scope; "" for an unbound default namespace, null for an unbound prefix.
     */
    private String lookup(String prefix) {
        for (int i = nsCount - 1; i >= 0; i--) {
            if (nsPrefixes[i].equals(prefix)) {
                return nsUris[i];
            }
        }
        if (prefix.length() == 0) {
            return "";
        }
        return "xml".equals(prefix) ? XML_NS : null;
    }

    /**
     * Prefix (or "" for the default) bound to the URI by a declaration on the element entered last, or null.
     */
    private String ownPrefixFor(String uri) {
        for (int i = nsCount - 1; i >= nsStart[depth - 1]; i--) {
            if (uri.equals(nsUris[i])) {
                return nsPrefixes[i];
            }
        }
        return null;
    }

    /**
     * Innermost non-empty prefix bound to the URI in scope, or null.
     */
    private String prefixFor(String uri) {
        for (int i = nsCount - 1; i >= 0; i--) {
            String p = nsPrefixes[i];
            // lookup(p) rejects a prefix rebound further in: p bound to urn:a outside and urn:b
            // inside is not used for urn:a.
            if (p.length() > 0 && uri.equals(nsUris[i]) && uri.equals(lookup(p))) {
                return p;
            }
        }
        return null;
    }

    private String newPrefix() {
        String p;
        do {
            // Not reset per element, so generated names do not repeat until the next init; names
            // already in scope are skipped.
            p = "ns" + generated++;
        } while (lookup(p) != null);
        return p;
    }

    /**
     * &, <, > and CR are always escaped; in attribute values also ", tab and LF, which a parser
     * would otherwise turn into spaces.
     */
    private void escape(String s, boolean attribute) throws IOException {
        int start = 0;
        int len = s.length();
        for (int i = 0; i < len; i++) {
            String rep;
            switch (s.charAt(i)) {
                case '&':
                    rep = "&amp;";
                    break;
                case '<':
                    rep = "&lt;";
                    break;
                case '>':
                    rep = "&gt;";
                    break;
                case '\r':
                    rep = "&#xD;";
                    break;
                case '"':
                    rep = attribute ? "&quot;" : null;
                    break;
                case '\n':
                    rep = attribute ? "&#xA;" : null;
                    break;
                case '\t':
                    rep = attribute ? "&#x9;" : null;
                    break;
                default:
                    rep = null;
            }
            if (rep != null) {
                out.write(s, start, i - start);
                out.write(rep);
                start = i + 1;
            }
        }
        out.write(s, start, len - start);
    }
}
