package com.ixretia.saaj.soap;

import com.idoox.util.Pool;
import com.ixretia.saaj.soap.pools.NamePool;

import javax.xml.soap.Name;

/**
 * Pooled implementation of the SAAJ Name interface.
 */

public class NameImpl implements Name, PoolableObject, Cloneable {


    public String localName;
    public String prefix;
    public String uri;

    private Pool pool;


    /**
     * Creates a simple, new Name object.
     */
    public NameImpl() {
    }

    /**
     * A null uri is stored as "", so a name without a namespace has uri "". The no-argument
     * constructor leaves all fields null.
     */
    public NameImpl(String localName, String prefix, String uri) {
        this.localName = localName;
        this.prefix = prefix;
        if (uri == null) {
            uri = "";
        }
        this.uri = uri;
    }

    /**
     * @see Name#getLocalName
     */
    public String getLocalName() {
        return localName;
    }

    /**
     * @see Name#getQualifiedName
     */
    public String getQualifiedName() {
        if (prefix == null || prefix.length() == 0)
            return localName;
        return prefix + ":" + localName;
    }

    /**
     * @see Name#getPrefix
     */
    public String getPrefix() {
        return prefix;
    }

    /**
     * @see Name#getURI
     */
    public String getURI() {
        return uri;
    }

    /**
     * Returns true if the given <code>Object</code> is equal to this <code>Object</code>. Two <code>NameImpl</code>
     * objects are equal if their URIs and local names are identical; the prefix is ignored.
     *
     * @param obj the <code>Object</code> to compare to this <code>Name</code> object.
     * @return true if <code>obj</code> is a <code>NameImpl</code> object and the two have the same URI and local
     *         name; false otherwise.
     */
    public final boolean equals(Object obj) {
        // Example: prefixes p and q on {urn:a}x compare equal. hashCode also leaves out the
        // prefix, so it stays consistent with equals.
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof NameImpl)) {
            return false;
        }
        {
            NameImpl name = (NameImpl) obj;
            return (uri == null && name.uri == null || uri != null && uri.equals(name.uri)) && (localName == null && name.localName == null || localName != null && localName.equals(name.localName));
        }
    }

    /**
     * Also requires the same prefix; a null prefix matches only null.
     */
    public final boolean exactlySame(NameImpl name) {
        if (!equals(name)) {
            return false;
        }
        if (prefix == null) {
            if (name.prefix == null) {
                return true;
            } else {
                return false;
            }
        } else {
            return prefix.equals(name.prefix);
        }
    }

    /**
     * Returns a hash code combining the hash codes of the URI and the local name.
     *
     * @return an <code>int</code>
     */
    public final int hashCode() {
        int uriHash = uri == null ? 0 : uri.hashCode();
        int localNameHash = localName == null ? 0 : localName.hashCode();
        return uriHash ^ localNameHash;
    }

    /**
     * {@inheritDoc}
     */
    public void release() {
        // Only pooled instances are wiped. pool is cleared before handing back, so a repeated
        // release does nothing.
        if (pool != null) {
            Pool aux = pool;
            prefix = null;
            localName = null;
            uri = null;
            pool = null;
            aux.release(this);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setPool(Pool pool) {
        this.pool = pool;
    }

    /**
     * {@inheritDoc}
     */
    public Object clone() {
        // The copy comes from NamePool rather than Object.clone; the field strings are shared.
        NameImpl ret = (NameImpl) NamePool.getName();
        ret.localName = localName;
        ret.prefix = prefix;
        ret.uri = uri;
        return ret;
    }

    public String toString() {
        // Format {uri}localName; the prefix is omitted and a null uri prints as "{null}".
        return '{'+uri+'}'+localName;
    }
}
