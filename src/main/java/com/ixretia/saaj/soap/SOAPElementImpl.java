/*
 * Models a SOAP element whose children can be parsed on demand from a shared Tokenizer, so a large
 * message need not be read in full before use. Parsing adds one child per step through
 * initNextSubelement, and a child element reuses its parent's tokenizer. The parent's
 * lastPartiallyLoaded index marks the one child that may still hold unread input, and
 * ensureLoadedLastElement drains that child before the parent reads on. Namespace prefixes live in
 * a per-element map, and every lookup walks up the parent chain. Names, text nodes and elements
 * come from pools and go back to them in recycleNode.
 */
package com.ixretia.saaj.soap;

import com.ixretia.saaj.soap.common.IParsingNode;
import com.ixretia.saaj.soap.common.SOAP11Constants;
import com.ixretia.saaj.soap.pools.ElementIteratorPool;
import com.ixretia.saaj.soap.pools.NamePool;
import com.ixretia.saaj.soap.pools.SAAJNodePool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.xml.soap.Name;
import javax.xml.soap.Node;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

import org.idoox.util.RuntimeWrappedException;
import org.idoox.xml.Attribute;
import org.idoox.xml.DeclaredPrefixesStack;
import org.idoox.xml.Token;
import org.idoox.xml.Tokenizer;
import org.ixretia.wasp.soap.SOAPElementContent;

public class SOAPElementImpl extends NodeImpl implements SOAPElement, IParsingNode, SOAPElementContent {
	/**
	 * Non-null while unread content remains; it is set to null once this element's content has
	 * been read to its end.
	 */
	Tokenizer tokenizer;
	/**
	 * Holds child elements and text nodes in document order, both parsed and added by hand.
	 */
	List subelements = new ArrayList();
	/**
	 * Scratch stack reused for each parsed child: it is cleared, filled by the tokenizer, then
	 * copied into the child in parse.
	 */
	DeclaredPrefixesStack dps = new DeclaredPrefixesStack();
	Map attributes = new HashMap();
	/**
	 * Incremented when a child is added or removed; adding text and parsing do not change it.
	 */
	transient volatile int elementModCount;
	/**
	 * Maps each prefix declared on this element to its URI; bindings on ancestors are found by
	 * walking up the parents.
	 */
	Map namespaces = new HashMap();
	Name name = null;
	/**
	 * Index in subelements of the last parsed child element, which may still share the tokenizer
	 * and hold unread content; -1 when there is none.
	 */
	int lastPartiallyLoaded = -1;
	int readSubelements = 0;
	/**
	 * Counter behind generated prefixes such as "ns0", "ns1"; it is reset by setContent and
	 * recycleNode.
	 */
	protected int nsIterator = 0;

	/**
	 * Reused for every child start token read in initNextSubelement, so its contents are only
	 * valid until the next read.
	 */
	private Token token = new Token();

	// -- Children manipulation --
	public SOAPElement addChildElement(Name name) throws SOAPException {
		return addChildElement(getSOAPElement(name));
	}

	/**
	 * The URI comes from the default ("") prefix in scope, or becomes "" when no default namespace
	 * is bound.
	 */
	public SOAPElement addChildElement(String localName) throws SOAPException {
		NameImpl name = (NameImpl) NamePool.getName();
		name.localName = localName;
		name.uri = getNamespaceURI("");
		if (name.uri == null) {
			name.uri = "";
		}
		name.prefix = "";
		return addChildElement(name);
	}

	public SOAPElement addChildElement(String localName, String prefix) throws SOAPException {

		NameImpl name = (NameImpl) NamePool.getName();
		name.localName = localName;
		// Unlike the one-argument form, an unbound prefix is an error here rather than falling
		// back to "".
		name.uri = getNamespaceURI(prefix);
		if (name.uri == null) {
			throw new SOAPException("Unable to locate namespace for prefix " + prefix);
		}
		name.prefix = prefix;

		return addChildElement(name);
	}

	public SOAPElement addChildElement(String localName, String prefix, String uri) throws SOAPException {
		NameImpl name = (NameImpl) NamePool.getName();
		name.localName = localName;
		name.uri = uri;
		name.prefix = prefix;

		return addChildElement(name);
	}

