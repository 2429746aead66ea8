package com.ixretia.saaj.get.factories;

import com.ixretia.saaj.get.WaspSOAPMessageImpl;
import com.ixretia.saaj.soap.factories.ObjectFactory;

/**
 * Makes the GET messages of the message pool.
 */
public class WaspSOAPMessageFactory implements ObjectFactory {

    /**
     * Each call makes a fresh message; any reuse happens in the pool.
     */
    public Object getNewInstance() {
        return new WaspSOAPMessageImpl();
    }
}
