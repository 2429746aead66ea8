/*
 * Reads XML with StAX and turns its events into the byte states of the Tokenizer interface: 1 for
 * end of document, 2 for a start tag, 3 for an end tag, 4 for text, and 0 for everything else.
 * next() drives the reading; the element accessors work only in states 2 and 3, and readContent
 * works only in state 4. The tokenizer also keeps its own prefix map with an undo record for each
 * open element. Each start tag pushes a record, and it is popped on the call after the matching
 * end tag, so an element's bindings stay in scope in both of its states.
 */
package com.idoox.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.idoox.xml.Attribute;
import org.idoox.xml.DeclaredPrefixesStack;
import org.idoox.xml.Token;
import org.idoox.xml.Tokenizer;
import org.idoox.xml.TokenizerException;
import org.idoox.xml.TokenizerWrapper;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Tokenizer over a stream, read with StAX. Starts in state 0 (start of document).
 * Names without a namespace have the URI "" and no prefix "".
 */
public class StaxTokenizer implements Tokenizer {
    /**
     * The xml prefix is bound without any declaration, so lookups fall back to this URI.
     */
    private static final String XML_NS = "http://www.w3.org/XML/1998/namespace";

    private XMLStreamReader reader;
    private byte state;
    /**
     * Text of the current state-4 event, fetched at most once; next() clears it.
     */
    private String text;

    // Bindings in scope, and the declarations of the open elements:
    // prefix, URI and the URI the prefix had before (null when unbound).
    private Map prefixMap = new HashMap();
    /**
     * Parallel arrays indexed 0..declCount-1, grown together, ordered by element from outermost to
     * innermost.
     */
    private String[] declPrefixes = new String[8];
    private String[] declUris = new String[8];
    private String[] declPrevious = new String[8];
    private int declCount;
    // Index of the first declaration of each open element.
    private int[] levels = new int[8];
    /**
     * Number of open elements; levels[depth - 1] is where the innermost element's declarations
     * begin.
     */
    private int depth;

    public StaxTokenizer(InputStream in) throws TokenizerException {
        try {
            reader = createFactory().createXMLStreamReader(in);
        } catch (XMLStreamException e) {
            throw new TokenizerException("Cannot read XML: " + e.getMessage(), e);
        }
    }

    /**
     * The reader is used as given, and the state starts at 0.
     */
    StaxTokenizer(XMLStreamReader reader) {
        this.reader = reader;
    }

