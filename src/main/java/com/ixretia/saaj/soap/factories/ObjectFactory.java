package com.ixretia.saaj.soap.factories;

/**
 * Makes the new objects that a SAAJPool hands out.
 */
public interface ObjectFactory {
    /**
     * Called under the pool's lock, both by init and whenever the free list is empty.
     */
    Object getNewInstance();
}
