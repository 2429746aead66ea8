/*
 * Stand-in for the SAAJ 1.1 API (javax.xml.soap), written from this library's callers: the
 * registries serve SAAJ only from 1.2 on, where the node types are DOM nodes.
 */
package javax.xml.soap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A list of MIME headers; names compare without regard to case, and a name may repeat.
 */
public class MimeHeaders {
    private final List headers = new ArrayList();

    /**
     * @return all values of the named header, or null when there is none
     */
    public String[] getHeader(String name) {
        List values = new ArrayList();
        for (Iterator i = headers.iterator(); i.hasNext();) {
            MimeHeader h = (MimeHeader) i.next();
            if (h.getName().equalsIgnoreCase(name)) {
                values.add(h.getValue());
            }
        }
        // The iterator below walks the live list, so headers changed later show through, as in
        // SAAJ.
        return values.isEmpty() ? null : (String[]) values.toArray(new String[values.size()]);
    }

    /**
     * Replaces the first header of that name, drops the others, or adds it when there is none.
     */
    public void setHeader(String name, String value) {
        checkName(name);
        for (int i = 0; i < headers.size(); i++) {
            if (((MimeHeader) headers.get(i)).getName().equalsIgnoreCase(name)) {
                headers.set(i, new MimeHeader(name, value));
                for (int j = headers.size() - 1; j > i; j--) {
                    if (((MimeHeader) headers.get(j)).getName().equalsIgnoreCase(name)) {
                        headers.remove(j);
                    }
                }
                return;
            }
        }
        headers.add(new MimeHeader(name, value));
    }

    public void addHeader(String name, String value) {
        // Appends at the end, unlike SAAJ, which inserts right after the last header of the same
        // name.
        checkName(name);
        headers.add(new MimeHeader(name, value));
    }

    public void removeHeader(String name) {
        for (Iterator i = headers.iterator(); i.hasNext();) {
            if (((MimeHeader) i.next()).getName().equalsIgnoreCase(name)) {
                i.remove();
            }
        }
    }

    public void removeAllHeaders() {
        headers.clear();
    }

    public Iterator getAllHeaders() {
        return headers.iterator();
    }

    public Iterator getMatchingHeaders(String[] names) {
        return select(names, true);
    }

    public Iterator getNonMatchingHeaders(String[] names) {
        return select(names, false);
    }

    private Iterator select(String[] names, boolean match) {
        List result = new ArrayList();
        for (Iterator i = headers.iterator(); i.hasNext();) {
            MimeHeader h = (MimeHeader) i.next();
            boolean found = false;
            for (int j = 0; names != null && j < names.length; j++) {
                found |= h.getName().equalsIgnoreCase(names[j]);
            }
            if (found == match) {
                result.add(h);
            }
        }
        // Iterates a copy, so remove leaves the headers untouched, unlike SAAJ, whose iterator
        // removes from them.
        return result.iterator();
    }

    private static void checkName(String name) {
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("Illegal MimeHeader name");
        }
    }
}
