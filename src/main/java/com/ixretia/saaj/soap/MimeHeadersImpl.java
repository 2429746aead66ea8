package com.ixretia.saaj.soap;

import com.idoox.debug.Category;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;

import org.idoox.transport.OutputMessage;
import org.idoox.util.RuntimeWrappedException;
import org.ixretia.wasp.soap.MimeHeadersSource;

/**
 * Implementation of SAAJ MimeHeaders that can read its data lazily from an org.ixretia.wasp.soap.MimeHeadersSource
 */
public class MimeHeadersImpl extends MimeHeaders {
    private static final Category dbg = Category.getCategory("com.ixretia.saaj.soap.MimeHeadersImpl");

    /**
     * Store headers
     */
    Map headers = new HashMap();
    /**
     * Conversion of lowercase to correct case.
     */
    Map conversion = new HashMap();
    /**
     * Source to read headers from.
     */
    MimeHeadersSource source;
    /**
     * if true, headers data are in map, if false, headers data are in source
     */
    boolean readHeaders = true;

    /**
     * Default constructor
     */
    public MimeHeadersImpl() {
    }

    /**
     * Initialization method; headers are read from the source until they are modified.
     * @param source which provides all the MimeHeadersImpl data
     */
    public void init(MimeHeadersSource source) {
        // Until the first change, lookups go straight to the source. The map is cleared so that no
        // entries from a previous use remain.
        this.source = source;
        this.headers.clear();
        this.conversion.clear();
        this.readHeaders = false;
    }

    /**
     * @see {@link javax.xml.soap.MimeHeaders#getHeader(java.lang.String)}
     */
    public String[] getHeader(String name) {
        try {
            // A one-element array; a missing header gives null.
            String value = getMimeHeader(name.toLowerCase());
            return value == null ? null : new String[]{value};
        } catch (IOException e) {
           throw new RuntimeWrappedException(e);
        }
    }

    /**
     * @see {@link javax.xml.soap.MimeHeaders#setHeader(java.lang.String, java.lang.String)}
     */
    public void setHeader(String name, String value) {
        // One value per name: the value replaces any existing one. Source headers are copied into
        // the map before the put, so the new value wins for this name and the others are kept when
        // lookups switch to the map.
        if (name == null || name.equals("")) {
            throw new IllegalArgumentException("Illegal MimeHeader name");
        }
        loadAllHeaders();
        String lcName = name.toLowerCase();
        conversion.put(lcName, name);
        headers.put(lcName, value);
        // From here on, getMimeHeader reads the map.
        this.readHeaders = true;
    }

    /**
     * If a source is set and not yet loaded, loads all its headers into the map once.
     */
    private void loadAllHeaders() {
        // Without a source, or once it is loaded, the map is the only store.
        if(source == null || readHeaders) { return; }

        try {
            Iterator it = source.getHeaderNames().iterator();
            while (it.hasNext()) {
                String hName = (String) it.next();
                String lcName = hName.toLowerCase();
                headers.put(lcName, source.getMimeHeader(hName));
                conversion.put(lcName, hName);
            }
            readHeaders = true;
        } catch (IOException e) {
            throw new RuntimeWrappedException(e);
        }
    }

    /**
     * @see {@link javax.xml.soap.MimeHeaders#addHeader(java.lang.String, java.lang.String)}
     */
    public void addHeader(String name, String value) {
        // Replaces rather than appends, since the map keeps one value per name.
        setHeader(name, value);
    }

    /**
     * @see {@link javax.xml.soap.MimeHeaders#removeHeader(java.lang.String)}
     */
    public void removeHeader(String name) {
        // The name is matched case-insensitively; the entry in conversion is kept.
        loadAllHeaders();
        headers.remove(name == null ? null : name.toLowerCase());
    }

    /**
     * @see {@link javax.xml.soap.MimeHeaders#removeAllHeaders()}
     */
    public void removeAllHeaders() {
        // Dropping the source makes later loadAllHeaders calls no-ops; conversion is not cleared.
        this.source = null;
        this.readHeaders = true;
        headers.clear();
    }

    /**
     * Returns an iterator over all headers; each header has a single value.
     *
     * @return Iterator a non-null iterator
     */
    public Iterator getAllHeaders() {
        // Names are reported in the case they were first stored with, through conversion.
        this.loadAllHeaders();
        Set set = headers.entrySet();
        List resultHolder = new ArrayList(set.size());

        for (Iterator it = set.iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            String name = (String) entry.getKey();
            resultHolder.add
                    (new MimeHeader((String) conversion.get(name), (String) entry.getValue()));
        }

        return resultHolder.iterator();
    }

