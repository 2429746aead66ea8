package com.ixretia.saaj.soap;

import com.idoox.soap.EnvelopeCaching;
import com.idoox.soap.EnvelopeOutCache;
import com.idoox.soap.UnsupportedMediaTypeException;
import com.idoox.soap.VersionMismatchException;
import com.idoox.util.StreamReaderWriterPool;
import com.idoox.xml.Element2Tokenizer;
import com.idoox.xml.Tokenizer2Writer;
import com.idoox.xml.XmlWriter;
import com.idoox.xml.XmlWriterPool;
import com.ixretia.saaj.soap.common.IParsingNode;
import com.ixretia.saaj.soap.common.SOAP11Constants;
import com.ixretia.saaj.soap.pools.SAAJNodePool;
import com.ixretia.wasp.soap.StopableTokenizer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;

import org.idoox.transport.OutputMessage;
import org.idoox.util.RuntimeWrappedException;
import org.idoox.xml.DeclaredPrefixesStack;
import org.idoox.xml.Token;
import org.idoox.xml.Tokenizer;
import org.idoox.xml.TokenizerException;
import org.idoox.xml.TokenizerSource;
import org.ixretia.wasp.soap.MessagePart;
import org.ixretia.wasp.soap.MimeHeadersSource;
import org.ixretia.wasp.soap.SOAPElementContent;
import org.ixretia.wasp.soap.util.LazyFillingTokenizer;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Holds one SOAP envelope with its MIME headers. The envelope is built lazily from a stored
 * tokenizer: setContent and parse only keep the tokenizer, and getEnvelope parses it on first use.
 * envelopeUsed records whether a caller has taken the envelope object, and clear and writeTo both
 * branch on it.
 */
public class SOAPPartImpl extends SOAPPart implements IParsingNode {
  protected MimeHeadersImpl headers;
  /**
   * Tokenizers handed out by getContent. Each is stopped before new content is set, so that no
   * tokenizer keeps building from an envelope that is about to be replaced.
   */
  private List tokenizers = new ArrayList();

  private Tokenizer tokenizer;
  DeclaredPrefixesStack dps = new DeclaredPrefixesStack();
  private SOAPEnvelopeImpl envelope;
  private boolean envelopeUsed;
  private boolean envelopeInitialized;
  private Token token = new Token();

  private LazyFillingTokenizer lazyFillingTokenizer;

  private EnvelopeOutCache envelopeOutCache;

  public SOAPPartImpl() {
    headers = new MimeHeadersImpl();
    headers.setHeader(MimeHeadersSource.CONTENT_TYPE_HEADER_LC, getSOAPContentType(null));
    //won't create envelope automatically
  }

  public void init(MessagePart mpart, String attachmentType, Source content)
      throws SOAPException, IOException {
    headers.init(mpart);
    String contentType = mpart.getContentType();
    if (contentType != null) {
      checkContentType(contentType, attachmentType);
    }
    setContent(content);
  }

  /**
   * Returns the SOAP <code>Envelope</code> object that is part of this
   * <code>SOAPPart</code> object. The envelope is created if it does not exist yet
   * and parsed lazily from the stored tokenizer.
   *
   * @return the SOAP <code>Envelope</code> object
   * @throws SOAPException if there is a SOAP error.
   * @see javax.xml.soap.SOAPPart#getEnvelope
   */
  public SOAPEnvelope getEnvelope() throws SOAPException {
    //envelope will not be replaced
    try {
      // The envelope is created only on demand. The constructor and clear never create it, so an
      // envelope that is set up but never read costs nothing.
      if (envelope == null) {
        createEnvelope();
      }
      // A stored tokenizer is parsed only once per content. envelopeInitialized blocks a second
      // parse, and setContent and clear reset it.
      if (tokenizer != null && !envelopeInitialized) {
        parseEnvelope(true);
      }
      // Marks the envelope as handed out. After this, setContent drops it instead of refilling it,
      // and clear recycles it instead of reusing it.
      envelopeUsed = true;
      return envelope;
    } catch (ParseException pe) {
      throw new SOAPException("Exception while parsing", pe);
    }
  }

