package com.ixretia.saaj.soap;

import com.ixretia.wasp.soap.StopableTokenizer;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.soap.Node;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.Text;

import org.idoox.util.RuntimeWrappedException;
import org.idoox.xml.Attribute;
import org.idoox.xml.DeclaredPrefixesStack;
import org.idoox.xml.Token;
import org.idoox.xml.Tokenizer;
import org.idoox.xml.TokenizerException;
import org.idoox.xml.TokenizerWrapper;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Allow parsing from SOAPElement.
 * Uses flat arrays as internal data structures, to avoid many small allocations
 * at the cost of some arraycopies.
 */
public class SOAPElement2Tokenizer implements StopableTokenizer {
    // Two-value style used to avoid instances of tiny arrays
    private static final int NSR_INITIAL_SIZE = 8;
    private static final int PATH_INITIAL_SIZE = 8;
    private static final int NSR_INCREMENT = 8;
    private static final int STACK_INITIAL_SIZE = 8;
    private static final int STACK_INCREMENT = 4;

    /**
     * Element that was (or is) current for us.
     */
    private SOAPElementImpl currentElement;

    /**
     * Current local name returned to outer user.
     */
    private String localName;

    /**
     * Current prefix returned to outer user.
     */
    private String prefix;

    /**
     * Current URI returned to outer user.
     */
    private String uri;

    /**
     * Current child SOAPElements iterator.
     */
    private Iterator currentIterator;

    /**
     * Stack of Iterators for all known levels down. Used for moving upwards.
     */
    private Iterator[] iteratorStack;

    /**
     * Stack of namespace positions for each level, two value style:
     * even - start index of local namespaces,
     * odd - starting position in the overwritten namespaces.
     */
    private int[] nsPosStack;


    /**
     * Nesting depth of the tokenizer: +1 for start element, -1 for end element.
     * Becomes -1 once the root element has been closed.
     */
    private int depth;

    /**
     * Current event: end document, start element, end element or characters.
     */
    private byte state;

    /**
     * Contains reference to the element for a start element, or to TextImpl for characters.
     */
    private Node node;

    /**
     * Prefix unwinder. Registers the prefix to URI maps, map[prefix] will return current URI.
     */
    private Map prefixMap = new HashMap(11, 0.75f);

    // Declared namespaces, prefix and URI stored one after another.
    private String[] localNamespaces;
    private int localNamespacesPos;
    // Previous position before the end of an element,
    //  used to remove the prefixes declared in that element.
    private int localNamespacesPosOld;
    private String[] overwrittenNamespaces;
    private int overwrittenNamespacesPos;


    /**
     * Set to true after we were at the end of the document.
     */
    private boolean reportedEndOfDocument;

    private SOAPElement release;

    // False once stopBuild() was called; the remaining content
    // is then read from the underlying tokenizer.
    private boolean building = true;

    // Tokenizer of the not yet built children
    private Tokenizer tokenizer;

    // Set to true when an element has ended, so that
    // in the following call to next() the namespace
    // declarations of that element are removed.
    private boolean restoreDeclaredNamespaces;

