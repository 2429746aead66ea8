package com.ixretia.wasp.soap.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.soap.Name;
import javax.xml.soap.Node;
import javax.xml.soap.SOAPElement;

public class SAAJUtils {
    /**
     * @return the first child element of that name, or null
     */
    public static SOAPElement getChildElement(SOAPElement parent, Name name) {
        Iterator i = parent.getChildElements(name);
        return i.hasNext() ? (SOAPElement) i.next() : null;
    }

    /**
     * @return the text of the element, null for a null element
     */
    public static String getElementContent(SOAPElement element) {
        return element == null ? null : element.getValue();
    }

    /**
     * Detaches the children and gives them back to their pools.
     */
    public static void removeAllChildren(SOAPElement element) {
        // Children are copied to a list first, because detaching them while walking the live child
        // iterator could skip or fail.
        List children = new ArrayList();
        for (Iterator i = element.getChildElements(); i.hasNext();) {
            children.add(i.next());
        }
        for (Iterator i = children.iterator(); i.hasNext();) {
            Node node = (Node) i.next();
            node.detachNode();
            // Recycled nodes may be reused by the implementation, so neither the caller nor anyone
            // else should touch them afterwards.
            node.recycleNode();
        }
    }

    /**
     * Resolves "p:local" (or "local", in the default namespace) against the namespaces in scope
     * of the element.
     */
    public static QName stringToQName(SOAPElement element, String qName) {
        int colon = qName.indexOf(':');
        // With no colon the prefix is "", which looks up the default namespace. Example: "xs:int"
        // gives prefix "xs" and local "int".
        String prefix = colon == -1 ? "" : qName.substring(0, colon);
        String uri = element.getNamespaceURI(prefix);
        // An unbound prefix gives the empty namespace, not null. With colon -1 the substring
        // starts at 0, so the whole string is the local name.
        return new QName(uri == null ? "" : uri, qName.substring(colon + 1), prefix);
    }
}
