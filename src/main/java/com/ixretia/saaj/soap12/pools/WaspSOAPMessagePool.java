package com.ixretia.saaj.soap12.pools;

import com.ixretia.saaj.soap.SAAJPool;
import com.ixretia.saaj.soap12.WaspSOAPMessageImpl;
import com.ixretia.saaj.soap12.factories.WaspSOAPMessageFactory;

/**
 * 
 * Pools for WaspSOAPMessageImpl objects implemented internally by SAAJ
 */
public class WaspSOAPMessagePool {

    // pool presize
    private static final int PRESIZE = 40;

    // Pool for internal message objects
    private static SAAJPool pool = new SAAJPool();
    static {
        // Filled once at class load with 40 objects built by WaspSOAPMessageFactory.
        pool.init(new WaspSOAPMessageFactory(), PRESIZE);
    }

    /**
     * Get Wasp SOAP Message from the pool
     */
    public static WaspSOAPMessageImpl getWaspSOAPMessage() {
        // Every message handed out comes from the single pool shared across all callers.
        return (WaspSOAPMessageImpl) pool.getObject();
    }
}
