/*
 * Stand-in for the SAAJ 1.1 API (javax.xml.soap), written from this library's callers: the
 * registries serve SAAJ only from 1.2 on, where the node types are DOM nodes.
 */
package javax.xml.soap;

import java.util.Iterator;

public interface Detail extends SOAPElement {
    DetailEntry addDetailEntry(Name name) throws SOAPException;

    Iterator getDetailEntries();
}