	/**
	 * Builds the child's name from the token, inserts it at the position, then lets the child
	 * parse from the same tokenizer; with lazy true the child may return with content still
	 * unread.
	 */
	public SOAPElement addChildElement(int position, Tokenizer content, Token token, DeclaredPrefixesStack dpStack,
			boolean lazy) throws ParseException, SOAPException {
		NameImpl name = createName(token);

		SOAPElementImpl child = (SOAPElementImpl) addChildElement(position, name);
		child.parse(content, token, lazy, dpStack);
		return child;
	}

	public SOAPElement addChildElement(Tokenizer content, Token token, DeclaredPrefixesStack dpStack, boolean lazy)
			throws ParseException, SOAPException {
		NameImpl name = createName(token);

		SOAPElementImpl child = (SOAPElementImpl) addChildElement(name);
		child.parse(content, token, lazy, dpStack);
		return child;
	}

	private NameImpl createName(Token token) {
		NameImpl name = (NameImpl) NamePool.getName();
		name.localName = token.localName;
		name.uri = token.uri;
		name.prefix = token.prefix;

		return name;
	}

	public SOAPElement addChildElement(SOAPElement element) throws SOAPException {
		((NodeImpl) element).setParentElementInternal(this);
		elementModCount++;
		try {
			// Pending parsed content is read first so that the new child lands after it, not in
			// the middle of later parsed children.
			readAllSubelements();
		} catch (ParseException e) {
			throw new RuntimeWrappedException(e);
		}
		((SOAPElementImpl) element).resolveName();

		subelements.add(element);
		return element;
	}

	/**
	 * Resolves this element's name against the namespaces in scope. With both prefix and URI set,
	 * a binding is added here only if the URI is unbound, or is bound under another prefix; an
	 * empty URI is never bound. A null prefix gets a found or generated one, and a null URI is
	 * filled in only when its prefix is bound.
	 */
	protected void resolveName() {
		NameImpl name = (NameImpl) getElementName();
		if (name.prefix != null && name.uri != null) {
			if (containsNamespace(name.uri)) {
				// the namespace is already used
				String prefix = getPrefix(name.uri);
				if (!name.prefix.equals(prefix)) {
					namespaces.put(name.prefix, name.uri);
				}
			} else {
				if (name.uri.length() != 0) {
					// not "any" namespace
					namespaces.put(name.prefix, name.uri);
				}
			}
		} else if (name.prefix == null && name.uri != null) {
			name.prefix = getPrefixForNamespace(name.uri);
		} else if (name.prefix != null && name.uri == null) {
			if (containsPrefix(name.prefix)) {
				name.uri = getNamespaceURI(name.prefix);
			}
		}
	}

	public SOAPElement addChildElement(int position, SOAPElement element) throws SOAPException {
		SOAPElementImpl e = (SOAPElementImpl) element;

		e.setParentElementInternal(this);
		elementModCount++;
		// For a positive position all content is read first and the index is clamped, so with 3
		// children, position 7 appends at index 3.
		if (position > 0) {
			try {
				readAllSubelements();
			} catch (ParseException ex) {
				throw new RuntimeWrappedException(ex);
			}

			int size = subelements.size();
			if (position > size) {
				position = size;
			}

			subelements.add(position, element);
		} else {
			// Inserting at the front skips reading the rest, so the partially loaded child's index
			// moves one place right instead.
			subelements.add(0, element);
			if (lastPartiallyLoaded != -1)
				lastPartiallyLoaded++;
		}

		NameImpl name = (NameImpl) element.getElementName();
		// Unlike resolveName, a prefix and URI both present are bound on the child
		// unconditionally.
		if (name.prefix != null && name.uri != null) {
			e.namespaces.put(name.prefix, name.uri);
		} else if (name.prefix == null && name.uri != null) {
			name.prefix = e.getPrefixForNamespace(name.uri);
		} else if (name.prefix != null && name.uri == null) {
			if (e.containsPrefix(name.prefix)) {
				name.uri = e.getNamespaceURI(name.prefix);
			}
		}
		return element;
	}

	public SOAPElement addChildElement(int position, Name name) throws SOAPException {
		return addChildElement(position, getSOAPElement(name));
	}

	public SOAPElement addTextNode(String text) throws SOAPException {
		// Pending children are read first, so the text follows them, as in addChildElement.
		try {
			readAllSubelements();
		} catch (ParseException e) {
			throw new RuntimeWrappedException(e);
		}
		// Text nodes come from the pool and are handed back by recycleNode.
		TextImpl txt = (TextImpl) SAAJNodePool.getNode(SAAJNodePool.TEXT);
		txt.text = text;
		txt.parent = this;
		subelements.add(txt);
		return this;
	}

