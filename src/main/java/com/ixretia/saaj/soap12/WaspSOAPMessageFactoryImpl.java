package com.ixretia.saaj.soap12;

import com.ixretia.saaj.soap.InitializableWaspSoapMessageImpl;
import com.ixretia.saaj.soap12.pools.WaspSOAPMessagePool;

/**
 * Message factory for the "soap12" protocol; its messages come from the SOAP 1.2 message pool.
 */
public class WaspSOAPMessageFactoryImpl extends com.ixretia.saaj.soap.WaspSOAPMessageFactoryImpl {

    /**
     * Messages are taken from the SOAP 1.2 message pool rather than constructed here.
     */
    protected InitializableWaspSoapMessageImpl newMessage() {
        return WaspSOAPMessagePool.getWaspSOAPMessage();
    }
}
