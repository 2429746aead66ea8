package com.ixretia.saaj.soap;

import com.idoox.util.Pool;

import javax.xml.soap.Node;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

/**
 * Base of the pooled SAAJ nodes: the parent link and the way back to the pool.
 */
public abstract class NodeImpl implements Node, PoolableObject {
    protected SOAPElement parent;
    /**
     * Null when the node came from no pool or has already been given back.
     */
    private Pool pool;

    public void setParentElementInternal(SOAPElement parent) {
        this.parent = parent;
    }

    public SOAPElement getParentElement() {
        return parent;
    }

    public void setParentElement(SOAPElement parent) throws SOAPException {
        // The parent must be a SOAPElementImpl, because the child is added to its subelements
        // directly.
        setParentElementInternal(parent);
        ((SOAPElementImpl) parent).subelements.add(this);
    }

    /**
     * The parent link is kept, as SOAPElementImpl.detachNode keeps it.
     */
    public void detachNode() {
        if (parent != null) {
            ((SOAPElementImpl) parent).removeChild(this);
        }
    }

    public void recycleNode() {
        // Cleared before release, so a node back in the pool holds no tree.
        parent = null;
        release();
    }

    public void setPool(Pool pool) {
        this.pool = pool;
    }

    public void release() {
        if (pool != null) {
            Pool aux = pool;
            // Cleared before handing back, so a second release call on this node does not add it
            // to the pool again.
            pool = null;
            aux.release(this);
        }
    }
}