	public SOAPElement addAttribute(Name name, String value) throws SOAPException {
		NameImpl n = (NameImpl) name;
		// Names with an empty prefix are stored as given, without any namespace resolution.
		if (!"".equals(n.prefix)) {
			// default namespace cannot be added as attribute
			if (n.prefix != null && n.uri != null) {
				if (containsNamespace(n.uri)) {
					// the namespace is already used
					String prefix = getPrefix(n.uri);
					if (!n.prefix.equals(prefix)) {
						namespaces.put(n.prefix, n.uri);
					}
				} else {
					namespaces.put(n.prefix, n.uri);
				}
			} else if (n.prefix == null && n.uri != null) {
				n.prefix = getPrefixForNamespace(n.uri);
			} else if (n.prefix != null && n.uri == null) {
				if (containsPrefix(n.prefix)) {
					n.uri = getNamespaceURI(n.prefix);
				}
			}
		}

		// The caller's Name object becomes the map key and is released to the pool by recycleNode
		// or removeAttribute.
		attributes.put(name, value);
		return this;
	}

	public SOAPElement addNamespaceDeclaration(String prefix, String uri) throws SOAPException {
		// A null prefix stands for the default namespace; an existing binding for the same prefix
		// is replaced.
		if (prefix == null) {
			prefix = "";
		}
		namespaces.put(prefix, uri);
		return this;
	}

	// -- Attributes --
	/**
	 * Gets the value of the attribute with the specified <code>Name</code>.
	 * 
	 * @param name
	 *            a <code>Name</code> object with the name of the attribute
	 * @return the value of the attribute as a <code>String</code>
	 */
	public String getAttributeValue(Name name) {
		return (String) attributes.get(name);

	}

	/**
	 * Returns an <code>Iterator</code> over all of the attribute names in this <code>SOAPElement</code> object.
	 * 
	 * @return an iterator over the names of the attributes
	 */
	public Iterator getAllAttributes() {
		return attributes.keySet().iterator();
	}

	/**
	 * Returns the URI of the namespace to which the name with the specified prefix has been bound.
	 * 
	 * @param prefix
	 *            a <code>String</code> with the namespace prefix
	 * @return the namespace URI that has been associated with the given prefix
	 */
	public String getNamespaceURI(final String prefix) {
		// A null prefix is looked up as the default namespace ""; an unbound prefix yields null
		// once the root is passed.
		String p = prefix;
		if (p == null) {
			p = "";
		}
		if (namespaces.containsKey(p)) {
			return (String) namespaces.get(p);
		} else {
			if (super.parent != null) {
				return super.parent.getNamespaceURI(p);
			} else {
				return null;
			}
		}
	}

	/**
	 * Returns an iterator over the namespace prefixes bound to this element and its ancestors.
	 * 
	 * @return an Iterator object over the namespace prefixes bound to this element.
	 */
	public Iterator getNamespacePrefixes() {
		// Ancestors are added after this element, so shared prefixes appear once each in the
		// returned keys.
		Map all = new HashMap();
		SOAPElementImpl node = this;
		while (node != null) {
			all.putAll(node.namespaces);
			node = (SOAPElementImpl) node.parent;
		}
		return all.keySet().iterator();
	}

	protected boolean containsPrefix(String prefix) {
		if (namespaces.containsKey(prefix)) {
			return true;
		} else {
			if (super.parent != null) {
				return ((SOAPElementImpl) super.parent).containsPrefix(prefix);
			} else {
				return false;
			}
		}
	}

	/**
	 * Searches bound URIs, not prefixes, in this element and then each ancestor.
	 */
	protected boolean containsNamespace(String uri) {
		if (namespaces.containsValue(uri)) {
			return true;
		} else {
			if (super.parent != null) {
				return ((SOAPElementImpl) super.parent).containsNamespace(uri);
			} else {
				return false;
			}
		}
	}

	public Map getPrefixMap() {
		// Returns a shallow copy of this element's own bindings only, so callers cannot change the
		// element through it.
		return (Map) ((HashMap) namespaces).clone();
	}

	public Name getElementName() {
		return this.name;
	}