    /**
     * @see javax.xml.soap.MimeHeaders#getMatchingHeaders(java.lang.String[])
     */
    public Iterator getMatchingHeaders(String[] names) {
        return new IteratorHelper(this, this.getAllHeaders(), names, true);
    }

    /**
     * @see {@link javax.xml.soap.MimeHeaders#getNonMatchingHeaders(java.lang.String[])}
     */
    public Iterator getNonMatchingHeaders(String[] names) {
            return new IteratorHelper(this, this.getAllHeaders(), names, false);
    }

    /**
     * Iterator over the headers whose names match (or do not match) the given names.
     */
    private static class IteratorHelper implements Iterator {
        boolean match;
        String[] names;
        Iterator iterator;
        MimeHeader current;
        Object nextHeader;
        MimeHeadersImpl impl;

        /**
         * Default constructor.
         *
         * @param impl  headers to remove from
         * @param match true to match names
         * @param names list of names
         * @param it    base iterator
         */
        IteratorHelper(MimeHeadersImpl impl, Iterator it, String[] names, boolean match) {
            this.match = match;
            this.names = names;
            iterator = it;
            this.impl = impl;
        }

        /**
         * @see java.util.Iterator#hasNext()
         */
        public boolean hasNext() {
            if (nextHeader == null) {
                // update next header
                nextHeader = nextEntry();
            }
            return nextHeader != null;
        }

        /**
         * @see java.util.Iterator#next()
         */
        public Object next() {
            if (nextHeader != null) {
                current = (MimeHeader) nextHeader;
                nextHeader = null;
                return current;
            }

            // Returns null rather than throwing once the headers are exhausted.
            if (!hasNext()) {
                return null;
            }

            current = (MimeHeader) nextHeader;
            nextHeader = null;
            return current;
        }

        /**
         * @see java.util.Iterator#remove()
         */
        public void remove() {
            // Removes the header both from impl and from the snapshot list behind this iterator.
            impl.removeHeader(current.getName());
            iterator.remove();
        }

        /**
         * Prefetches next iterator entry.
         *
         * @return prefetched next element
         */
        private Object nextEntry() {
            outer:
            while (iterator.hasNext()) {
                MimeHeader hdr = (MimeHeader) iterator.next();
                // A null names array matches nothing: with match nothing is returned, without
                // match everything is.
                if (names == null) {
                    return match ? null : hdr;
                }

                for (int i = 0; i < names.length; i++) {
                    if (hdr.getName().equalsIgnoreCase(names[i])) {
                        if (match) {
                            return hdr;
                        } else {
                            continue outer;
                        }
                    }
                }
                if (!match) {
                    return hdr;
                }
            }
            return null;
        }
    }

    /**
     * Returns the map of all headers, keyed by lowercase name.
     *
     * @return the map of all headers
     */
    public Map getHeadersMap() {
        // This is the live map; changes to it change these headers.
        loadAllHeaders();
        return headers;
    }

    /**
     * @see org.ixretia.wasp.soap.MimeHeadersSource#getMimeHeader(java.lang.String)
     */
    public String getMimeHeader(String name) throws IOException {
        // In map mode the name must already be lower case. In source mode it is passed to the
        // source unchanged.
        if(readHeaders) {
            return (String) headers.get(name);
        }
        else {
            return source.getMimeHeader(name);
        }
    }

    /**
     * Content-Type is taken out of the map so the loop does not write it as a plain header. With
     * writeContentType it goes through setContentType and is put back afterwards; with false it
     * stays removed from the map.
     */
    public void writeTo(OutputMessage message, boolean writeContentType) throws IOException {
        loadAllHeaders();
        String contentType = null;
        if (writeContentType) {
            contentType = (String)
                    this.headers.remove(MimeHeadersSource.CONTENT_TYPE_HEADER_LC);
            if (contentType!=null) {
                message.setContentType(contentType);
            }
        } else {
            this.headers.remove(MimeHeadersSource.CONTENT_TYPE_HEADER_LC);
        }

        for (Iterator i = this.headers.entrySet().iterator();i.hasNext(); ) {
            Map.Entry entry = (Map.Entry)i.next();
            String lcName = (String) entry.getKey();
            message.setStringHeader((String) this.conversion.get(lcName),(String)entry.getValue());
        }
        if(writeContentType && contentType!=null) {
            this.headers.put(MimeHeadersSource.CONTENT_TYPE_HEADER_LC,contentType);
        }
    }


}
