/*
 * Adapts a SAAJ SOAP part to the xmlrpc Message interface, reading and editing headers, body and
 * fault through the envelope of the part supplied by the constructor or setPart, which must be set
 * before any other call. Header elements, the body and the fault are wrapped in message-part
 * objects created on demand and cached: header parts in a weak map keyed by element, body and
 * fault parts in single fields checked by object identity. The class passes itself as
 * ReleaseListener to those parts, and released() drops the cache entry for a node, so a part for a
 * discarded element is not handed out again. The tokenizer-based methods share one Token and one
 * prefix stack, resetting the stack before each parse. Subclasses supply the init and send steps
 * and may override newFault.
 */
package com.ixretia.saaj.soap.bc;

import com.ixretia.saaj.soap.NameImpl;
import com.ixretia.saaj.soap.ParseException;
import com.ixretia.saaj.soap.SOAPBodyImpl;
import com.ixretia.saaj.soap.SOAPEnvelopeImpl;
import com.ixretia.saaj.soap.SOAPFaultImpl;
import com.ixretia.saaj.soap.SOAPHeaderElementImpl;
import com.ixretia.saaj.soap.SOAPHeaderImpl;
import com.ixretia.saaj.soap.SOAPPartImpl;
import com.ixretia.saaj.soap.util.ReleaseListener;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import javax.xml.namespace.QName;
import javax.xml.soap.Name;
import javax.xml.soap.Node;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;

import org.idoox.util.RuntimeWrappedException;
import org.idoox.xml.DeclaredPrefixesStack;
import org.idoox.xml.Token;
import org.idoox.xml.Tokenizer;
import org.idoox.xml.TokenizerException;
import org.idoox.xmlrpc.Fault;
import org.idoox.xmlrpc.Message;
import org.idoox.xmlrpc.MessagePart;
import org.idoox.xmlrpc.MessageProcessingException;
import org.idoox.xmlrpc.MultipleHeadersException;

public abstract class AbstractMessageImpl implements Message, ReleaseListener {
    // cache of header parts, keyed weakly by their header elements
    private Map headersMap = new WeakHashMap(13);
    /**
     * Part for the body element last requested; getBodyPart reuses it only while it still wraps
     * the current body element, and released() clears it.
     */
    private AbstractMessagePart bodyPart;
    /**
     * Part for the fault last requested, reused by getFaultPart under the same identity rule;
     * typed FaultImpl, so newFault must return that type.
     */
    private FaultImpl faultPart;
    // shared token, so this class is not reentrant
    private Token token = new Token();

    /**
     * Source of the envelope for every operation here; null until setPart runs.
     */
    private SOAPPartImpl part;

    /**
     * Copied into a BodyPartImpl only when one is created; changing them later does not affect a
     * cached body part for the same body element.
     */
    private boolean needsBody = false;
    private boolean isInput = false;

    /**
     * Reusable stack of prefixes declared on the start tag being parsed; each tokenizer-based
     * method sets used to zero before pushing, so prefixes from an earlier parse do not carry
     * over.
     */
    private DeclaredPrefixesStack dpStack = new DeclaredPrefixesStack();

    public AbstractMessageImpl() {
    }

    /**
     * Delegates to the no-arg constructor, then binds the SOAP part.
     */
    public AbstractMessageImpl(SOAPPartImpl part) {
        this();
        setPart(part);
    }


    abstract public void initInput() throws IOException, MessageProcessingException;

    abstract public void initFault() throws IOException;

    abstract public void initFault(boolean input) throws IOException;

    abstract public void initOutput() throws IOException;

    abstract public void initOutput(boolean fault) throws IOException;

    abstract public void send() throws IOException;


    /**
     * Counts only SOAPHeaderElement children, so text or other child nodes do not inflate the
     * count; an envelope without a header gives 0. SOAPException escapes wrapped in an unchecked
     * exception.
     */
    public int getHeaderCount() {
        try {
            int result = 0;
            SOAPEnvelope envelope = part.getEnvelope();
            SOAPHeader header = envelope.getHeader();
            if (header == null) {
                return 0;
            }
            for (Iterator it = header.getChildElements(); it.hasNext();) {
                Object o = it.next();
                if (o instanceof SOAPHeaderElement) {
                    result++;
                }
            }
            return result;
        } catch (SOAPException e) {
            throw new RuntimeWrappedException(e);
        }
    }