	/**
	 * The stored key, not the caller's equal name, is released to the pool, and only when a value
	 * was actually removed.
	 */
	public boolean removeAttribute(Name name) {
		NameImpl removed = (NameImpl) name;
		for (Iterator i = attributes.keySet().iterator(); i.hasNext();) {
			Object key = i.next();
			if (key.equals(name)) {
				removed = (NameImpl) key;
			}
		}
		String value = (String) attributes.remove(name);
		if (value != null) {
			removed.release();
			return true;
		}
		return false;
	}

	/**
	 * Only this element's own declarations are removed; a binding on an ancestor stays in effect.
	 */
	public boolean removeNamespaceDeclaration(String prefix) {
		if (namespaces.containsKey(prefix)) {
			return namespaces.remove(prefix) != null;
		}
		return false;
	}

	// -- Children manipulation --
	public Iterator getChildElements() {
		ElementIterator iterator = new ElementIterator();
		iterator.init(this);
		return iterator;
	}

	/**
	 * Pooled iterators must be handed back through releaseElementIterator once they are no longer
	 * used.
	 */
	public Iterator getPooledChildElements() {
		ElementIterator iterator = ElementIteratorPool.getElementIterator();
		iterator.init(this);
		return iterator;
	}

	public static void releaseElementIterator(Iterator iterator) {
		((ElementIterator) iterator).release();
	}

	public Iterator getChildElements(Name name) {
		return new ElementNameIterator(name);
	}

	/**
	 * The parent is set first so that the later call to addChildElement resolves this element's
	 * name against the new parent.
	 */
	public void setParentElement(SOAPElement parent) throws SOAPException {
		setParentElementInternal(parent);
		super.parent.addChildElement(this);
	}

	public void setEncodingStyle(String encodingStyle) throws SOAPException {
		// The constant name is cloned because recycleNode and removeAttribute release attribute
		// keys to the pool.
		addAttribute((Name) ((NameImpl) getEncodingStyleName()).clone(), encodingStyle);
	}

	/**
	 * The value is inherited: with no attribute here, the nearest ancestor's encoding style is
	 * returned, or null at the root.
	 */
	public String getEncodingStyle() {
		Iterator attrIt = getAllAttributes();
		while (attrIt.hasNext()) {
			Name attrName = (Name) attrIt.next();
			if (attrName.equals(getEncodingStyleName())) {
				return getAttributeValue(attrName);
			}
		}
		if (super.parent != null) {
			return super.parent.getEncodingStyle();
		}
		return null;
	}

	public Tokenizer getTokenizer() {
		return new SOAPElement2Tokenizer(this);
	}

	public Tokenizer getContent() {
		return getTokenizer();
	}

	/**
	 * The last partially loaded child shares this element's tokenizer, so its content is consumed
	 * first; otherwise this element would take the child's tokens as its own.
	 */
	protected void readAllSubelements() throws ParseException {
		ensureLoadedLastElement();
		while (tokenizer != null) {
			initNextSubelement(false);
		}
	}

