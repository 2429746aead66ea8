package com.ixretia.saaj.soap.bc;

import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;

import org.idoox.xml.Attribute;
import org.idoox.xml.Token;
import org.idoox.xmlrpc.Constants;

/**
 * Turns a header's name and part properties into a start tag and attribute names.
 */
public class XmlRPCUtils {

    /**
     * Fills token with the start tag of an element of this name. The prefix is left null for the
     * element to resolve. Each property that propertyNameToQName maps to an attribute name becomes
     * an attribute with the property's value.
     *
     * @param nextActor passed on to propertyNameToQName
     */
    public static void createToken(QName name, Map properties, Token token, String nextActor) {
        token.localName = name.getLocalPart();
        token.uri = name.getNamespaceURI();
        // Null leaves the prefix for the element to resolve.
        token.prefix = null;
        token.type = 2;
        // Resets the attribute count, so attributes from an earlier use of the token are dropped.
        token.attEnd = 0;
        // Null properties give a start tag with no attributes.
        if (properties == null) {
            return;
        }
        String[] qname = new String[2];
        for (Iterator it = properties.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            String value = (String) entry.getValue();
            // Reset on each pass, so a skipped property does not reuse the previous attribute
            // name.
            qname[1] = null;
            // Keys that are not QNames are never written.
            if (entry.getKey() instanceof QName) {
                propertyNameToQName((QName) entry.getKey(), value, qname, nextActor);
            }
            if (qname[1] != null) {
                token.ensureCapacity(token.attEnd + 1);
                // The Attribute already in this slot is reused and its fields overwritten.
                Attribute attribute = token.attArr[token.attEnd++];
                attribute.uri = qname[0];
                attribute.localName = qname[1];
                attribute.prefix = null;
                // The local name alone, since the prefix is left unresolved.
                attribute.qName = qname[1];
                attribute.value = value;
            }
        }
    }

    /**
     * Sets qname[0] to the URI and qname[1] to the local name of the attribute that the property
     * is written as. The encoding style property becomes the SOAP 1.1 encodingStyle attribute and
     * any other key is the attribute's own name. qname is left as it is when the property is no
     * attribute: the name and namespace properties, a null value, and an actor of nextActor.
     *
     * @param nextActor the actor a header block is taken to have when it carries no actor
     *            attribute, so an actor property with this value is not written
     */
    public static void propertyNameToQName(QName property, String value, String[] qname, String nextActor) {
        // && binds tighter than ||, so the nextActor comparison applies only to the actor
        // property. Example: an actor equal to nextActor is skipped, while any other actor is
        // written.
        if (value == null || Constants.NAMESPACE_PROPERTY.equals(property) || Constants.NAME_PROPERTY.equals(property)
                || MessageImpl.ACTOR_ATTR_QNAME.equals(property) && value.equals(nextActor)) {
            return;
        }
        if (Constants.ENCODING_STYLE_PROPERTY.equals(property)) {
            // Example: ENCODING_STYLE_PROPERTY with value "x" becomes the attribute
            // encodingStyle="x" in the SOAP 1.1 envelope namespace.
            property = MessageImpl.ENCODING_STYLE_ATTR_QNAME;
        }
        qname[0] = property.getNamespaceURI();
        qname[1] = property.getLocalPart();
    }
}