    /**
     * Positions are zero-based over header elements only; see getHeaderElement(int) for
     * out-of-range behaviour.
     */
    public Tokenizer getHeader(int pos) {
        return getHeaderAsPart(pos).getTokenizer();
    }

    /**
     * Returns null when no header has the name; a name shared by two or more headers raises
     * MultipleHeadersException.
     */
    public Tokenizer getHeader(QName headerName) throws MultipleHeadersException {
        MessagePart headerAsPart = getHeaderAsPart(headerName);
        if (headerAsPart == null) {
            return null;
        }
        return headerAsPart.getTokenizer();
    }

    public MessagePart getHeaderAsPart(int pos) {
        try {
            SOAPHeaderElementImpl header = getHeaderElement(pos);
            return getHeaderPart(header);
        } catch (SOAPException e) {
            throw new RuntimeWrappedException(e);
        }
    }

    public MessagePart getHeaderAsPart(QName headerName) throws MultipleHeadersException {
        try {
            SOAPHeaderElementImpl header = getHeaderElement(headerName);
            if (header == null) {
                return null;
            }
            return getHeaderPart(header);
        } catch (SOAPException e) {
            throw new RuntimeWrappedException(e);
        }
    }

    /**
     * Consumes the header: its text is read first, then the header is removed, so positions shift
     * down. Example: with headers A, B, C, getHeaderAsString(0) returns A's text and leaves B at
     * position 0.
     */
    public String getHeaderAsString(int pos) throws MessageProcessingException {
        try {
            SOAPHeaderElementImpl header = getHeaderElement(pos);
            HeaderPartImpl part = getHeaderPart(header);
            String result = part.getStringContent();
            removeHeader(pos);

            return result;
        } catch (SOAPException e) {
            throw new RuntimeWrappedException(e);
        }
    }

    /**
     * Same read-then-remove as the positional version, but a missing header gives null and
     * SOAPException is rethrown as MessageProcessingException rather than wrapped unchecked.
     */
    public String getHeaderAsString(QName headerName) throws MessageProcessingException, MultipleHeadersException {
        try {
            SOAPHeaderElementImpl header = getHeaderElement(headerName);
            if (header == null) {
                return null;
            }
            HeaderPartImpl part = getHeaderPart(header);
            String result = part.getStringContent();
            removeHeader(headerName);

            return result;
        } catch (SOAPException e) {
            throw new MessageProcessingException(e);
        }
    }

    /**
     * The tokenizer must sit on the header's start tag: the tag is captured into the shared token,
     * the prefixes it declares are collected, and next() moves past it so addChildElement parses
     * the content and end tag. A header element is created first if the envelope has none.
     */
    public void addHeader(Tokenizer content) throws TokenizerException, IOException, MessageProcessingException {
        try {
            content.readToken(token);
            SOAPHeaderImpl header = getSOAPHeader();
            // Reset before pushing so only this start tag's prefixes reach the parser.
            dpStack.used = 0;
            content.pushNewlyDeclaredPrefixes(dpStack);
            content.next();
            header.addChildElement(content, token, dpStack, false);
        } catch (SOAPException e) {
            throw new MessageProcessingException(e);
        } catch (ParseException e) {
            throw new MessageProcessingException(e);
        }
    }

    /**
     * Same parse as addHeader(Tokenizer), but pos is passed to the header's addChildElement to
     * place the new element.
     */
    public void addHeader(Tokenizer content, int pos) throws TokenizerException, IOException, MessageProcessingException {
        try {
            content.readToken(token);
            SOAPHeaderImpl header = getSOAPHeader();
            dpStack.used = 0;
            content.pushNewlyDeclaredPrefixes(dpStack);
            content.next();
            header.addChildElement(pos, content, token, dpStack, false);
        } catch (SOAPException e) {
            throw new MessageProcessingException(e);
        } catch (ParseException e) {
            throw new MessageProcessingException(e);
        }
    }