    /**
     * Starts on the given element as a start element event and seeds prefixMap with every binding
     * in scope, including those declared on ancestors.
     */
    public SOAPElement2Tokenizer(SOAPElement element) {
        SOAPElementImpl[] path = new SOAPElementImpl[PATH_INITIAL_SIZE];

        if (element == null) {
            throw new IllegalArgumentException("Element cannot be null");
        }

        currentElement = (SOAPElementImpl) element;
        state = 2;

        // sync current tokens with the current element
        NameImpl name = (NameImpl) currentElement.name;
        this.localName = name.localName;
        this.prefix = name.prefix;
        this.uri = name.uri;

        localNamespaces = new String[NSR_INITIAL_SIZE * 2];
        overwrittenNamespaces = new String[2 * NSR_INITIAL_SIZE];
        iteratorStack = new Iterator[STACK_INITIAL_SIZE];
        nsPosStack = new int[STACK_INITIAL_SIZE];
        node = element;
        SOAPElementImpl e = currentElement;
        currentIterator = e.getPooledChildElements();
        restoreDeclaredNamespaces = false;

        // Collect the element and all its ancestors.
        int level = 0;
        while (e != null) {
            if (level >= path.length) {
                // Extend path.
                path = resizeElementArray(path, 2 * path.length);
            }
            path[level] = e;
            e = (SOAPElementImpl) e.parent;
            level++;
        }

        // Register namespaces from the root down.
        for (level--; level >= 0; level--) {
            prefixMap.putAll(path[level].namespaces);
        }

        // Make the initial registration.
        Iterator i = prefixMap.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();
            // Bindings are stored as prefix, URI pairs, so the array grows by whole pairs.
            if (localNamespacesPos >= localNamespaces.length) {
                // No way to avoid this extension.
                localNamespaces = resizeStringArray(localNamespaces, localNamespaces.length + 2 * NSR_INCREMENT);
            }
            localNamespaces[localNamespacesPos++] = (String) entry.getKey();
            localNamespaces[localNamespacesPos++] = (String) entry.getValue();
        }
    }

    public String getLocalName() throws TokenizerException {
        if (tokenizer != null) {
            return tokenizer.getLocalName();
        }
        if (state != 2
                && state != 3) {
            throw new TokenizerException("No current element");
        }
        return localName;
    }

    public String getNamespace() throws
            TokenizerException {
        if (tokenizer != null) {
            return tokenizer.getNamespace();
        }
        if (state != 2
                && state != 3) {
            throw new TokenizerException("No current element");
        }
        return uri;
    }

    public String getNamespaceForPrefix(String prefix) {
        if (tokenizer != null) {
            return tokenizer.getNamespaceForPrefix(prefix);
        }
        // The default namespace is stored under the empty prefix, so null is mapped to it.
        if (prefix == null) {
            prefix = "";
        }
        return (String) prefixMap.get(prefix);
    }

    public QName parseQName(String qName) {
        if (tokenizer != null) {
            return tokenizer.parseQName(qName);
        }
        // Default implementation:  parse QNames as "{namespace_URI}local_name" or as
        // prefix:localName or as plain localName. An unknown prefix is reported
        // as an exception.
        QName retval;
        // Null or empty input yields null rather than an exception.
        if (qName == null || "".equals(qName)) {
            retval = null;
        } else if (qName.charAt(0) == '{') {
            retval = QName.valueOf(qName);
        } else {
            int pos = qName.indexOf(":");
            String localName;
            if (pos != -1) {
                String prefix = qName.substring(0, pos);
                localName = qName.substring(pos + 1, qName.length());
                String uri = (String) prefixMap.get(prefix);
                if (uri == null) {
                    throw new RuntimeWrappedException("Unknown prefix " + prefix);
                } else {
                    retval = new QName(
                            uri,
                            localName);
                }
            } else {
                String uri = (String) prefixMap.get("");
                retval = new QName(
                        uri,
                        qName);
            }
        }
        return retval;
    }



    public byte next() throws TokenizerException, IOException {
        if (reportedEndOfDocument) {
            throw new TokenizerException("Already at the end of document");
        }

        // depth reaches -1 only after the root's end element; the following call reports end of
        // document once.
        if (depth == -1) {
            // Root element already closed: end of document
            state = 1;
            reportedEndOfDocument = true;
            return state;
        }

        if (tokenizer != null) {
            byte ret = tokenizer.next();

            if (ret == 2) {
                depth++;
            } else if (ret == 3) {
                depth--;
            }

            return ret;
        }
        if (restoreDeclaredNamespaces) {
            restoreDeclaredNamespaces = false;
            // Remove added namespaces, then restore bindings the closed element shadowed and drop
            // them from the overwritten stack.
            for (int i = nsPosStack[2 * depth]; i < localNamespacesPosOld; i += 2) {
                prefixMap.remove(localNamespaces[i]);
            }
            for (int i = nsPosStack[2 * depth + 1]; i < overwrittenNamespacesPos; i += 2) {
                prefixMap.put(overwrittenNamespaces[i], overwrittenNamespaces[i + 1]);
            }
            overwrittenNamespacesPos = nsPosStack[2 * depth + 1];
        }

        boolean hasNext = currentIterator.hasNext();

        // After stopBuild() the remaining content comes from the underlying tokenizer.
        if (!building) {
            // After stopBuild the iterator of the current level holds the underlying tokenizer;
            // once it is set, every later call is delegated and depth is still tracked so end of
            // document is detected.
            tokenizer = ((ElementIterator) currentIterator).getTokenizer();

            if (tokenizer != null) {
                byte ret = tokenizer.currentState();
                if (ret == 2) {
                    depth++;
                } else if (ret == 3) {
                    depth--;
                }

                return ret;
            }
        }
        // No more children: end the current element.
        if (!hasNext) {
            state = 3;

            NameImpl name = (NameImpl) currentElement.name;
            this.localName = name.localName;
            this.prefix = name.prefix;
            this.uri = name.uri;

            // A node queued for release is recycled only after its end element has been reported.
            if (release != null) {
                release.recycleNode();
                release = null;
            }

            depth--;
            // Closing the root leaves depth at -1; the next call reports end of document, and no
            // parent is entered.
            if (depth == -1) {
                return state;
            }

            currentElement = (SOAPElementImpl) currentElement.parent;

            SOAPElementImpl.releaseElementIterator(currentIterator);
            // Resume the parent's iterator, which was saved when this element was entered.
            currentIterator = iteratorStack[depth];
            restoreDeclaredNamespaces = true;

            // Remember where the closed element's declarations ended; they are removed from
            // prefixMap, and the bindings they shadowed restored, on the next call, not now.
            localNamespacesPosOld = localNamespacesPos;
            localNamespacesPos = nsPosStack[2 * depth];
        } else {

            node = (Node) currentIterator.next();

            // A header with no child elements is skipped and the following sibling is reported
            // instead.
            if (node instanceof SOAPHeader) {
                SOAPHeader header = (SOAPHeader) node;
                if (!header.getChildElements().hasNext()) {
                    if (currentIterator.hasNext()) {
                        node = (Node) currentIterator.next();
                    } else {
                        if (!building) {
                            tokenizer = ((ElementIterator) currentIterator).getTokenizer();
                            if (tokenizer != null) {
                                byte ret = tokenizer.currentState();
                                if (ret == 2) {
                                    depth++;
                                } else if (ret == 3) {
                                    depth--;
                                }

                                return ret;
                            }
                        }
                    }
                }
            }
            if (node instanceof SOAPElement) {
                state = 2;
                SOAPElementImpl e = (SOAPElementImpl) node;

                // Grow the saved-iterator stack before pushing at index depth.
                if (depth == iteratorStack.length) {
                    iteratorStack = resizeIteratorArray(iteratorStack, iteratorStack.length + STACK_INCREMENT);
                }

                // nsPosStack holds two ints per level, so it is full when depth * 2 equals its
                // length.
                if (depth * 2 == nsPosStack.length) {
                    nsPosStack = resizeIntArray(nsPosStack, nsPosStack.length + STACK_INCREMENT * 2);
                }

                // Save the parent's iterator and both namespace stack positions; the end element
                // branch restores them.
                iteratorStack[depth] = currentIterator;
                nsPosStack[2 * depth] = localNamespacesPos;
                nsPosStack[2 * depth + 1] = overwrittenNamespacesPos;
                currentIterator = e.getPooledChildElements();
                // Once building has stopped, each newly entered level's iterator is stopped as
                // well.
                if (!building) {
                    ((ElementIterator) currentIterator).stop();
                }
                currentElement = e;
                Iterator i = e.namespaces.entrySet().iterator();
                while (i.hasNext()) {
                    Map.Entry entry = (Map.Entry) i.next();
                    String prefix = (String) entry.getKey();
                    String uri = (String) entry.getValue();

                    // A prefix already bound is recorded with its old URI so it can be restored
                    // when this element ends.
                    if (prefixMap.containsKey(prefix)) {
                        if (overwrittenNamespacesPos >= overwrittenNamespaces.length) {
                            // Extend record "Insert prefix into overwritten".
                            // No way to avoid the extension.
                            overwrittenNamespaces = resizeStringArray(overwrittenNamespaces, overwrittenNamespaces.length + 2 * NSR_INCREMENT);
                        }
                        overwrittenNamespaces[overwrittenNamespacesPos++] = prefix;
                        overwrittenNamespaces[overwrittenNamespacesPos++] = (String) prefixMap.get(prefix);
                    }

                    prefixMap.put(prefix, uri);

                    // Insert localNamespaces.
                    if (localNamespacesPos >= localNamespaces.length) {
                        // No way to avoid the extension.
                        localNamespaces = resizeStringArray(localNamespaces, localNamespaces.length + 2 * NSR_INCREMENT);
                    }
                    localNamespaces[localNamespacesPos++] = prefix;
                    localNamespaces[localNamespacesPos++] = uri;
                }
                NameImpl name = (NameImpl) currentElement.name;
                this.localName = name.localName;
                this.prefix = name.prefix;
                this.uri = name.uri;
                depth++;
            } else if (node instanceof Text) {
                // Nodes that are neither elements nor text leave state unchanged.
                this.state = 4;
            }
        }
        return state;

    }


    public byte currentState() {
        if (tokenizer != null) {
            return tokenizer.currentState();
        }

        return state;
    }


    public String readContent() throws TokenizerException {
        if (tokenizer != null) {
            return tokenizer.readContent();
        }
        if (state != 4) {
            throw new TokenizerException("No content available");
        }
        return ((TextImpl) node).text;
    }

    public void readToken(Token token) throws TokenizerException, IOException {
        if (tokenizer != null) {
            tokenizer.readToken(token);
            return;
        }

        if (state == 2) {
            token.localName = localName;
            token.uri = uri;
            token.prefix = prefix;
            token.type = 2;

            Map attrs = ((SOAPElementImpl) node).attributes;
            int count = attrs.size();
            // Attribute slots in the token are reused; attEnd tells the reader how many hold this
            // element's attributes.
            token.ensureCapacity(count);
            token.attEnd = count;
            int j = 0;

            Iterator i = attrs.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry entry = (Map.Entry) i.next();
                NameImpl name = (NameImpl) entry.getKey();

                Attribute attribute = token.attArr[j];
                attribute.localName = name.localName;
                attribute.uri = name.uri;
                attribute.prefix = name.prefix;
                attribute.qName = name.getQualifiedName();
                attribute.value = (String) entry.getValue();

                j++;
            }
        } else if (state == 3) {
            token.localName = localName;
            token.uri = uri;
            token.prefix = prefix;
            token.type = 3;
        } else {
            throw new TokenizerException("No token available");
        }
    }

    public boolean whitespaceContent() throws TokenizerException {
        if (tokenizer != null) {
            return tokenizer.whitespaceContent();
        }

        if (state != 4) {
            throw new TokenizerException("No content available");
        }
        // Text counts as whitespace only if every character is space, tab, CR or LF; empty text
        // counts as whitespace.
        char[] content = ((TextImpl) node).text.toCharArray();
        for (int i = 0; i < content.length; i++) {
            if (!isS(content[i])) {
                return false;
            }
        }

        return true;
    }



    public Map getCurrentPrefixMap() {
        if (tokenizer != null) {
            return tokenizer.getCurrentPrefixMap();
        }
        // Read-only view of the live map, so it follows later next() calls.
        return Collections.unmodifiableMap(prefixMap);
    }

    /**
     * Collects and pushes those prefixes which have
     * been newly declared for an element. Returns
     * the number of pushed declarations.
     */
    public int pushNewlyDeclaredPrefixes(DeclaredPrefixesStack prefixes) {
        if (tokenizer != null) {
            return tokenizer.pushNewlyDeclaredPrefixes(prefixes);
        }

        int localNamespacesStart = 0;
        int overwrittenStart = 0;
        int previousLocalNamespacesStart = 0;
        int index = 0;  // number of pushed declarations
        // Entries of the current element start where the parent level's saved position points; at
        // depth 0 all bindings from index 0 are used.
        if (depth > 0) {
            localNamespacesStart = nsPosStack[2 * (depth - 1)];
            overwrittenStart = nsPosStack[2 * (depth - 1) + 1];
        }
        int localNamespacesSize = (localNamespacesPos - localNamespacesStart) / 2;
        int overwrittenSize = (overwrittenNamespacesPos - overwrittenStart) / 2;
        int previousLocalNamespacesSize = -1;

        // The parent's own declarations lie between the grandparent's and the parent's saved
        // positions. With depth 1 the parent range is everything before localNamespacesStart, such
        // as the bindings registered by the constructor.
        if (depth > 1) {
            previousLocalNamespacesStart = nsPosStack[2 * (depth - 2)];
            previousLocalNamespacesSize = (localNamespacesStart - previousLocalNamespacesStart) / 2;
        }
        if (depth == 1) {
            previousLocalNamespacesStart = 0;
            previousLocalNamespacesSize = (localNamespacesStart - 0) / 2;
        }

        /*
         * Add all namespaces 'localNamespaces[localNamespacesStart..]'
         * from the current element to the DeclaredPrefixesStack prefixes.
         * Bindings equal to those defined for the parent element
         * are not added.
         * For the added namespaces set prefixValue to the new value and
         * previousPrefixValue to the overwritten value, if it differs.
         */
        int used = prefixes.used;
        // Room is reserved for all local declarations even though duplicates of the parent are
        // skipped.
        prefixes.enlarge(localNamespacesSize);
        for (int i = 0; i < localNamespacesSize; i++) {
            boolean add = true;    // true if this binding does not exist in the parent
            for (int k = 0; k < previousLocalNamespacesSize; k++) {
                if (localNamespaces[localNamespacesStart + 2 * i].equals(
                        localNamespaces[previousLocalNamespacesStart + 2 * k])
                        && localNamespaces[localNamespacesStart + 2 * i + 1].equals(
                                localNamespaces[previousLocalNamespacesStart + 2 * k + 1])) {
                    add = false;
                    break;
                }
            }
            if (add) {
                prefixes.prefixes[index + used] = localNamespaces[localNamespacesStart + 2 * i];
                prefixes.prefixValues[index + used] = localNamespaces[localNamespacesStart + 2 * i + 1];
                prefixes.previousPrefixValues[index + used] = null;
                for (int j = 0; j < overwrittenSize; j++) {
                    if (overwrittenNamespaces[overwrittenStart + 2 * j].equals(prefixes.prefixes[index + used])) {
                        // compare whether the overwritten entry is the same as the current
                        if (!overwrittenNamespaces[overwrittenStart + 2 * j + 1].equals(prefixes.prefixValues[index + used])) {
                            prefixes.previousPrefixValues[index + used] = overwrittenNamespaces[overwrittenStart + 2 * j + 1];
                            break;
                        }
                    }
                }

                ++index;
            }
        }
        // Count of pairs appended after the entries already used.
        prefixes.used += index;
        return index;
    }

    public Element getDOMRepresentation(Document doc) throws TokenizerException {
        return TokenizerWrapper.getDOMRepresentation(this, doc);
    }

    /**
     * Switches to the underlying tokenizer for all content not yet built as nodes.
     */
    public void stopBuild() {
        building = false;
        ((ElementIterator) currentIterator).stop();
    }

    // Array resizers.

    private SOAPElementImpl[] resizeElementArray(SOAPElementImpl[] array, int newSize) {
        SOAPElementImpl[] newArr = new SOAPElementImpl[newSize];
        int oldSize = array.length;
        if (newSize < oldSize) {
            System.arraycopy(array, 0, newArr, 0, newSize);
        } else {
            System.arraycopy(array, 0, newArr, 0, oldSize);
        }

        return newArr;
    }

    private String[] resizeStringArray(String[] array, int newSize) {
        String[] newArr = new String[newSize];
        int oldSize = array.length;
        if (newSize < oldSize) {
            System.arraycopy(array, 0, newArr, 0, newSize);
        } else {
            System.arraycopy(array, 0, newArr, 0, oldSize);
        }

        return newArr;
    }

    private int[] resizeIntArray(int[] array, int newSize) {
        int[] newArr = new int[newSize];
        int oldSize = array.length;
        if (newSize < oldSize) {
            System.arraycopy(array, 0, newArr, 0, newSize);
        } else {
            System.arraycopy(array, 0, newArr, 0, oldSize);
        }

        return newArr;
    }

    private Iterator[] resizeIteratorArray(Iterator[] array, int newSize) {
        Iterator[] newArr = new Iterator[newSize];
        int oldSize = array.length;
        if (newSize < oldSize) {
            System.arraycopy(array, 0, newArr, 0, newSize);
        } else {
            System.arraycopy(array, 0, newArr, 0, oldSize);
        }

        return newArr;
    }

    private boolean isS(char ch) {
        return ch == 0x20 || ch == 0x9 || ch == 0xD || ch == 0xA;
    }


}
