package com.idoox.xml;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import org.idoox.xml.Attribute;
import org.idoox.xml.DeclaredPrefixesStack;
import org.idoox.xml.Token;
import org.idoox.xml.Tokenizer;
import org.idoox.xml.TokenizerException;
import org.idoox.xml.TokenizerWrapper;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Tokenizer over a DOM element. Starts in state 0, before the element, and ends with state 1
 * after it. xmlns attributes are namespace declarations; the element gets the bindings declared
 * on its DOM ancestors too, and any element or attribute prefix not bound by an xmlns attribute
 * is declared where it is used. Text and CDATA nodes are content, other nodes state 0.
 * Nodes without a local name (not namespace aware) are named by their node name.
 */
public class Element2Tokenizer implements Tokenizer {
    private static final String XML_NS = "http://www.w3.org/XML/1998/namespace";

    private Element root;
    // current node, null before the root
    private Node node;
    private byte state;

    // Bindings in scope, and the declarations of the open elements:
    // prefix, URI and the URI the prefix had before (null when unbound).
    private Map prefixMap = new HashMap();
    private String[] declPrefixes = new String[8];
    private String[] declUris = new String[8];
    private String[] declPrevious = new String[8];
    private int declCount;
    // Index of the first declaration of each open element.
    private int[] levels = new int[8];
    private int depth;

    public Element2Tokenizer(Element element) {
        if (element == null) {
            throw new IllegalArgumentException("Element cannot be null");
        }
        root = element;
    }

    public byte next() {
        if (state == 1) {
            return state;
        }
        if (node == null) {
            return visit(root);
        }
        if (state == 2) {
            if (node.getFirstChild() != null) {
                return visit(node.getFirstChild());
            }
            state = 3;
            return state;
        }
        if (state == 3) {
            popDeclarations();
            if (node == root) {
                state = 1;
                return state;
            }
        }
        if (node.getNextSibling() != null) {
            return visit(node.getNextSibling());
        }
        node = node.getParentNode();
        state = 3;
        return state;
    }

    public byte currentState() {
        return state;
    }

    public String getLocalName() throws TokenizerException {
        checkElement();
        return localName(node);
    }

    public String getNamespace() throws TokenizerException {
        checkElement();
        return uri(node, false);
    }

    public String getNamespaceForPrefix(String prefix) {
        if (prefix == null) {
            prefix = "";
        }
        String uri = (String) prefixMap.get(prefix);
        if (uri == null && "xml".equals(prefix)) {
            uri = XML_NS;
        }
        return uri;
    }

    public QName parseQName(String qName) {
        if (qName == null || qName.length() == 0) {
            return null;
        }
        if (qName.charAt(0) == '{') {
            return QName.valueOf(qName);
        }
        int pos = qName.indexOf(':');
        if (pos == -1) {
            return new QName(getNamespaceForPrefix(""), qName);
        }
        String prefix = qName.substring(0, pos);
        String uri = getNamespaceForPrefix(prefix);
        if (uri == null) {
            throw new IllegalArgumentException("Unknown prefix " + prefix);
        }
        return new QName(uri, qName.substring(pos + 1));
    }

    public String readContent() throws TokenizerException {
        if (state != 4) {
            throw new TokenizerException("No content available");
        }
        return node.getNodeValue();
    }