    /**
     * Builds the start-tag token from the name and properties instead of reading it from the
     * tokenizer, giving createToken the SOAP 1.1 next-actor URI; no prefix stack is passed because
     * no tags were read from content.
     */
    public void addHeader(QName headerName, Map properties, Tokenizer content) throws IOException {
        try {
            XmlRPCUtils.createToken(headerName, properties, token, "http://schemas.xmlsoap.org/soap/actor/next");
            SOAPHeaderImpl header = getSOAPHeader();
            header.addChildElement(content, token, null, false);
        } catch (SOAPException e) {
            throw new RuntimeWrappedException(e);
        } catch (ParseException e) {
            throw new RuntimeWrappedException(e);
        }
    }

    /**
     * Positional variant of the method above.
     */
    public void addHeader(QName headerName, Map properties, Tokenizer content, int pos) throws IOException {
        try {
            XmlRPCUtils.createToken(headerName, properties, token, "http://schemas.xmlsoap.org/soap/actor/next");
            SOAPHeaderImpl header = getSOAPHeader();
            header.addChildElement(pos, content, token, null, false);
        } catch (SOAPException e) {
            throw new RuntimeWrappedException(e);
        } catch (ParseException e) {
            throw new RuntimeWrappedException(e);
        }
    }

    /**
     * Creates the element with no prefix in the name's namespace, adds content as one text node,
     * then copies properties as attributes through addAttributes.
     */
    public void addHeader(QName headerName, Map properties, String content) throws IOException {
        try {
            SOAPHeaderImpl header = getSOAPHeader();
            SOAPEnvelope env = part.getEnvelope();
            Name name = env.createName(headerName.getLocalPart(), null, headerName.getNamespaceURI());
            SOAPElement child = header.addChildElement(name);
            child.addTextNode(content);
            addAttributes(child, properties);
        } catch (SOAPException e) {
            throw new RuntimeWrappedException(e);
        }
    }

    public void addHeader(QName headerName, Map properties, String content, int pos) throws IOException {
        try {
            SOAPHeaderImpl header = getSOAPHeader();
            SOAPEnvelope env = part.getEnvelope();
            Name name = env.createName(headerName.getLocalPart(), null, headerName.getNamespaceURI());
            SOAPElement child = header.addChildElement(pos, name);
            child.addTextNode(content);
            addAttributes(child, properties);
        } catch (SOAPException e) {
            throw new RuntimeWrappedException(e);
        }
    }

    /**
     * Drops the cached part before detaching, so a later lookup cannot return a part for the
     * removed element. Positions follow getHeaderElement(int).
     */
    public void removeHeader(int pos) {
        try {
            SOAPHeaderElementImpl header = getHeaderElement(pos);
            removeHeaderPart(header);
            header.detachNode();
        } catch (SOAPException e) {
            throw new RuntimeWrappedException(e);
        }
    }

    /**
     * A missing header is ignored; duplicate names raise MultipleHeadersException.
     */
    public void removeHeader(QName headerName) throws MultipleHeadersException {
        try {
            SOAPHeaderElementImpl header = getHeaderElement(headerName);
            if (header == null) {
                return;
            }
            removeHeaderPart(header);
            header.detachNode();
        } catch (SOAPException e) {
            throw new RuntimeWrappedException(e);
        }
    }

    /**
     * get a body of the loaded message
     *
     * @return the message part wrapping the SOAP body
     */
    public MessagePart getBody() throws MessageProcessingException {
        try {
            SOAPBodyImpl body = (SOAPBodyImpl) part.getEnvelope().getBody();
            // needsBody and isInput matter only when a new part is built; an unchanged body
            // element yields the cached part.
            return getBodyPart(body, needsBody, isInput);
        } catch (SOAPException e) {
            throw new MessageProcessingException(e);
        }
    }

    /**
     * Replaces the body with an empty one: the old body is detached, its cached part cleared
     * through released(), and the node recycled before addBody creates the new body.
     */
    public MessagePart createBody() throws IOException {
        try {
            SOAPEnvelope envelope = part.getEnvelope();
            SOAPBodyImpl body = (SOAPBodyImpl) envelope.getBody();
            body.detachNode();
            // Clears bodyPart before recycling, so getBodyPart will not return the part that
            // wrapped the discarded body.
            released(body);
            body.recycleNode();
            body = (SOAPBodyImpl) envelope.addBody();
            return getBodyPart(body, needsBody, isInput);
        } catch (SOAPException e) {
            throw new RuntimeWrappedException(e);
        }
    }

