package com.ixretia.saaj.get.pools;

import com.ixretia.saaj.get.WaspSOAPMessageImpl;
import com.ixretia.saaj.get.factories.WaspSOAPMessageFactory;
import com.ixretia.saaj.soap.SAAJPool;

/**
 * Pool of <code>WaspSOAPMessageImpl</code>s.
 *
 */
public class WaspSOAPMessagePool {

    /**
     * Shared by all callers, since it is static. It is initialised once with a
     * WaspSOAPMessageFactory and 40.
     */
    private static SAAJPool pool = new SAAJPool();

    static {
        pool.init(new WaspSOAPMessageFactory(), 40);
    }

    /**
     * Returns an instance of <code>WaspSOAPMessageImpl</code> taken from the pool.
     *
     * @return instance of <code>WaspSOAPMessageImpl</code>.
     */
    public static WaspSOAPMessageImpl getWaspSOAPMessage() {
        return (WaspSOAPMessageImpl) pool.getObject();
    }

}
