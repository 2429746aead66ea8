/*
 * Adapts the shared SOAP element to SOAP 1.2. It supplies the env:encodingStyle attribute name and
 * takes new child elements from the node pool's SOAP element slot instead of constructing them.
 */
package com.ixretia.saaj.soap12;

import com.ixretia.saaj.soap12.common.SOAP12Constants;
import com.ixretia.saaj.soap12.pools.SAAJNodePool;

import javax.xml.soap.Name;

/**
 * Element inside a SOAP 1.2 header block; uses env:encodingStyle.
 */
public class SOAPElementImpl extends com.ixretia.saaj.soap.SOAPElementImpl {

    protected Name getEncodingStyleName() {
        return SOAP12Constants.ENCODING_STYLE;
    }

    protected com.ixretia.saaj.soap.SOAPElementImpl newElement() {
        return (com.ixretia.saaj.soap.SOAPElementImpl) SAAJNodePool.getNode(SAAJNodePool.SOAP_ELEMENT);
    }
}
