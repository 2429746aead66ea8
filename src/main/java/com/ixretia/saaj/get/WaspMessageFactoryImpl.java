package com.ixretia.saaj.get;

import com.ixretia.saaj.get.pools.WaspSOAPMessagePool;
import com.ixretia.saaj.soap.InitializableWaspSoapMessageImpl;
import com.ixretia.saaj.soap.WaspSOAPMessageFactoryImpl;

/**
 * Message factory of the "httpget" protocol; its messages come from the GET message pool and are
 * sent with GET.
 */
public class WaspMessageFactoryImpl extends WaspSOAPMessageFactoryImpl {

    /**
     * createMessage now hands out messages from the GET message pool.
     */
    protected InitializableWaspSoapMessageImpl newMessage() {
        return WaspSOAPMessagePool.getWaspSOAPMessage();
    }

    /**
     * Replaces the POST of the SOAP 1.1 factory.
     */
    public String getTransportMethod() {
        return "GET";
    }
}