    public void readToken(Token token) throws TokenizerException {
        checkElement();
        token.type = state;
        token.localName = localName(node);
        token.uri = uri(node, false);
        token.prefix = prefix(node);
        token.attEnd = 0;
        if (state == 2) {
            NamedNodeMap atts = node.getAttributes();
            int len = atts.getLength();
            token.ensureCapacity(len);
            int j = 0;
            for (int i = 0; i < len; i++) {
                Node a = atts.item(i);
                if (isDeclaration(a)) {
                    continue;
                }
                Attribute attribute = token.attArr[j++];
                attribute.localName = localName(a);
                attribute.uri = uri(a, true);
                attribute.prefix = prefix(a);
                attribute.qName = a.getNodeName();
                attribute.value = a.getNodeValue();
            }
            token.attEnd = j;
        }
    }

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
        return new HashMap(prefixMap);
    }

    public int pushNewlyDeclaredPrefixes(DeclaredPrefixesStack prefixes) {
        if (state != 2) {
            return 0;
        }
        int start = levels[depth - 1];
        int count = declCount - start;
        prefixes.enlarge(count);
        for (int i = 0; i < count; i++) {
            prefixes.prefixes[prefixes.used + i] = declPrefixes[start + i];
            prefixes.prefixValues[prefixes.used + i] = declUris[start + i];
            prefixes.previousPrefixValues[prefixes.used + i] = declPrevious[start + i];
        }
        prefixes.used += count;
        return count;
    }

    public Element getDOMRepresentation(Document doc) throws TokenizerException {
        return TokenizerWrapper.getDOMRepresentation(this, doc);
    }

    private byte visit(Node n) {
        node = n;
        switch (n.getNodeType()) {
            case Node.ELEMENT_NODE:
                pushDeclarations((Element) n);
                state = 2;
                break;
            case Node.TEXT_NODE:
            case Node.CDATA_SECTION_NODE:
                state = 4;
                break;
            default:
                state = 0;
        }
        return state;
    }

    private void checkElement() throws TokenizerException {
        if (state != 2 && state != 3) {
            throw new TokenizerException("No current element");
        }
    }

    private void pushDeclarations(Element e) {
        if (depth == levels.length) {
            int[] arr = new int[2 * depth];
            System.arraycopy(levels, 0, arr, 0, depth);
            levels = arr;
        }
        levels[depth++] = declCount;
        if (e == root) {
            declareAncestors(e.getParentNode());
        }
        declareAttributes(e);
        // bind the prefixes used by the names, if no xmlns attribute does
        String prefix = prefix(e);
        String uri = uri(e, false);
        if (uri.length() > 0 ? !uri.equals(prefixMap.get(prefix))
                : prefix.length() == 0 && prefixMap.get("") != null && !"".equals(prefixMap.get(""))) {
            declare(prefix, uri);
        }
        NamedNodeMap atts = e.getAttributes();
        for (int i = 0; i < atts.getLength(); i++) {
            Node a = atts.item(i);
            if (isDeclaration(a)) {
                continue;
            }
            prefix = prefix(a);
            uri = uri(a, true);
            if (prefix.length() > 0 && uri.length() > 0 && !"xml".equals(prefix) && !uri.equals(prefixMap.get(prefix))) {
                declare(prefix, uri);
            }
        }
    }

    private void declareAncestors(Node n) {
        if (n instanceof Element) {
            declareAncestors(n.getParentNode());
            declareAttributes((Element) n);
        }
    }

    private void declareAttributes(Element e) {
        NamedNodeMap atts = e.getAttributes();
        for (int i = 0; i < atts.getLength(); i++) {
            Node a = atts.item(i);
            if (isDeclaration(a)) {
                String name = a.getNodeName();
                declare(name.length() > 5 ? name.substring(6) : "", a.getNodeValue());
            }
        }
    }

    /**
     * Binds the prefix for the element entered last, replacing a binding of the same prefix made for it before.
     */
    private void declare(String prefix, String uri) {
        for (int i = levels[depth - 1]; i < declCount; i++) {
            if (declPrefixes[i].equals(prefix)) {
                declUris[i] = uri;
                prefixMap.put(prefix, uri);
                return;
            }
        }
        if (declCount == declPrefixes.length) {
            declPrefixes = resize(declPrefixes, 2 * declCount);
            declUris = resize(declUris, 2 * declCount);
            declPrevious = resize(declPrevious, 2 * declCount);
        }
        declPrefixes[declCount] = prefix;
        declUris[declCount] = uri;
        declPrevious[declCount] = (String) prefixMap.put(prefix, uri);
        declCount++;
    }

    private void popDeclarations() {
        int start = levels[--depth];
        for (int i = declCount - 1; i >= start; i--) {
            if (declPrevious[i] == null) {
                prefixMap.remove(declPrefixes[i]);
            } else {
                prefixMap.put(declPrefixes[i], declPrevious[i]);
            }
            declPrefixes[i] = null;
            declUris[i] = null;
            declPrevious[i] = null;
        }
        declCount = start;
    }

    private static boolean isDeclaration(Node a) {
        String name = a.getNodeName();
        return name.equals("xmlns") || name.startsWith("xmlns:");
    }

    private static String localName(Node n) {
        String name = n.getLocalName();
        if (name == null) {
            name = n.getNodeName();
            name = name.substring(name.indexOf(':') + 1);
        }
        return name;
    }

    private static String prefix(Node n) {
        if (n.getLocalName() != null) {
            String prefix = n.getPrefix();
            return prefix == null ? "" : prefix;
        }
        String name = n.getNodeName();
        int pos = name.indexOf(':');
        return pos > 0 ? name.substring(0, pos) : "";
    }

    /**
     * Namespace URI of the node, "" for none; for a node without local name, resolved from its prefix.
     */
    private String uri(Node n, boolean attribute) {
        String uri;
        if (n.getLocalName() != null) {
            uri = n.getNamespaceURI();
        } else {
            String prefix = prefix(n);
            uri = attribute && prefix.length() == 0 ? null : getNamespaceForPrefix(prefix);
        }
        return uri == null ? "" : uri;
    }

    private static String[] resize(String[] arr, int size) {
        String[] newArr = new String[size];
        System.arraycopy(arr, 0, newArr, 0, arr.length);
        return newArr;
    }
}
