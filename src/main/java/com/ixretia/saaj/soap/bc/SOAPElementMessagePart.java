package com.ixretia.saaj.soap.bc;

import com.ixretia.saaj.soap.SOAPElementImpl;
import com.ixretia.saaj.soap.util.ReleaseListener;

/**
 * A message part that wraps one SAAJ element. Releasing the part tells its listener, so the owner
 * can drop its cached wrapper for that element.
 */
public class SOAPElementMessagePart {

    private ReleaseListener listener;
    private SOAPElementImpl element;

    public SOAPElementMessagePart(ReleaseListener listener) {
        this.listener = listener;
    }

    public SOAPElementImpl getSOAPElement() {
        return element;
    }

    public void setSOAPElement(SOAPElementImpl element) {
        this.element = element;
    }

    /**
     * Tells the listener that the wrapped element is released.
     */
    public void release() {
        // The listener gets the element as it is now, or null when none was set. The element
        // itself is not recycled here.
        listener.released(element);
    }
}
