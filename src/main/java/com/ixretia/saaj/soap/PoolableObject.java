package com.ixretia.saaj.soap;

import com.idoox.util.Pool;

/**
 * An object that gives itself back to the pool that handed it out.
 */
public interface PoolableObject {
    /**
     * Called by SAAJPool.getObject each time the object is handed out.
     */
    void setPool(Pool pool);

    void release();
}