  // MIME headers access
  /**
   * Removes all MIME headers that match the given name.
   *
   * @param header a <code>String</code> giving the name of the MIME header(s) to be removed
   */
  public void removeMimeHeader(String header) {
    headers.removeHeader(header);
  }

  /**
   * Removes all the header entries from this <code>SOAPPart</code> object.
   */
  public void removeAllMimeHeaders() {
    headers.removeAllHeaders();
  }

  /**
   * Gets all the values for the specified MIME header name.  The <code>String</code> objects
   * contained in the <code>String</code> array may be values for any <code>MIMEHeader</code>
   * objects in this <code>SOAPPart</code> object that match the given name.
   *
   * @param name the name of the header for which values will be returned
   * @return a <code>String</code> array with all of the values for the specified header
   * @see #setMimeHeader
   */
  public String[] getMimeHeader(String name) {
    return headers.getHeader(name);
  }

  /**
   * Changes the first header entry that matches the given header name so that its value is the
   * one given, adding a new header with the given name and value if no existing header is a match.
   *
   * @param name  a <code>String</code> with the name of the header for which to search
   * @param value a <code>String</code> with the value that is to be set as the value
   * @see #getMimeHeader
   */
  public void setMimeHeader(String name, String value) {
    headers.setHeader(name, value);
  }

  /**
   * Adds a header entry with the specified name and value to this <code>SOAPPart</code> object.
   *
   * @param name  a <code>String</code> with the name of the header to be added
   * @param value a <code>String</code> with the value of the header to be added
   * @see #getMimeHeader
   */
  public void addMimeHeader(String name, String value) {
    headers.addHeader(name, value);
  }


  /**
   * Retrieves all the headers for this <code>SOAPPart</code> object as an iterator over
   * the <code>MimeHeader</code> objects.
   *
   * @return an <code>Iterator</code> object with all of the Mime headers for this
   *         <code>SOAPPart</code> object
   */
  public Iterator getAllMimeHeaders() {
    return headers.getAllHeaders();
  }

  /**
   * Retrieves all <code>MimeHeader</code> objects that match a name in the
   * given array.
   *
   * @param names a <code>String</code> array with the name(s) of the MIME headers to be returned
   * @return all of the MIME headers that match one of the names in the given array
   *         as an <code>Iterator</code> object
   */
  public Iterator getMatchingMimeHeaders(String[] names) {
    return headers.getMatchingHeaders(names);
  }

  /**
   * Retrieves all <code>MimeHeader</code> objects whose name does
   * not match a name in the given array.
   *
   * @param names a <code>String</code> array with the name(s) of the header not to be returned
   * @return all of the MIME headers in this <code>SOAPPart</code> object except those that
   *         match one of the names in the given array. The nonmatching MIME headers are returned as an
   *         <code>Iterator</code> object.
   */
  public Iterator getNonMatchingMimeHeaders(String[] names) {
    return headers.getNonMatchingHeaders(names);
  }

