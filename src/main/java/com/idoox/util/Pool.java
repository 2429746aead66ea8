package com.idoox.util;

/**
 * A pool that takes back the objects it handed out.
 */
public interface Pool {
    /**
     * Only objects this pool handed out are to be given back.
     */
    void release(Object o);
}
