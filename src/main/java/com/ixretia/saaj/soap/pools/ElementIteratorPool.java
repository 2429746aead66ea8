/*
 * Shared pool of ElementIterator objects, filled with 40 at class load and grown on demand.
 */
package com.ixretia.saaj.soap.pools;

import com.ixretia.saaj.soap.ElementIterator;
import com.ixretia.saaj.soap.SAAJPool;

public class ElementIteratorPool {
    private static SAAJPool pool = new SAAJPool();

    static {
        pool.init(ElementIterator::new, 40);
    }

    public static ElementIterator getElementIterator() {
        return (ElementIterator) pool.getObject();
    }
}