  // SOAP-specific stuff
  /**
   * Sets the content of this <code>SOAPPart</code> object's envelope with the data from
   * the given source.  A <code>null</code> source only stops the tokenizers handed out so far.
   *
   * @param source the <code>Source</code> object to be set as the content of this <code>SOAPPart</code> object
   * @throws SOAPException if there is an error in setting the source as the content
   */
  public void setContent(Source source) throws SOAPException {
    // A null source only stops and forgets the handed-out tokenizers. The stored tokenizer and the
    // envelope stay as they are, so their elements can be reused.
    if (source == null) {
      // reset -- but leave elements avaiable for reuse
      for (Iterator iter = tokenizers.iterator(); iter.hasNext();) {
        ((SOAPElement2Tokenizer) iter.next()).stopBuild();
      }
      tokenizers.clear();
      return;
    }
    // An envelope that a caller already holds is dropped rather than refilled, so that caller's
    // object is not overwritten by the new content. An envelope that was never handed out is kept
    // and re-parsed later.
    if ((envelope != null) && (envelopeUsed)) {
      envelope = null;
      envelopeUsed = false;
    }
    envelopeInitialized = false;
    Tokenizer tokenizer = null;
    // add current elements to reusable set
    for (Iterator iter = tokenizers.iterator(); iter.hasNext();) {
      ((SOAPElement2Tokenizer) iter.next()).stopBuild();
    }
    tokenizers.clear();

    // Only a TokenizerSource or a DOMSource wrapping an Element yields a tokenizer. Any other
    // source, or a DOM node that is not an Element, stores a null tokenizer, and getEnvelope then
    // returns the empty envelope without parsing.
    if (source instanceof TokenizerSource) {
      tokenizer = ((TokenizerSource) source).getTokenizer();
    } else if (source instanceof DOMSource) {
      Node node = ((DOMSource) source).getNode();
      if (node instanceof Element) {
        tokenizer = new Element2Tokenizer((Element) node);
      }
    }
    try {
      parse(tokenizer, null, true, null);
    } catch (Exception e) {
      throw new SOAPException(e);
    }
  }

  /**
   * Returns the content of this <code>SOAPPart</code> object's envelope.
   *
   * @return the <code>Source</code> object with the content of the <code>SOAPPart</code> object
   * @throws javax.xml.soap.SOAPException if there is a problem in accessing the content
   * @see javax.xml.soap.SOAPPart#setContent
   */
  public Source getContent() throws SOAPException {
    // Each call hands out a new tokenizer over the envelope and records it, so that setContent can
    // stop it later.
    TokenizerSource tsource = new TokenizerSource();

    SOAPEnvelope envelope = getEnvelope();

    Tokenizer tokenizer = ((SOAPEnvelopeImpl) envelope).getTokenizer();
    tokenizers.add(tokenizer);

    tsource.setTokenizer(tokenizer);
    return tsource;
  }


  /**
   * Stores the tokenizer; the envelope is parsed from it lazily when it is first accessed.
   *
   * @param tokenizer tokenizer to parse XML from
   * @param thisElement not used
   * @param copyTokenizer not used
   * @param dps not used
   * @exception ParseException
   */
  public void parse(Tokenizer tokenizer, Token thisElement, boolean copyTokenizer, DeclaredPrefixesStack dps) throws ParseException {
    // Only stores the tokenizer; no parsing happens here. Errors in the XML therefore show up only
    // at the first getEnvelope, wrapped in a SOAPException.
    this.tokenizer = tokenizer;
  }


  private void parseEnvelope(boolean copyTokenizer) throws ParseException {
    // Skip to the first start element (state 2) or the end of the document (state 1)
    byte state = this.tokenizer.currentState();
    try {
      // Advances past prolog events to the first start element. If the document ends first, the
      // loop stops with state 1, and that case is reported as an error.
      while ((state != 2) && (state != 1)) {
        state = this.tokenizer.next();
      }
      if (state == 1) {
        throw new ParseException("Can't find start token");
      }
      this.tokenizer.readToken(token);
      // Resets the reused prefix stack before pushing the envelope's own declarations, so prefixes
      // from an earlier parse do not leak into this one.
      dps.used=0;
      tokenizer.pushNewlyDeclaredPrefixes(dps);
      // Steps past the envelope start tag so that the envelope element parses its children. The
      // placeholder header and body added by createEnvelope, or those of earlier content, are
      // removed first, with that content's parse state, so they are not kept alongside the parsed
      // ones.
      this.tokenizer.next();
      envelope.subelements.clear();
      envelope.tokenizer = null;
      envelope.readSubelements = 0;
      envelope.lastPartiallyLoaded = -1;
      envelope.parse(tokenizer, token, copyTokenizer, dps);
      envelopeInitialized = true;
    } catch (Exception ex) {
      throw new ParseException("Exception while parsing", ex);
    }
  }