    // The JDK's own implementation; cheap to create, so one per tokenizer.
    static XMLInputFactory createFactory() {
        XMLInputFactory f = XMLInputFactory.newDefaultFactory();
        f.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, Boolean.TRUE);
        // Adjacent text and CDATA arrive as one event, so a run of text gives a single state 4.
        f.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);
        // With DTDs and external entities off, the input cannot pull in outside content.
        f.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        f.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        return f;
    }

    public byte next() throws TokenizerException, IOException {
        // The reader is closed at end of document, so later calls return 1 without touching it.
        if (state == 1) {
            return state;
        }
        // Declarations are undone here rather than at END_ELEMENT, so lookups made while the end
        // tag is current still see its bindings.
        if (state == 3) {
            popDeclarations();
        }
        text = null;
        try {
            switch (reader.next()) {
                case XMLStreamConstants.START_ELEMENT:
                    pushDeclarations();
                    state = 2;
                    break;
                case XMLStreamConstants.END_ELEMENT:
                    state = 3;
                    break;
                case XMLStreamConstants.CHARACTERS:
                case XMLStreamConstants.CDATA:
                    state = 4;
                    break;
                case XMLStreamConstants.END_DOCUMENT:
                    state = 1;
                    // XMLStreamReader.close frees the reader only; the underlying InputStream
                    // stays open.
                    reader.close();
                    break;
                default:
                    // comments, processing instructions, DTD, whitespace outside the root
                    state = 0;
            }
        } catch (XMLStreamException e) {
            // I/O failures reach the caller as IOException rather than as a tokenizer error.
            if (e.getNestedException() instanceof IOException) {
                throw (IOException) e.getNestedException();
            }
            throw new TokenizerException("Cannot read XML: " + e.getMessage(), e);
        }
        return state;
    }

    public byte currentState() {
        return state;
    }

    public String getLocalName() throws TokenizerException {
        checkElement();
        return reader.getLocalName();
    }

    public String getNamespace() throws TokenizerException {
        checkElement();
        return emptyIfNull(reader.getNamespaceURI());
    }

    public String getNamespaceForPrefix(String prefix) {
        if (prefix == null) {
            prefix = "";
        }
        String uri = (String) prefixMap.get(prefix);
        // Other unbound prefixes give null, and so does the default namespace when it was never
        // declared.
        if (uri == null && "xml".equals(prefix)) {
            uri = XML_NS;
        }
        return uri;
    }

    public QName parseQName(String qName) {
        if (qName == null || qName.length() == 0) {
            return null;
        }
        // Names in the {uri}local form are parsed directly, without prefix lookup.
        if (qName.charAt(0) == '{') {
            return QName.valueOf(qName);
        }
        int pos = qName.indexOf(':');
        if (pos == -1) {
            // For example, "order" under xmlns="urn:x" gives {urn:x}order; with no default, QName
            // turns the null URI into "".
            return new QName(getNamespaceForPrefix(""), qName);
        }
        String prefix = qName.substring(0, pos);
        String uri = getNamespaceForPrefix(prefix);
        // For example, "o:order" with o unbound fails here.
        if (uri == null) {
            throw new IllegalArgumentException("Unknown prefix " + prefix);
        }
        return new QName(uri, qName.substring(pos + 1));
    }

    public String readContent() throws TokenizerException {
        if (state != 4) {
            throw new TokenizerException("No content available");
        }
        if (text == null) {
            text = reader.getText();
        }
        return text;
    }

    public void readToken(Token token) throws TokenizerException, IOException {
        checkElement();
        token.type = state;
        token.localName = reader.getLocalName();
        token.uri = emptyIfNull(reader.getNamespaceURI());
        token.prefix = emptyIfNull(reader.getPrefix());
        // Reset first, so an end-tag token keeps no attributes from an earlier start tag.
        token.attEnd = 0;
        if (state == 2) {
            int count = reader.getAttributeCount();
            // Attributes are written into the Attribute objects already held in token.attArr.
            token.ensureCapacity(count);
            for (int i = 0; i < count; i++) {
                Attribute a = token.attArr[i];
                a.localName = reader.getAttributeLocalName(i);
                a.uri = emptyIfNull(reader.getAttributeNamespace(i));
                a.prefix = emptyIfNull(reader.getAttributePrefix(i));
                // StAX reports xmlns declarations apart from attributes, so none appear here.
                a.qName = a.prefix.length() == 0 ? a.localName : a.prefix + ":" + a.localName;
                a.value = reader.getAttributeValue(i);
            }
            token.attEnd = count;
        }
    }

    /**
     * Throws unless the tokenizer is in state 4; empty text counts as whitespace.
     */
    public boolean whitespaceContent() throws TokenizerException {
        String s = readContent();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
                return false;
            }
        }
        return true;
    }

    public Map getCurrentPrefixMap() {
        // Copied, so later next() calls do not change the caller's map.
        return new HashMap(prefixMap);
    }

    public int pushNewlyDeclaredPrefixes(DeclaredPrefixesStack prefixes) {
        // In state 3 this returns 0 even though the element's declarations are still in scope.
        if (state != 2) {
            return 0;
        }
        // For example, if the root declares two prefixes and its child declares one, levels is {0,
        // 2} and declCount is 3, so count is 1.
        int start = levels[depth - 1];
        int count = declCount - start;
        prefixes.enlarge(count);
        for (int i = 0; i < count; i++) {
            prefixes.prefixes[prefixes.used + i] = declPrefixes[start + i];
            prefixes.prefixValues[prefixes.used + i] = declUris[start + i];
            // null means the prefix was unbound before this element.
            prefixes.previousPrefixValues[prefixes.used + i] = declPrevious[start + i];
        }
        prefixes.used += count;
        return count;
    }

    public Element getDOMRepresentation(Document doc) throws TokenizerException {
        return TokenizerWrapper.getDOMRepresentation(this, doc);
    }

    private void checkElement() throws TokenizerException {
        if (state != 2 && state != 3) {
            throw new TokenizerException("No current element");
        }
    }

    private void pushDeclarations() {
        if (depth == levels.length) {
            int[] arr = new int[2 * depth];
            System.arraycopy(levels, 0, arr, 0, depth);
            levels = arr;
        }
        // The start index is recorded before the element's own declarations are added.
        levels[depth++] = declCount;
        int count = reader.getNamespaceCount();
        if (declCount + count > declPrefixes.length) {
            // Taking the larger size leaves room even when one element declares more than double
            // the current capacity.
            int size = Math.max(declCount + count, 2 * declPrefixes.length);
            declPrefixes = Arrays.copyOf(declPrefixes, size);
            declUris = Arrays.copyOf(declUris, size);
            declPrevious = Arrays.copyOf(declPrevious, size);
        }
        for (int i = 0; i < count; i++) {
            String prefix = emptyIfNull(reader.getNamespacePrefix(i));
            String uri = emptyIfNull(reader.getNamespaceURI(i));
            declPrefixes[declCount] = prefix;
            declUris[declCount] = uri;
            // put returns the binding being shadowed; for example, a child redeclaring o from
            // urn:a to urn:b saves urn:a for the undo.
            declPrevious[declCount] = (String) prefixMap.put(prefix, uri);
            declCount++;
        }
    }

    private void popDeclarations() {
        int start = levels[--depth];
        // Walking backwards leaves the map exactly as it was before the element's start tag.
        for (int i = declCount - 1; i >= start; i--) {
            if (declPrevious[i] == null) {
                prefixMap.remove(declPrefixes[i]);
            } else {
                prefixMap.put(declPrefixes[i], declPrevious[i]);
            }
            // Cleared so that the arrays do not keep strings of closed elements.
            declPrefixes[i] = null;
            declUris[i] = null;
            declPrevious[i] = null;
        }
        declCount = start;
    }

    private static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }
}
