package com.ixretia.saaj.soap.bc;

import com.ixretia.saaj.soap.SOAPHeaderElementImpl;
import com.ixretia.saaj.soap.util.ReleaseListener;

/**
 * The message part over one header block.
 */
public class HeaderPartImpl extends AbstractMessagePart {

    public HeaderPartImpl(ReleaseListener listener, SOAPHeaderElementImpl header) {
        super(listener, header);
    }
}
