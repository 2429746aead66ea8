/*
 * A pooled, reusable SOAP 1.1 message that init fills lazily from a MessageSource: MIME headers
 * are read through MimeHeadersImpl, the envelope through a tokenizer handed to the SOAP part, and
 * attachments only as iteration reaches them through the source's parts iterator. release clears
 * every piece of state and then returns the instance to its pool, so init must be called again
 * before reuse. writeTo sends headers, the SOAP part and the attachments as parts of an
 * OutputMessage, or only the SOAP part to any other stream. clone rebuilds an equivalent message
 * through the stored MessageFactory.
 */
package com.ixretia.saaj.soap;

import com.idoox.soap.EnvelopeOutCache;
import com.idoox.util.Pool;
import com.ixretia.saaj.soap.bc.MessageImpl;
import com.ixretia.saaj.soap.pools.AttachmentPartPool;
import com.ixretia.wasp.soap.MessagePartImpl;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.Name;
import javax.xml.soap.Node;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.soap.Text;

import org.idoox.transport.OutputMessage;
import org.idoox.util.RuntimeWrappedException;
import org.idoox.wasp.Context;
import org.idoox.wasp.wsdl.SOAPMethodInfo;
import org.idoox.xml.Tokenizer;
import org.idoox.xml.TokenizerException;
import org.idoox.xml.TokenizerSource;
import org.ixretia.wasp.IWasp;
import org.ixretia.wasp.soap.AttachmentPartInternal;
import org.ixretia.wasp.soap.AutoCloseListener;
import org.ixretia.wasp.soap.MessagePart;
import org.ixretia.wasp.soap.MessageSource;
import org.ixretia.wasp.soap.MimeHeadersSource;
import org.ixretia.wasp.soap.WaspInternalSOAPMessage;
import org.ixretia.wasp.soap.util.LazyFillingTokenizer;
import org.ixretia.wasp.webservice.CallContext;