  /**
   * Creates a new envelope element if the given name is the envelope name of this part.
   *
   * @param name the <code>Name</code> for the newly-created <code>SOAPElement</code> object
   * @return a new envelope <code>SOAPElement</code> object
   * @throws VersionMismatchException if the name is not the envelope name
   */
  public SOAPElement getSOAPElement(Name name) {
    SOAPElementImpl el = null;
    //check for namespace
    if (name.equals(getEnvelopeName())) {
      el = newEnvelope();
      // The name is cloned so that later prefix changes on the envelope (see setEnvelopePrefix) do
      // not alter the caller's Name object.
      el.name = (Name) ((NameImpl)name).clone();
      //envelope is computed lazily, as it's expensive to parse whole document when it's not really useful
    }
    else {
      throw new VersionMismatchException();
    }
    return el;
  }


/**
 * Resets this part for reuse; an unused envelope is kept and reset, a used one is recycled.
 */
  public void clear() {
    // headers are always cleared in this case
    if (!envelopeUsed) {
      // Unused-envelope path: the envelope object is kept and reset in place for the next message.
      // Its namespaces are reduced to the envelope prefix binding, and header and body are put
      // back if none are present.
      headers.removeAllHeaders();
      headers.setHeader(MimeHeadersSource.CONTENT_TYPE_HEADER_LC, getSOAPContentType(null));
      if (envelope != null) {
        envelope.namespaces.clear();
        NameImpl en = (NameImpl) envelope.name;
        NameImpl gen = (NameImpl) getEnvelopeName();
        // The name is replaced only if it differs, for example after setEnvelopePrefix. This
        // restores the default prefix before the namespace declaration is rebuilt.
        if (!gen.exactlySame(en)) {
          envelope.name = (Name) gen.clone();
        }
        envelope.namespaces.put(envelope.name.getPrefix(), envelope.name.getURI());
        envelope.readSubelements = 0;
        // An envelope whose subelements were cleared gets its header and body back, so it looks
        // like a fresh envelope again.
        if (envelope.subelements.size() == 0) {
          try {
            envelope.subelements.add(envelope.getHeader());
            envelope.subelements.add(envelope.getBody());
          } catch (SOAPException ex) {
            throw new RuntimeWrappedException(ex);
          }
        }
      }
      tokenizer = null;
      if (envelope != null && envelope.body != null) {
        envelope.body.attributes.clear();
      }
    } else {
      // Used-envelope path: a caller may still hold the envelope, so it is recycled and a new one
      // is created on the next getEnvelope.
      headers.removeAllHeaders();
      headers.setHeader(MimeHeadersSource.CONTENT_TYPE_HEADER_LC, getSOAPContentType(null));
      tokenizer = null;
      tokenizers.clear();
      envelope.recycleNode();
      envelope = null;
      envelopeUsed = false;
    }
    envelopeInitialized = false;
    lazyFillingTokenizer = null;
    envelopeOutCache = null;
  }