    /**
     * Discards the old body as createBody() does, then parses a new one from the tokenizer, which
     * must be positioned on the body start tag.
     */
    public MessagePart createBody(Tokenizer bodyTokenizer) throws TokenizerException, IOException, MessageProcessingException {
        try {
            SOAPEnvelopeImpl envelope = (SOAPEnvelopeImpl) part.getEnvelope();
            SOAPBodyImpl old = (SOAPBodyImpl) envelope.getBody();
            old.detachNode();
            released(old);
            old.recycleNode();
            bodyTokenizer.readToken(token);
            dpStack.used = 0;
            bodyTokenizer.pushNewlyDeclaredPrefixes(dpStack);
            bodyTokenizer.next();
            // The result is cast to SOAPBodyImpl, so the tokenizer's start tag has to produce a
            // body element.
            SOAPBodyImpl body = (SOAPBodyImpl) envelope.addChildElement(bodyTokenizer, token, dpStack, false);
            return getBodyPart(body, needsBody, isInput);
        } catch (SOAPException e) {
            throw new MessageProcessingException(e);
        } catch (ParseException e) {
            throw new MessageProcessingException(e);
        }
    }


    /**
     * get the fault of the loaded message
     *
     * @return the fault part, if the loaded message contains a fault, or null
     *         otherwise
     */
    public Fault getFault() throws MessageProcessingException {
        try {
            SOAPFaultImpl fault = (SOAPFaultImpl) part.getEnvelope().getBody().getFault();
            // A body without a fault passes null through to getFaultPart, which returns null; an
            // existing fault is wrapped read-only.
            return getFaultPart(fault, false);
        } catch (SOAPException e) {
            throw new MessageProcessingException(e);
        }
    }

    /**
     * test if the loaded message contains a fault
     *
     * @return true if the body contains a fault
     */
    public boolean isFault() throws MessageProcessingException {
        try {
            return part.getEnvelope().getBody().hasFault();
        } catch (SOAPException e) {
            throw new MessageProcessingException(e);
        }
    }

    /**
     * Adds a fault to the body and wraps it as writable; if the fault element is the one already
     * cached, the cached part is returned whatever its writable flag.
     */
    public Fault createFault() throws IOException {
        try {
            SOAPBody body = part.getEnvelope().getBody();
            SOAPFaultImpl fault = (SOAPFaultImpl) body.addFault();
            return getFaultPart(fault, true);
        } catch (SOAPException e) {
            throw new RuntimeWrappedException(e);
        }
    }

    /**
     * Location 0, 1 or 2 selects envelope, header or body; a missing header gives null instead of
     * being created, and any other location gives null.
     */
    public String getElementAttribute(QName attributeName, int location) {
        try {
            SOAPEnvelope envelope = part.getEnvelope();
            NameImpl name = (NameImpl) envelope.createName(attributeName.getLocalPart(), null, attributeName.getNamespaceURI());
            String result;
            // location: 0 = envelope, 1 = header, 2 = body
            switch (location) {
                case 0:
                    result = envelope.getAttributeValue(name);
                    break;
                case 1:
                    SOAPHeader header = envelope.getHeader();
                    if (header == null) {
                        return null;
                    }
                    result = header.getAttributeValue(name);
                    break;
                case 2:
                    result = envelope.getBody().getAttributeValue(name);
                    break;
                default:
                    result = null;
            }
            name.release();
            return result;
        } catch (SOAPException e) {
            throw new RuntimeWrappedException(e);
        }
    }

    /**
     * Unlike the getter, location 1 creates the header if it is missing; locations outside 0 to 2
     * do nothing.
     */
    public void setElementAttribute(QName attributeName, String attributeValue, int location) {
        try {
            SOAPEnvelope envelope = part.getEnvelope();
            NameImpl name = (NameImpl) envelope.createName(attributeName.getLocalPart(), null, attributeName.getNamespaceURI());
            switch (location) {
                case 0:
                    envelope.addAttribute(name, attributeValue);
                    break;
                case 1:
                    getSOAPHeader().addAttribute(name, attributeValue);
                    break;
                case 2:
                    envelope.getBody().addAttribute(name, attributeValue);
                    break;
            }
        } catch (SOAPException e) {
            throw new RuntimeWrappedException(e);
        }
    }