public class InitializableWaspSoapMessageImpl extends WaspInternalSOAPMessage
        implements PoolableObject {

    /**
     * Set by init and nulled by release and close; setAutoClose and cache do nothing while it is
     * null.
     */
    private MessageSource source;
    /**
     * Set by setPool; release hands the instance back to it once and then forgets it.
     */
    private Pool pool;

    private MimeHeadersImpl headers = new MimeHeadersImpl();
    /**
     * This initializer calls the overridable newSOAPPart before any subclass constructor or
     * subclass field initializer has run, so an override must not depend on subclass fields.
     */
    private SOAPPartImpl soapPart = newSOAPPart();
    private TokenizerSource tokenizerSource = new TokenizerSource();

    /**
     * Attachments loaded so far from the source or added by the caller; parts holds the source
     * parts not yet read, or null when there are none left to read.
     */
    private List attachments = new ArrayList();
    private Iterator parts;

    /**
     * Only addAttachmentPart increments this; lazy filling inside the iterator adds to the list
     * without changing it, so open iterators stay valid while they load parts.
     */
    transient volatile int attaModCount;

    private static final int BUFFER_SIZE = 1024;


    private MessageFactory messageFactory;
    private MessageImpl xmlRpcMessage;
    private String attachmentType;

    private static final String SOAP_ACTION = "SOAPAction";
    /**
     * MimeHeadersImpl keys its map by lowercase name, so lookups use this form while setSOAPAction
     * writes the mixed-case name.
     */
    private static final String SOAP_ACTION_LC = SOAP_ACTION.toLowerCase();

    public InitializableWaspSoapMessageImpl() {
        // A fresh instance carries a quoted empty SOAPAction header, the same state release
        // restores.
        setDefaultSOAPAction();
    }


    /**
     * Expects a fresh or released instance; the header, protocol, tokenizer, SOAP part and parts
     * steps run in this order, so a protocol mismatch is thrown after headers and attachmentType
     * have already been taken from the source.
     */
    public void init(MessageSource source) throws SOAPException, IOException {
        this.source = source;

        headers.init(this.source);
        attachmentType = source.getAttachmentType();
        if (!getXMLProtocol().equals(source.getXMLProtocol())) {
            throw new SOAPException("Unable to initialize '" + getXMLProtocol() +
                    "' WaspSOAPMessage from input which" +
                    "contains " + source.getXMLProtocol() +
                    " message!");
        }
        // The tokenizer is placed in tokenizerSource first because soapPart.init receives that
        // holder.
        tokenizerSource.setTokenizer(source.getXMLPartTokenizer());
        soapPart.init(this.source.getXMLPart(), attachmentType, tokenizerSource);

        try {
            // The IOException is wrapped in an unchecked exception even though init itself
            // declares IOException.
            parts = source.getParts();
        } catch (IOException e) {
            throw new RuntimeWrappedException(e);
        }
    }

    public String getXMLProtocol() {
        return "soap11";
    }


    /**
     * Clears headers, SOAP part, source, attachments, attributes and SOAPAction before the pool
     * release at the end, so another user never gets a half-reset instance.
     */
    public void release() {
        headers.removeAllHeaders();
        soapPart.clear();
        if (source != null) {
            source.release();
            source = null;
        }

        removeAllAttachments();
        parts = null;


        attachmentType = null;
        getAttributes().clear();
        setDefaultSOAPAction();
        xmlRpcMessage = null;
        if (pool != null) {
            // The field is nulled before aux.release, so a second call to release does not put the
            // instance into the pool again.
            Pool aux = pool;
            pool = null;
            aux.release(this);
        }
    }

    public void setPool(Pool pool) {
        this.pool = pool;
    }


    public String getContentDescription() {
        try {
            // The lowercase name is required because getMimeHeader looks the key up directly,
            // without converting case.
            return headers.getMimeHeader("content-description");
        } catch (IOException e) {
            throw new RuntimeWrappedException(e);
        }
    }

    public void setContentDescription(String description) {
        headers.setHeader("Content-Description", description);
    }

    public SOAPPart getSOAPPart() {
        return soapPart;
    }


    /**
     * Each loaded attachment is released; parts is also dropped, so source parts not yet read are
     * never turned into attachments.
     */
    public void removeAllAttachments() {
        for (final Iterator i = attachments.iterator(); i.hasNext();) {
            AttachmentPartImpl part = (AttachmentPartImpl) i.next();
            part.release();
        }
        attachments.clear();
        parts = null;
    }

    /**
     * Walking the iterator to the end turns every remaining non-XML source part into an
     * attachment. For example, with 2 attachments loaded and 3 non-XML parts unread, the result is
     * 5.
     */
    public int countAttachments() {
        if (parts != null) {
            if (parts.hasNext()) {
                final Iterator i = getAttachments();
                while (i.hasNext()) {
                    i.next();
                }
            }
        }

        return attachments.size();
    }


    public Iterator getAttachments() {
        // The iterator records the current modification count and throws
        // ConcurrentModificationException from hasNext if an attachment is added later.
        return new AttachmentPartIteraor(attaModCount);
    }

    public Iterator getAttachments(MimeHeaders headers) {
        return new NamedAttachmentPartIteraor(headers);
    }

    public void addAttachmentPart(AttachmentPart attachmentPart) {
        ++attaModCount;
        attachments.add(attachmentPart);
    }

    public AttachmentPart createAttachmentPart() {
        return AttachmentPartPool.getAttachmentPart();
    }

    public MimeHeaders getMimeHeaders() {
        return headers;
    }

    public void saveChanges() throws SOAPException {
    }

    public boolean saveRequired() {
        return false;
    }


    /**
     * A non-OutputMessage stream receives only the SOAP part; MIME headers and attachments are
     * written only through OutputMessage.
     */
    public void writeTo(OutputStream out) throws SOAPException, IOException {
        if (out instanceof OutputMessage) {
            OutputMessage om = (OutputMessage) out;
            // Only attachments already in the list are counted here; a type set earlier through
            // init or setAttachmentType is kept. The Wasp default is used first, and
            // multipart/related only when that default is null.
            if ((this.attachmentType == null) &&
                    (attachments.size() > 0)) {
                this.attachmentType = getDefaultAttachmentType();
                if (this.attachmentType == null) {
                    this.attachmentType = "multipart/related";
                }
            }

            // Passing false makes MimeHeadersImpl remove the Content-Type entry from its map
            // before writing, so that header is gone from this message afterwards.
            headers.writeTo(om, false);
            if (this.attachmentType != null) {
                om.setMultipartType(this.attachmentType);
            }
            try {
                soapPart.writeTo(om, this.attachmentType);
            }
            catch (TokenizerException e) {
                throw new SOAPException(e);
            }
            if (this.attachmentType != null) {
                // A single 1 KB buffer is shared by all attachment writes.
                byte[] buffer = new byte[BUFFER_SIZE];

                // Iterating here also loads any source parts not yet read, so they are written
                // too.
                final Iterator i = getAttachments();
                while (i.hasNext()) {
                    // nextPart is called before each attachment, so every attachment starts its
                    // own part after the SOAP part.
                    om.nextPart();
                    AttachmentPartImpl part = (AttachmentPartImpl) i.next();
                    part.writeTo(om, buffer);
                }
            }
            om.close();
        }
        else {
            try {
                soapPart.writeTo(out);
            } catch (TokenizerException e) {
                throw new SOAPException(e);
            }
        }
    }


    private String getDefaultAttachmentType() {
        // The Wasp instance is looked up from Context by name and cast, so it must implement
        // IWasp.
        IWasp iwasp = (IWasp) Context.getInstance("org.ixretia.wasp.Wasp");
        return iwasp.getDefaultAttachmentType();
    }


    protected String getContentType() throws IOException {
        return this.headers.getMimeHeader(MimeHeadersSource.CONTENT_TYPE_HEADER_LC);
    }

    protected void setContentType(String contentType) {
        this.headers.setHeader(MimeHeadersSource.CONTENT_TYPE_HEADER_LC, contentType);
    }

    /**
     * Walks the attachments list by index and pulls more attachments from the source parts only
     * once the index passes the end of the list.
     */
    private class AttachmentPartIteraor implements Iterator {

        private int version;
        private int index;

        public AttachmentPartIteraor(int version) {
            this.version = version;
        }

        public boolean hasNext() {
            // Only hasNext checks the version; next returns an element already in the list without
            // checking it.
            if (this.version != attaModCount) {
                throw new ConcurrentModificationException();
            }
            if (attachments.size() > index) {
                return true;
            } else {
                if (parts == null) {
                    return false;
                }
                if (!parts.hasNext()) {
                    return false;
                } else {
                    // Pulls parts until the list has an element at index or the parts run out,
                    // skipping XML parts. For example, at index 2 with 2 loaded and parts [xml,
                    // binary], the XML part is skipped and the binary one becomes attachment 2, so
                    // the result is true.
                    while (attachments.size() <= index) {
                        MessagePartImpl part = (MessagePartImpl) parts.next();
                        if (!part.isXmlPart()) {
                            // Each attachment built from a part comes from AttachmentPartPool
                            // through createAttachmentPart.
                            AttachmentPartImpl attachment = (AttachmentPartImpl) createAttachmentPart();
                            attachment.init(part);
                            attachments.add(attachment);
                        }
                        if (!parts.hasNext()) {
                            break;
                        }
                    }
                    return attachments.size() > index;
                }

            }
        }

        public Object next() {
            if (attachments.size() > index) {
                return attachments.get(index++);
            } else {
                if (hasNext()) {
                    return attachments.get(index++);
                } else {
                    throw new NoSuchElementException("Interator has reached the last element.");
                }
            }
        }

        public void remove() {
            // Removal is not supported and throws IllegalStateException rather than
            // UnsupportedOperationException.
            throw new IllegalStateException();
        }

    }

    /**
     * Filters the lazy attachment iterator down to parts that carry all the given MIME headers,
     * keeping one match looked ahead in next.
     */
    private class NamedAttachmentPartIteraor implements Iterator {

        private MimeHeaders headers;
        private Iterator all;
        private AttachmentPart next;

        public NamedAttachmentPartIteraor(MimeHeaders headers) {
            this.headers = headers;
            this.all = getAttachments();
        }

        public boolean hasNext() {
            // A match found by an earlier hasNext is kept until next consumes it, so repeated
            // hasNext calls do not skip elements.
            if (next != null) {
                return true;
            }
            AttachmentPartImpl aux = null;
            do {
                if (!all.hasNext()) {
                    return false;
                }
                aux = (AttachmentPartImpl) all.next();
            } while (!aux.hasAllHeaders(headers));

            next = aux;
            return true;
        }

        public Object next() {
            // Returning the look-ahead also clears it, so the following hasNext searches again.
            if (next != null || hasNext()) {
                AttachmentPart ret = next;
                next = null;
                return ret;
            } else {
                throw new NoSuchElementException("Interator has reached the last element.");
            }

        }

        public void remove() {
            throw new IllegalStateException();
        }

    }


    public void setAutoClose(boolean close, AutoCloseListener listener) {
        if (source != null) {
            source.setAutoClose(close, listener);
        }
    }

    public Tokenizer getBodyTokenzier() throws TokenizerException, IOException, SOAPException {
        return soapPart.getBodyTokenizer();
    }

    public void startProcessing() throws SOAPException {
        soapPart.startProcessing();
    }


    public void setLazyFillingTokenizer(LazyFillingTokenizer tokenizer) {
        soapPart.setLazyFillingTokenizer(tokenizer);
    }


    /**
     * Declares each namespace from the set on the envelope as wn0, wn1 and so on, skipping the
     * XML, XML Schema instance and XML Schema namespaces. For example, {urn:a, XML Schema, urn:b}
     * gives wn0 and wn1 in the set's iteration order.
     */
    public void writeNamespaces(SOAPMethodInfo methodInfo, Set namespaces, boolean writeNamespaces)
            throws SOAPException {
        SOAPEnvelope envelope = this.getSOAPPart().getEnvelope();

        if (writeNamespaces) {
            int pos = 0;

            for (Iterator i = namespaces.iterator(); i.hasNext();) {
                String ns = (String) i.next();
                if (!"http://www.w3.org/XML/1998/namespace".equals(ns)) {
                    if (!"http://www.w3.org/2001/XMLSchema-instance".equals(ns)) {
                        if (!"http://www.w3.org/2001/XMLSchema".equals(ns)) {
                            // pos grows only when a declaration is made, so the prefixes stay
                            // consecutive.
                            envelope.addNamespaceDeclaration("wn" + pos++, ns);
                        }
                    }
                }
            }
        }
        // The d and i declarations are added even when writeNamespaces is false.
        envelope.addNamespaceDeclaration("d", "http://www.w3.org/2001/XMLSchema");
        envelope.addNamespaceDeclaration("i", "http://www.w3.org/2001/XMLSchema-instance");
    }


    public void setEnvelopeOutCache(EnvelopeOutCache envelopeOutCache) {
        soapPart.setEnvelopeOutCache(envelopeOutCache);
    }

    public boolean hasFault() throws SOAPException {
        return soapPart.hasFault();
    }

    /**
     * A faultNotPresent marker in the call context answers false without reading the envelope;
     * otherwise the body is reached through getEnvelope.
     */
    public boolean hasFault(CallContext callContext) throws SOAPException {
        if (callContext != null) {
            if (callContext.getContextData().get("MessageSourceImpl.faultNotPresent") != null) {
                return false;
            }
        }

        return this.getSOAPPart().getEnvelope().getBody().hasFault();
    }

    public void setEnvelopePrefix(String prefix) throws SOAPException {
        // A null prefix leaves the current envelope prefix unchanged.
        if (prefix == null) {
            return;
        }

        soapPart.setEnvelopePrefix(prefix);
    }

    /**
     * The SOAP part and the attachments are fully loaded before the source is released, so their
     * content remains readable afterwards.
     */
    public void close() throws SOAPException {
        soapPart.load();
        countAttachments();
        // After this, setAutoClose and cache do nothing, and release no longer releases a source.
        if(source != null) {
            source.release();
            source = null;
        }
    }

    public void cache() {
        if (source != null) {
            source.cache();
        }
    }

    /**
     * Requires setMessageFactory to have been called; any SOAPException is printed and null is
     * returned instead of being thrown.
     */
    public Object clone() {
        try {
            SOAPMessage ret = messageFactory.createMessage();
            // The new message's header is detached here; cloneSOAPPart later removes whatever
            // envelope children remain before copying.
            ret.getSOAPPart().getEnvelope().getHeader().detachNode();

            MimeHeaders hs = ret.getMimeHeaders();
            // getHeadersMap loads every header from the source, and its keys are lowercase, so the
            // copy receives lowercase header names.
            Iterator i = headers.getHeadersMap().entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry entry = (Map.Entry) i.next();
                hs.addHeader((String) entry.getKey(), (String) entry.getValue());
            }

            cloneSOAPPart(ret.getSOAPPart());

            // A read attachment is initialised from the same message part as the original; one
            // made by the caller gets the original's data handler and MIME headers.
            i = getAttachments();
            while (i.hasNext()) {
                AttachmentPart attachmentPart = (AttachmentPart) i.next();
                AttachmentPart retAttachmentPart = ret.createAttachmentPart();
                // Every attachment in this message must implement AttachmentPartInternal for this
                // cast to succeed.
                MessagePart messagePart = ((AttachmentPartInternal) attachmentPart).getMessagePart();
                if (messagePart != null) {
                    ((AttachmentPartInternal) retAttachmentPart).init(messagePart);
                } else {
                    retAttachmentPart.setDataHandler(attachmentPart.getDataHandler());
                    for (Iterator h = attachmentPart.getAllMimeHeaders(); h.hasNext();) {
                        MimeHeader header = (MimeHeader) h.next();
                        retAttachmentPart.setMimeHeader(header.getName(), header.getValue());
                    }
                }
                ret.addAttachmentPart(retAttachmentPart);
            }

            return ret;
        }
        catch (SOAPException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Empties the target envelope, then copies this envelope's tree into it.
     */
    private void cloneSOAPPart(SOAPPart soapPart) throws SOAPException {
        SOAPEnvelope envelopeFrom = this.soapPart.getEnvelope();
        SOAPEnvelope envelopeTo = soapPart.getEnvelope();

        List removeNodes = new ArrayList();
        // Children are collected into a list first, so detaching them does not change the iterator
        // that is still walking them.
        for(Iterator i = envelopeTo.getChildElements();i.hasNext(); ) {
            removeNodes.add(i.next());
        }
        for(Iterator i = removeNodes.iterator(); i.hasNext(); ) {
            ((Node)i.next()).detachNode();
        }

        cloneElement(envelopeFrom, envelopeTo);
    }

    /**
     * Copies namespace declarations, then child nodes in order, recursing into elements, then
     * attributes. Child nodes must be Text or SOAPElement, and attribute names must be NameImpl,
     * for the casts to succeed.
     */
    private void cloneElement(SOAPElement fromParent, SOAPElement toParent) throws SOAPException {
        for(Iterator i = fromParent.getNamespacePrefixes(); i.hasNext(); ) {
            String prefix = (String) i.next();
            toParent.addNamespaceDeclaration(prefix, fromParent.getNamespaceURI(prefix));
        }
        for(Iterator i = fromParent.getChildElements(); i.hasNext(); ) {
            Node fromNode = (Node) i.next();
            if(fromNode instanceof Text) {
                toParent.addTextNode(fromNode.getValue());
            }
            else {
                SOAPElement fromElement = (SOAPElement) fromNode;
                Name elementName = fromElement.getElementName();
                SOAPElement toElement = toParent.addChildElement(elementName.getLocalName(), elementName.getPrefix(), elementName.getURI());
                cloneElement(fromElement, toElement);
            }
        }
        for(Iterator i =  fromParent.getAllAttributes(); i.hasNext(); ) {
            // NameImpl.clone takes a Name from NamePool and copies its local name, prefix and URI.
            Name attribute = (Name) ((NameImpl) i.next()).clone();
            toParent.addAttribute(attribute, fromParent.getAttributeValue(attribute));
        }
    }


    /**
     * Factory hook for the SOAP part; it runs during field initialization, before the constructor
     * body.
     */
    protected SOAPPartImpl newSOAPPart() {
        return new SOAPPartImpl();
    }

    protected void setDefaultSOAPAction() {
        setSOAPAction("");
    }

    /**
     * Returns the header without its surrounding quotes, or null when the header is missing or
     * blank. For example, "urn:x" in quotes gives urn:x, and the same value with surrounding
     * spaces gives urn:x after the trim.
     */
    public String getSOAPAction() {
        try {
            String header = headers.getMimeHeader(SOAP_ACTION_LC);
            if (header == null || header.length() == 0) {
                return null;
            }

            {
                char first = header.charAt(0);
                char last = header.charAt(header.length() - 1);

                // The length check stops a single quote character from counting as both the
                // opening and the closing quote; a header of just one quote is returned as it is.
                if (first == '"' && last == '"' && header.length() > 1) {
                    return header.substring(1, header.length() - 1);
                }
            }

            // This second pass handles quotes that sit inside surrounding whitespace.
            header = header.trim();
            if (header.length() == 0) {
                return null;
            }

            {
                char first = header.charAt(0);
                char last = header.charAt(header.length() - 1);

                if (first == '"' && last == '"' && header.length() > 1) {
                    return header.substring(1, header.length() - 1);
                }
            }

            return header;
        } catch (IOException e) {
            throw new RuntimeWrappedException(e);
        }
    }

    /**
     * A null action is stored like an empty one, and the value is always wrapped in double quotes.
     * For example, urn:x is stored as "urn:x" in quotes under SOAPAction.
     */
    public void setSOAPAction(String soapAction) {
        if (soapAction == null) {
            soapAction = "";
        }

        StringBuffer sa = new StringBuffer();
        sa.append('\"');
        sa.append(soapAction);
        sa.append('\"');

        headers.setHeader(SOAP_ACTION, sa.toString());
    }

    public String getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(String attachmentType) {
        // A non-null value makes writeTo send the message as multipart, even when there are no
        // attachments.
        this.attachmentType = attachmentType;
    }

    public MessageFactory getMessageFactory() {
        return messageFactory;
    }

    public void setMessageFactory(MessageFactory messageFactory) {
        this.messageFactory = messageFactory;
    }

    public void setXmlRpcMessage(MessageImpl message) {
        this.xmlRpcMessage = message;
    }

    public MessageImpl getXmlRpcMessage() {
        return this.xmlRpcMessage;
    }


    public QName getFaultCode() throws IllegalStateException, SOAPException {
        return soapPart.getFaultCode();
    }

}