	/**
	 * Only prefixes not already bound on this element or an ancestor are added, so existing
	 * bindings are never overridden.
	 */
	protected void addPrefixMap(Map prefixes) {
		for (Iterator i = prefixes.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			if (!containsPrefix((String) entry.getKey())) {
				namespaces.put(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Recycles the current children and sets a new tokenizer as the content source.
	 * 
	 * @param tokenizer
	 */
	public void setContent(Tokenizer tokenizer) {
		// Attributes and namespace declarations are kept; only the children and the parse state
		// are reset.
		for (Iterator i = subelements.iterator(); i.hasNext();) {
			Node node = (Node) i.next();
			node.recycleNode();
		}
		subelements.clear();
		this.tokenizer = tokenizer;
		dps.used = 0;
		nsIterator = 0;
		lastPartiallyLoaded = -1;
	}

	/**
	 * A tokenizer is adopted only if none is held yet, so load can call this with nulls just to
	 * finish reading. The declared prefixes and attributes are copied at that point; with lazy
	 * false, reading goes on until the content is exhausted.
	 */
	public void parse(Tokenizer tokenizer, Token thisElement, boolean lazy, DeclaredPrefixesStack dps)
			throws ParseException {
		if (tokenizer != null && this.tokenizer == null) {
			this.tokenizer = tokenizer;
			if (dps != null) {
				for (int i = 0; i < dps.used; i++) {
					try {
						addNamespaceDeclaration(dps.prefixes[i], dps.prefixValues[i]);
					} catch (SOAPException e) {
						// won't happen
					}
				}
			}
			if (thisElement != null) {
				init(thisElement);
			}
		}
		if (!lazy) {
			while (this.tokenizer != null) {
				initNextSubelement(lazy);
			}
		}
	}

	/**
	 * Generates a new prefix only when the URI is unbound in scope. With nsIterator at 0 and "ns0"
	 * taken by an ancestor, "ns1" is chosen, nsIterator ends at 2, and "ns" + 1 is bound here.
	 */
	public String getPrefixForNamespace(String uri) {
		if (!containsNamespace(uri)) {
			String prefix = "ns" + nsIterator++;
			while (containsPrefix(prefix)) {
				prefix = "ns" + nsIterator++;
			}
			namespaces.put("ns" + (nsIterator - 1), uri);
			return prefix;
		} else {
			return getPrefix(uri);
		}
	}

	/**
	 * Returns the first local prefix found for the URI, in HashMap order when several match,
	 * before asking the ancestors.
	 */
	protected String getPrefix(String uri) {
		for (Iterator i = namespaces.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = ((Map.Entry) i.next());
			if (entry.getValue().equals(uri)) {
				return (String) entry.getKey();
			}
		}
		if (super.parent != null) {
			return ((SOAPElementImpl) super.parent).getPrefix(uri);
		}
		return null;
	}

	/**
	 * Performs one parsing step, chosen by the tokenizer's current state. States 0 and 3 advance,
	 * and states 1 and 3 drop the tokenizer, ending this element's content. State 2 builds a child
	 * element and state 4 a text node; any other state fails. Every exception is wrapped in a
	 * ParseException.
	 */
	protected Node initNextSubelement(boolean lazy) throws ParseException {
		try {
			byte state = tokenizer.currentState();
			switch (state) {
			case 0:
				tokenizer.next();
				return null;
			case 1:
				tokenizer = null;
				return null;
			case 2:
				tokenizer.readToken(token);

				NameImpl name = (NameImpl) NamePool.getName();
				name.localName = token.localName;
				name.prefix = token.prefix;
				name.uri = token.uri;
				if (name.uri == null) {
					name.uri = "";
				}

				SOAPElementImpl element = (SOAPElementImpl) getSOAPElement(name);
				// The parent is assigned directly, so the child's name is not resolved the way
				// addChildElement resolves it.
				element.parent = this;

				dps.used = 0;
				tokenizer.pushNewlyDeclaredPrefixes(dps);
				tokenizer.next();
				// The child receives the same tokenizer, so in lazy mode it can stop early and
				// remain the partially loaded child.
				element.parse(tokenizer, token, lazy, dps);
				subelements.add(element);
				lastPartiallyLoaded = subelements.size() - 1;
				readSubelements++;
				return element;
			case 3:
				tokenizer.next();
				tokenizer = null;
				return null;
			case 4:
				TextImpl text = (TextImpl) SAAJNodePool.getNode(SAAJNodePool.TEXT);
				text.text = tokenizer.readContent();
				text.parent = this;
				subelements.add(text);
				tokenizer.next();
				return text;
			default:
				throw new RuntimeException("Unknown tokenizer state: " + state);
			}
		} catch (Exception e) {
			throw new ParseException("Exception while parsing", e);
		}
	}

	/**
	 * Copies the token's attributes into pooled names, turning a null URI or prefix into "".
	 */
	private void init(Token token) {
		int attrCount = token.getAttributeCount();
		for (int i = 0; i < attrCount; i++) {
			Attribute attr = token.getAttribute(i);
			Name attrName = NamePool.getName();
			NameImpl attrNameImpl = (NameImpl) attrName;
			attrNameImpl.localName = attr.localName;
			attrNameImpl.uri = attr.uri != null ? attr.uri : "";
			attrNameImpl.prefix = attr.prefix == null ? "" : attr.prefix;
			attributes.put(attrName, attr.value);
		}
	}

	/**
	 * The name is cloned, so the caller keeps ownership of its Name; the new element has no parent
	 * yet.
	 */
	public SOAPElement getSOAPElement(Name name) {
		SOAPElementImpl element = newElement();
		element.name = (Name) ((NameImpl) name).clone();
		return element;
	}

	protected void removeChild(Node element) {
		int index = subelements.indexOf(element);
		subelements.remove(element);
		// Removing a child before the partially loaded one moves that child one place to the left.
		if (index != -1 && index < lastPartiallyLoaded)
			lastPartiallyLoaded--;
		else if (index == lastPartiallyLoaded)
			lastPartiallyLoaded = -1;
		elementModCount++;
	}

	/**
	 * Recursively returns children, attribute names and this element's name to their pools. The
	 * name is null afterwards, so the element must be initialized again before any use.
	 */
	public void recycleNode() {
		for (Iterator i = subelements.iterator(); i.hasNext();) {
			Node node = (Node) i.next();
			node.recycleNode();
		}
		namespaces.clear();
		subelements.clear();
		tokenizer = null;
		dps.used = 0;
		nsIterator = 0;
		for (Iterator i = attributes.keySet().iterator(); i.hasNext();) {
			((NameImpl) i.next()).release();
		}
		attributes.clear();
		lastPartiallyLoaded = -1;
		readSubelements = 0;
		((NameImpl) name).release();
		name = null;
		super.recycleNode();
	}

	public void detachNode() {
		// A detached element that still holds the tokenizer would leave the parent's input half
		// read, so the parent first finishes loading its last child.
		if (tokenizer != null) {
			if (super.parent != null && super.parent instanceof SOAPElementImpl) {
				((SOAPElementImpl) super.parent).ensureLoadedLastElement();
			}
			if (tokenizer != null) {
				throw new RuntimeException("Some inconsitency.");
			}
		}
		if (super.parent != null) {
			((SOAPElementImpl) super.parent).removeChild(this);
		}
	}

	public String getValue() {
		// Returns the first text child only, or null when there is none.
		for (Iterator i = getChildElements(); i.hasNext();) {
			Node node = (Node) i.next();
			if (node instanceof TextImpl) {
				return ((TextImpl) node).text;
			}
		}
		return null;
	}

	/**
	 * Finishes loading depth first: the innermost partially loaded descendant is drained before
	 * its ancestors. A parse failure is rethrown unchecked.
	 */
	protected void ensureLoadedLastElement() {
		if (lastPartiallyLoaded != -1) {
			Node last = (Node) subelements.get(lastPartiallyLoaded);
			if (last instanceof SOAPElementImpl) {
				((SOAPElementImpl) last).ensureLoadedLastElement();
			}
			try {
				load(last);
				lastPartiallyLoaded = -1;
			} catch (ParseException e) {
				throw new RuntimeWrappedException(e);
			}
		}
	}

	private Node load(Node node) throws ParseException {
		// Only elements still holding a tokenizer are parsed; text nodes and fully read elements
		// are returned as they are.
		if (node instanceof SOAPElementImpl && ((SOAPElementImpl) node).tokenizer != null) {
			((SOAPElementImpl) node).parse(null, null, false, null);
		}
		return node;
	}

	private class ElementNameIterator implements Iterator {
		Name elementName;
		Iterator iterator;
		SOAPElement next;

		ElementNameIterator(Name elementName) {
			this.elementName = elementName;
			this.iterator = getChildElements();
		}

		/**
		 * Looks ahead and caches the next match in next, so repeated calls to hasNext do not skip
		 * elements.
		 */
		public boolean hasNext() {
			Node aux = null;
			if (next != null) {
				return true;
			}
			while (iterator.hasNext()) {
				aux = (Node) iterator.next();
				if (aux instanceof SOAPElementImpl && ((SOAPElementImpl) aux).name.equals(elementName)) {
					next = (SOAPElement) aux;
					return true;
				}
			}
			return false;
		}

		public Object next() {
			if (next != null || hasNext()) {
				SOAPElement ret = next;
				next = null;
				return ret;
			}
			throw new NoSuchElementException("Iterator has reached the last element.");
		}

		public void remove() {
			throw new UnsupportedOperationException("Remove is not " + "supported, use Node.detachNode() inted.");
		}
	}

	/**
	 * Sets the tokenizer without resetting children or parse state, unlike setContent.
	 */
	public void setTokenizer(Tokenizer tokenizer) {
		this.tokenizer = tokenizer;
	}

	/**
	 * getEncodingStyle and setEncodingStyle both get the attribute name through this method.
	 */
	protected Name getEncodingStyleName() {
		return SOAP11Constants.ENCODING_STYLE;
	}

	/**
	 * @return a new pooled SOAPElementImpl instance used for created child elements.
	 */
	protected SOAPElementImpl newElement() {
		// getSOAPElement builds every created child element through this method.
		return (SOAPElementImpl) SAAJNodePool.getNode(SAAJNodePool.SOAP_ELEMENT);
	}
}