    /**
     * Returns null for a missing header or a location outside 0 to 2.
     */
    public String getNamespace(String prefix, int location) {
        try {
            SOAPEnvelope envelope = part.getEnvelope();
            switch (location) {
                case 0:
                    return envelope.getNamespaceURI(prefix);
                case 1:
                    SOAPHeader header = envelope.getHeader();
                    if (header == null) {
                        return null;
                    }
                    return header.getNamespaceURI(prefix);
                case 2:
                    return envelope.getBody().getNamespaceURI(prefix);
            }
        } catch (SOAPException e) {
            throw new RuntimeWrappedException(e);
        }
        return null;
    }

    /**
     * Location 1 creates the header when absent; locations outside 0 to 2 do nothing.
     */
    public void setNamespace(String prefix, String namespace, int location) {
        try {
            SOAPEnvelope envelope = part.getEnvelope();
            switch (location) {
                case 0:
                    envelope.addNamespaceDeclaration(prefix, namespace);
                    break;
                case 1:
                    getSOAPHeader().addNamespaceDeclaration(prefix, namespace);
                    break;
                case 2:
                    envelope.getBody().addNamespaceDeclaration(prefix, namespace);
                    break;
            }
        } catch (SOAPException e) {
            throw new RuntimeWrappedException(e);
        }
    }

    /**
     * Does nothing; cached parts are cleared only through released, removeHeader and createBody.
     */
    public void releaseMessagePart(MessagePart part) {
    }

    /**
     * The attribute names come from MessageImpl's constants.
     */
    public QName getAttrQNameEncodingStyle() {
        return MessageImpl.ENCODING_STYLE_ATTR_QNAME;
    }

    public QName getAttrQNameMustUnderstand() {
        return MessageImpl.MUST_UNDERSTAND_ATTR_QNAME;
    }

    public QName getAttrQNameRole() {
        return MessageImpl.ACTOR_ATTR_QNAME;
    }

    /**
     * get the header on given position
     * headers possition is orded by appereance in the document
     *
     * @return header element on given possition
     * @throws IndexOutOfBoundsException if there is no header on this position
     */
    private SOAPHeaderElementImpl getHeaderElement(int pos) throws SOAPException {
        SOAPHeader head = part.getEnvelope().getHeader();
        if (head == null) {
            throw new SOAPException(new IndexOutOfBoundsException());
        }
        Iterator it = head.getChildElements();
        int i = 0;
        Object node = null;
        // i counts header elements seen; the loop stops once i passes pos, leaving node on the
        // header at index pos. Example: pos 1 with children [H0, text, H1] gives i = 1, 1, 2 and
        // stops on H1.
        while (it.hasNext()) {
            node = it.next();
            if (node instanceof SOAPHeaderElement) {
                i++;
            }
            if (i > pos) {
                break;
            }
        }
        // Reached when the children run out first; node may then be a non-header child, so the i
        // check is what rejects it. The no-header case above throws a SOAPException wrapping the
        // index error instead, which callers rewrap.
        if (node == null || i <= pos) {
            throw new IndexOutOfBoundsException("Message has only " + i + " headers. Get header at possition " + pos + " failed");
        }
        return (SOAPHeaderElementImpl) node;
    }

    /**
     * get the header with the given name
     *
     * @return header element with the given name, if this header exists or null
     *         otherwise
     * @throws MultipleHeadersException if more headers have this name
     */
    private SOAPHeaderElementImpl getHeaderElement(QName headerName) throws SOAPException, MultipleHeadersException {
        SOAPEnvelope envelope = part.getEnvelope();
        NameImpl name = (NameImpl) envelope.createName(headerName.getLocalPart(),
                null, headerName.getNamespaceURI());
        SOAPHeader soapheader = envelope.getHeader();
        if (soapheader == null) {
            return null;
        }
        // Only children with this name are iterated, so one next() plus a second hasNext() tells a
        // single match from a duplicate.
        Iterator it = soapheader.getChildElements(name);
        if (!it.hasNext()) {
            return null;
        }

        SOAPHeaderElementImpl header = (SOAPHeaderElementImpl) it.next();
        if (it.hasNext()) {
            throw new MultipleHeadersException("Multiple headers with name:" + headerName);
        }
        // the name is only needed for the lookup
        name.release();

        return header;
    }