  public void writeTo(OutputMessage out, String attachmentType) throws SOAPException, IOException, TokenizerException {
    writeContentType(out, attachmentType);
    headers.writeTo(out, false);
    XmlWriter xout = XmlWriterPool.getXmlWriter();
    Writer writer = StreamReaderWriterPool.getOutputStreamUTFWriter(out);

    boolean leaveEnvelopeStartTag = true;
    // Without a lazy-filling tokenizer, the whole envelope is streamed from a tokenizer over the
    // current tree.
    if (lazyFillingTokenizer == null) {
      xout.init(writer, true);
      TokenizerSource tsource = (TokenizerSource) getContent();
      SOAPElement2Tokenizer tok = (SOAPElement2Tokenizer) tsource.getTokenizer();
      // Stops the handed-out tokenizer from building nodes, so the copy only reads the envelope
      // and leaves it as it is.
      tok.stopBuild(); // we control from where parsing should resume (based on serializer)
      Tokenizer2Writer.copy(tok, xout);
    } else if (!envelopeUsed) {
      SOAPEnvelopeImpl env = (SOAPEnvelopeImpl) getEnvelope();
      // The cached start tag is written only when caching is enabled and a cache was set.
      // Otherwise the envelope start tag is built from its prefix map and attributes.
      if (!EnvelopeCaching.isEnabled() || envelopeOutCache == null) {
        xout.init(writer, true);
        Name envelopeName = getEnvelopeName();
        xout.enter(envelopeName.getURI(), envelopeName.getLocalName());

        java.util.Map namespaces = env.getPrefixMap();
        Iterator i = namespaces.entrySet().iterator();

        while (i.hasNext()) {
          Map.Entry entry = (Map.Entry) i.next();
          xout.setPrefixForNamespace((String) entry.getKey(), (String) entry.getValue());
        }
        for (Iterator it = env.getAllAttributes(); it.hasNext();) {
          Name n = (Name) it.next();
          xout.writeAttribute(n.getURI(), n.getLocalName(), env.getAttributeValue(n));
        }
      } else {
        out.setStringHeader("X-WASP-Message-ID", envelopeOutCache.envelopeHeaderID);
        xout.init(writer, false, false);
        // The cached start tag is written raw, past the XmlWriter. The writer is then told which
        // prefixes that tag declares, and it must close the envelope by hand below.
        writer.write(envelopeOutCache.envelopeStartTag);
        if (envelopeOutCache.prefixes != null) {
          for (int i = 0; i < envelopeOutCache.prefixes.length; i++) {
            xout.addKnownPrefixForNamespace(envelopeOutCache.prefixes[i], envelopeOutCache.namespaces[i]);
          }
        }
        leaveEnvelopeStartTag = false;
      }
      Name bodyName = env.getBodyName();
      xout.enter(bodyName.getURI(), bodyName.getLocalName());
      // put attributes, namespaces, nsprefixes and attributes of body
      SOAPBodyImpl body = (SOAPBodyImpl) env.getBody();
      java.util.Map namespaces = body.getPrefixMap();
      Iterator i = namespaces.entrySet().iterator();

      while (i.hasNext()) {
        Map.Entry entry = (Map.Entry) i.next();
        xout.setPrefixForNamespace((String) entry.getKey(), (String) entry.getValue());
      }
      for (Iterator it = body.getAllAttributes(); it.hasNext();) {
        Name n = (Name) it.next();
        xout.writeAttribute(n.getURI(), n.getLocalName(), body.getAttributeValue(n));
      }
      body.tokenizer = null;
      lazyFillingTokenizer.writeTo(xout);
      xout.leave();
      if (leaveEnvelopeStartTag) {
        xout.leave();
      } else {
        String prefix = env.getElementName().getPrefix();
        // Builds the closing tag for the raw start tag. A prefix "soapenv" gives "soapenv:", and a
        // null or empty prefix gives none, so the result is "</Envelope>".
        if (prefix == null) {
          prefix = "";
        } else if (prefix.length() > 0) {
          prefix = prefix + ":";
        }
        writer.write("</" + prefix + "Envelope>");
      }
      // getEnvelope above set envelopeUsed only for this write, so it is reset here, together with
      // the body and header usage flags.
      envelopeUsed = false;
      envelope.usedBody = false;
      envelope.usedHeader = false;
    } else {
      // The envelope was handed out and may have been modified, so it is serialized from the
      // model. The lazy tokenizer is linked to the writer first.
      xout.init(writer, true);
      lazyFillingTokenizer.setWriter(xout);
      TokenizerSource tsource = (TokenizerSource) getContent();
      SOAPElement2Tokenizer tok = (SOAPElement2Tokenizer) tsource.getTokenizer();
      tok.stopBuild(); // we control from where parsing should resume (based on serializer)
      Tokenizer2Writer.copy(tok, xout);
    }
    writer.flush();
    XmlWriterPool.releaseXmlWriter(xout);
    StreamReaderWriterPool.releaseOutputStreamUTFWriter(writer);
  }

