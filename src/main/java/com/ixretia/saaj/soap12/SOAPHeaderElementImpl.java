/*
 * Specializes the shared header block for SOAP 1.2. It supplies the env:mustUnderstand and
 * env:role attribute names, writes mustUnderstand as "true" or "false", and takes child elements
 * from the node pool.
 */
package com.ixretia.saaj.soap12;

import com.ixretia.saaj.soap.SOAPElementImpl;
import com.ixretia.saaj.soap12.common.SOAP12Constants;
import com.ixretia.saaj.soap12.pools.SAAJNodePool;

import javax.xml.soap.Name;

/**
 * SOAP 1.2 header block: env:mustUnderstand ("true"/"false", "1"/"0" also read) and env:role.
 */
public class SOAPHeaderElementImpl extends com.ixretia.saaj.soap.SOAPHeaderElementImpl {

    /**
     * "true" and "false" are accepted here without further checks. Any other value, such as "1",
     * "0" or a misspelling, is left to the base class check to accept or reject.
     */
    protected void checkMUValue(String muValue) {
        if (!"true".equals(muValue) && !"false".equals(muValue)) {
            super.checkMUValue(muValue);
        }
    }

    protected Name getMUName() {
        return SOAP12Constants.MUST_UNDERSTAND;
    }

    protected Name getActorName() {
        return SOAP12Constants.ROLE;
    }

    protected String getMustUnderstandTrue() {
        return "true";
    }

    protected String getMustUnderstandFalse() {
        return "false";
    }

    protected Name getEncodingStyleName() {
        return SOAP12Constants.ENCODING_STYLE;
    }

    protected SOAPElementImpl newElement() {
        return (SOAPElementImpl) SAAJNodePool.getNode(SAAJNodePool.SOAP_ELEMENT);
    }
}
