package com.ixretia.saaj.soap.bc;

import com.ixretia.saaj.soap.SOAPBodyImpl;
import com.ixretia.saaj.soap.util.ReleaseListener;

import java.io.IOException;

/**
 * The message part over the body.
 */
public class BodyPartImpl extends AbstractMessagePart {

    /**
     * needsBody and isInput are the message's settings when this part was made; the SAAJ tree is
     * read and written the same way either way, so they change nothing here.
     */
    public BodyPartImpl(ReleaseListener listener, SOAPBodyImpl body, boolean needsBody, boolean isInput) {
        // Only the listener and the body are passed on. The two flags are not stored, so they
        // cannot be read back from this part.
        super(listener, body);
    }

    /**
     * Called before the message is sent, to complete what is still pending in the body. This part
     * hands out no writer and the body is written from the SAAJ tree, so nothing is pending.
     * (The name is the one finalizeBodyPart calls; it overrides Object.finalize.)
     */
    public void finalize() throws IOException {
    }
}