  public void writeTo(OutputStream out) throws SOAPException, IOException, TokenizerException {
    XmlWriter xout = XmlWriterPool.getXmlWriter();
    Writer writer = StreamReaderWriterPool.getOutputStreamUTFWriter(out);
    xout.init(writer, true);
    TokenizerSource tsource = (TokenizerSource) getContent();
    SOAPElement2Tokenizer tok = (SOAPElement2Tokenizer) tsource.getTokenizer();
    tok.stopBuild(); // we control from where parsing should resume (based on serializer)
    Tokenizer2Writer.copy(tok, xout);
    writer.flush();
    XmlWriterPool.releaseXmlWriter(xout);
    StreamReaderWriterPool.releaseOutputStreamUTFWriter(writer);
  }

  protected String getOutputContentType(String attachmentType) {
    // The charset parameter is appended for every attachment type except DIME.
    if ("application/dime".equals(attachmentType)) {
      return getSOAPContentType(attachmentType);
    } else {
      return getSOAPContentType(attachmentType) + ";charset=UTF-8";
    }
  }

  /**
   * Returns the content-type of the message being manipulated in this
   * <code>SOAPPart</code> object.
   *
   * @return a <code>String</code> representing the content-type of this
   *         <code>SOAPPart</code> object
   * @throws IOException if the header cannot be read
   */
  public String getContentType() throws IOException {
    // if there is something explicitly set, return it
    return headers.getMimeHeader(MimeHeadersSource.CONTENT_TYPE_HEADER_LC);
  }

  public void setContentType(String contentType) {
    setMimeHeader(MimeHeadersSource.CONTENT_TYPE_HEADER_LC, contentType);
  }


  protected Name getEnvelopeName() {
    return SOAP11Constants.ENVELOPE;
  }

  protected SOAPElementImpl newEnvelope() {
    return (SOAPElementImpl) SAAJNodePool.getNode(SAAJNodePool.SOAP_ENVELOPE);
  }

  protected String getSOAPContentType(String attachmentType) {
    if (attachmentType == null) {
      return ("text/xml");
    } else {
      if ("application/dime".equals(attachmentType)) {
        // For DIME the returned content type is the SOAP envelope namespace URI, not a MIME type.
        return ("http://schemas.xmlsoap.org/soap/envelope/");
      } else {
        return ("text/xml");
      }
    }
  }

  public void checkContentType(String contentType, String attachmentType) throws SOAPException, IOException {
    String contentTypeTemplate = getSOAPContentType(attachmentType);
    // This is a prefix match, so parameters such as ";charset=UTF-8" after the base type are
    // accepted.
    if ((contentType == null) || (!contentType.startsWith(contentTypeTemplate))) {
      throw new UnsupportedMediaTypeException(getContentType());
    }
  }

  public void startProcessing() throws SOAPException {
    //reinitializes part for use with getEnvelope
    envelopeUsed = false;
  }

  public void setLazyFillingTokenizer(LazyFillingTokenizer lazyFillingTokenizer) {
    this.lazyFillingTokenizer = lazyFillingTokenizer;
  }


  public Name getBodyName() {
    return SOAP11Constants.BODY;
  }

