/*
 * Wraps one SOAP element as an xmlrpc MessagePart, deriving its tokenizer, qualified name, text
 * content and property map from the element on first request and caching each in a field. Cached
 * values are not refreshed afterwards, so later changes to the element are not reflected. The
 * property map holds the element's namespace, local name and encoding style under the Constants
 * keys, plus each attribute keyed by its QName.
 */
package com.ixretia.saaj.soap.bc;

import com.ixretia.saaj.soap.NameImpl;
import com.ixretia.saaj.soap.SOAPElementImpl;
import com.ixretia.saaj.soap.util.ReleaseListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.Text;

import org.idoox.xml.TokenWriter;
import org.idoox.xml.Tokenizer;
import org.idoox.xmlrpc.Constants;
import org.idoox.xmlrpc.MessagePart;
import org.idoox.xmlrpc.MessageProcessingException;

/**
 * This class is a part on incoming, outgoing or just created Message
 * This class is a wrapper for SOAPBody (SOAPHeaderElement or SOAPFault)
 */
public class AbstractMessagePart extends SOAPElementMessagePart implements MessagePart {

    protected Tokenizer tokenizer;
    protected QName qname;
    protected String stringContent;
    /**
     * Built lazily by getPartProperties; null until first use.
     */
    protected Map props;

    /**
     * creates a MessagePart wrapping the given element
     */
    public AbstractMessagePart(ReleaseListener listener, SOAPElementImpl element) {
        super(listener);
        setSOAPElement(element);
        tokenizer = null;
        props = null;
        stringContent = null;
        qname = null;
    }

    public String getPartProperty(QName property) {
        return (String) getPartProperties().get(property);
    }

    /**
     * Allocates the map before fillProperties, which writes into props directly.
     */
    public Map getPartProperties() {
        if (props == null) {
            props = new HashMap(13);
            fillProperties();
        }
        return props;
    }

    /**
     * Writes into props, which must already be allocated, as getPartProperties ensures.
     */
    protected void fillProperties() {
        SOAPElement element = getSOAPElement();
        Name elementName = element.getElementName();
        props.put(Constants.NAMESPACE_PROPERTY, elementName.getURI());
        props.put(Constants.NAME_PROPERTY, elementName.getLocalName());

        props.put(Constants.ENCODING_STYLE_PROPERTY, element.getEncodingStyle());

        Iterator it = element.getAllAttributes();
        while (it.hasNext()) {
            NameImpl attName = (NameImpl) it.next();
            String value = element.getAttributeValue(attName);
            // Attribute names become javax QNames of namespace and local name, so any prefix is
            // dropped.
            props.put(new QName(attName.getURI(), attName.getLocalName()), value);
        }
    }

    public Tokenizer getTokenizer() {
        if (tokenizer == null) {
            tokenizer = getSOAPElement().getTokenizer();
        }
        return tokenizer;
    }

    /**
     * Always throws; no writer is offered for this part's content.
     */
    public TokenWriter getContentTokenWriter() throws IOException {
        throw new RuntimeException("Unsupported exception");
    }

    public QName getQName() {
        if (qname == null) {
            Name elementName = getSOAPElement().getElementName();
            qname = new QName(elementName.getURI(), elementName.getLocalName());
        }
        return qname;
    }

    /**
     * Concatenates the values of all text children, and any child element raises
     * MessageProcessingException. Example: text children "ab" and "cd" give "abcd". With no
     * children the result is null and is not cached, so later calls check again.
     */
    public String getStringContent() throws MessageProcessingException {
        if (stringContent == null) {
            Iterator it = getSOAPElement().getChildElements();
            StringBuffer result = new StringBuffer();
            if (!it.hasNext()) {
                return null;
            }
            while (it.hasNext()) {
                Object o = it.next();
                if (o instanceof SOAPElement) {
                    throw new MessageProcessingException("Header does not have only CONTENT");
                }
                result.append(((Text) o).getValue());
            }
            stringContent = result.toString();
        }
        return stringContent;
    }
}
