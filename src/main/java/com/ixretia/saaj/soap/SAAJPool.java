package com.ixretia.saaj.soap;

import com.idoox.util.Pool;
import com.ixretia.saaj.soap.factories.ObjectFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Pool shared between threads. An object handed out is a free one, or a new one from the
 * factory when none is free; a PoolableObject is told the pool, so that it can come back.
 */
public class SAAJPool implements Pool {
    private final List free = new ArrayList();
    private ObjectFactory factory;

    /**
     * Must run before getObject, because an empty pool calls the factory to make a new object.
     */
    public synchronized void init(ObjectFactory factory, int presize) {
        this.factory = factory;
        for (int i = 0; i < presize; i++) {
            free.add(factory.getNewInstance());
        }
    }

    public Object getObject() {
        Object o;
        synchronized (this) {
            // Taking from the end means nothing shifts in the list. The factory runs under the
            // lock.
            o = free.isEmpty() ? factory.getNewInstance() : free.remove(free.size() - 1);
        }
        // Runs outside the lock; it only touches the object being handed out.
        if (o instanceof PoolableObject) {
            ((PoolableObject) o).setPool(this);
        }
        return o;
    }

    public synchronized void release(Object o) {
        free.add(o);
    }
}