  public Tokenizer getBodyTokenizer() throws TokenizerException, IOException, SOAPException {
    // The stored tokenizer is scanned for the body start tag only if the body model has not been
    // used. Otherwise the body's own content tokenizer is returned.
    if ((this.tokenizer != null) && ((!envelopeUsed) || (!envelope.isUsedBody()))) {
      byte stateCurrent = this.tokenizer.currentState();
      Name bodyName = getBodyName();
      // state 2 is a start element, state 1 the end of the document
      while (true) {
        if ((stateCurrent == 2)) {
          tokenizer.readToken(token);
          if (token.getLocalName().equals(bodyName.getLocalName()) && token.getNamespace().equals(bodyName.getURI())) {
            break;
          }
        }
        if (stateCurrent == 1) {
          break;
        }
        // Every start element is checked against the body name by local name and namespace. The
        // scan stops at the first match or at the end of the document.
        stateCurrent = tokenizer.next();
      }
      // Don't have body
      if (stateCurrent == 1) {
        throw new RuntimeException("Message doesn't contain body.");
      }
      // Cannot stop tokenizer here => ns declarations after Envelope
      return this.tokenizer;
    } else {
      // There is no need to build envelope
      StopableTokenizer stoppableTokenizer = (StopableTokenizer) ((SOAPElementContent) envelope.getBody()).getContent();
      stoppableTokenizer.stopBuild();
      return stoppableTokenizer;
    }
  }

  public void setEnvelopeOutCache(EnvelopeOutCache envelopeOutCache) {
    this.envelopeOutCache = envelopeOutCache;
  }

  public boolean hasFault() throws SOAPException {
    if (!envelopeUsed) {
      return false;
    } else {
      return envelope.hasFault();
    }
  }

  private void createEnvelope() throws SOAPException {
    // createEnvelope builds an empty envelope with a header, a body and the envelope namespace
    // declared. getEnvelope may then fill it from the tokenizer.
    envelope = (SOAPEnvelopeImpl) getSOAPElement(getEnvelopeName());
    NameImpl name = (NameImpl) envelope.getElementName();
    envelope.addNamespaceDeclaration(name.prefix, name.uri);
    envelope.addHeader();
    envelope.addBody();
    envelope.setEmpty();
  }

  public MimeHeadersImpl getMimeHeadersImpl() {
    return headers;
  }

  protected void writeContentType(OutputMessage out, String attachmentType) throws IOException {
    out.setContentType(getOutputContentType(attachmentType));
  }

  // Renames the envelope prefix and rebinds its namespace declaration
  public void setEnvelopePrefix(String envelopePrefix) throws SOAPException {
    // Does nothing if the prefix is already the default one. Otherwise it moves the namespace
    // binding from the old prefix to the new one, on the envelope's own cloned name.
    if (getEnvelopeName().getPrefix().equals(envelopePrefix)) return;
    SOAPEnvelopeImpl env = (SOAPEnvelopeImpl) getEnvelope();
    NameImpl name = (NameImpl) env.getElementName();
    env.namespaces.remove(name.prefix);
    name.prefix = envelopePrefix;
    env.namespaces.put(name.prefix, name.uri);
  }

  public void load() throws SOAPException {
    // Goes through the child elements so that the lazily parsed children are built now.
    Iterator it = getEnvelope().getChildElements();
    while (it.hasNext()) {
      it.next();
    }
  }

  public QName getFaultCode() throws SOAPException {
    SOAPFaultImpl fault = (SOAPFaultImpl) getEnvelope().getBody().getFault();
    if (fault != null) {
      return fault.getFaultCodeQName();
    } else {
      // Called on a message without a fault, this throws instead of returning null.
      throw new IllegalStateException("Cannot get fault code of SOAP message that does not contain fault! SOAPMessage:" + this.toString());
    }
  }

  public String toString() {
    try {
      StringWriter sw = new StringWriter();
      XmlWriter xo = new XmlWriter(sw, false);
      // Each call hands out a new tokenizer through getContent, and calling getContent also marks
      // the envelope as used.
      Tokenizer tn = ((TokenizerSource) getContent()).getTokenizer();
      Tokenizer2Writer.copy(tn, xo);
      xo.flush();
      return sw.toString();
    } catch (Exception e) {
      return "Unable to get string representation of this SOAPPart:" + e;
    }
  }

}
