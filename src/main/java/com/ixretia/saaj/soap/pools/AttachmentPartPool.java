/*
 * Hands out AttachmentPart objects from one shared SAAJPool. The pool starts with 40
 * AttachmentPartImpl instances and builds more when none are free.
 */
package com.ixretia.saaj.soap.pools;

import com.ixretia.saaj.soap.AttachmentPartImpl;
import com.ixretia.saaj.soap.SAAJPool;

import javax.xml.soap.AttachmentPart;

public class AttachmentPartPool {
    private static SAAJPool pool = new SAAJPool();

    static {
        pool.init(AttachmentPartImpl::new, 40);
    }

    public static AttachmentPart getAttachmentPart() {
        return (AttachmentPart) pool.getObject();
    }
}