    private HeaderPartImpl getHeaderPart(SOAPHeaderElementImpl header) {

        // Wraps a header element once; later lookups for the same element return the same part
        // until it is removed or released.
        HeaderPartImpl result = (HeaderPartImpl) headersMap.get(header);
        if (result == null) {
            result = new HeaderPartImpl(this, header);
            headersMap.put(header, result);
        }
        return result;
    }

    private HeaderPartImpl removeHeaderPart(SOAPHeaderElementImpl header) {
        return (HeaderPartImpl) headersMap.remove(header);
    }

    /**
     * Reuses the cached part only when it wraps this exact body object (identity, not equals);
     * otherwise a new part replaces it.
     */
    private MessagePart getBodyPart(SOAPBodyImpl body, boolean needsBody, boolean isInput) {
        if (bodyPart != null && body == bodyPart.getSOAPElement()) {
            return bodyPart;
        }
        bodyPart = new BodyPartImpl(this, body, needsBody, isInput);
        return bodyPart;
    }

    /**
     * A null fault means the body has none; writable is applied only when a new part is built.
     */
    private Fault getFaultPart(SOAPFaultImpl fault, boolean writable) {
        if (fault == null) {
            return null;
        }
        if (faultPart != null && fault == faultPart.getSOAPElement()) {
            return faultPart;
        }
        faultPart = newFault(this, fault, writable);
        return faultPart;
    }

    /**
     * Only entries keyed by a QName that propertyNameToQName maps to a local name in qname[1]
     * become attributes, in namespace qname[0]; values are cast to String. A null map adds
     * nothing.
     */
    private void addAttributes(SOAPElement child, Map properties) throws SOAPException {
        if (properties == null) {
            return;
        }
        Iterator it = properties.entrySet().iterator();
        SOAPEnvelope env = part.getEnvelope();
        String[] qname = new String[2];
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Object key = entry.getKey();
            Name attr = null;
            String value = (String) entry.getValue();
            // Reset so an entry that yields no name is skipped instead of reusing the previous
            // entry's name.
            qname[1] = null;
            if (key instanceof QName) {
                XmlRPCUtils.propertyNameToQName((QName) key, value, qname, "http://schemas.xmlsoap.org/soap/actor/next");
            }
            if (qname[1] != null) {
                attr = env.createName(qname[1], null, qname[0]);
                child.addAttribute(attr, value);
            }
        }
    }

    /**
     * Creates the header on demand, so the add and set methods work on an envelope that has none.
     */
    private SOAPHeaderImpl getSOAPHeader() throws SOAPException {
        SOAPEnvelope envelope = part.getEnvelope();
        SOAPHeaderImpl header = (SOAPHeaderImpl) envelope.getHeader();
        if (header == null) {
            header = (SOAPHeaderImpl) envelope.addHeader();
        }
        return header;
    }

    /**
     * Called by getFaultPart whenever a new fault part is needed; protected so a subclass can
     * return a FaultImpl subtype.
     */
    protected FaultImpl newFault(ReleaseListener listener, SOAPFaultImpl fault, boolean writable) {
        return new FaultImpl(listener, fault, writable);
    }

    public SOAPPartImpl getPart() {
        return part;
    }

    protected void setPart(SOAPPartImpl part) {
        this.part = part;
    }

    protected boolean isNeedsBody() {
        return needsBody;
    }

    public void setNeedsBody(boolean needsBody) {
        this.needsBody = needsBody;
    }

    protected boolean isInput() {
        return isInput;
    }

    public void setInput(boolean input) {
        isInput = input;
    }

    /**
     * Calls finalize() on the body part directly when one exists; its IOException propagates to
     * the caller.
     */
    protected void finalizeBodyPart() throws IOException {
        if (bodyPart != null) {
            ((BodyPartImpl) bodyPart).finalize();
        }
    }

    /**
     * ReleaseListener callback: drops the cache entry matching the node's type, so the next lookup
     * wraps a fresh part. Null and other node types are ignored.
     */
    public void released(Node node) {
        if (node == null) {
            return;
        }
        if (node instanceof SOAPHeaderElement) {
            headersMap.remove(node);
        } else if (node instanceof SOAPBody) {
            bodyPart = null;
        } else if (node instanceof SOAPFault) {
            faultPart = null;
        }
    }
}
