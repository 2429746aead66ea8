package com.ixretia.saaj.soap12.factories;

import com.ixretia.saaj.soap.factories.ObjectFactory;
import com.ixretia.saaj.soap12.WaspSOAPMessageImpl;

/**
 * Makes the SOAP 1.2 messages of the message pool.
 */
public class WaspSOAPMessageFactory implements ObjectFactory {

    /**
     * Each call returns a new message for the pool to hold.
     */
    public Object getNewInstance() {
        return new WaspSOAPMessageImpl();
    }
}
