package org.ixretia.wasp;

/**
 * Runtime settings read by messages; Wasp is the implementation.
 */
public interface IWasp {
    /**
     * @return the attachment type of outgoing messages that have attachments, or null
     */
    String getDefaultAttachmentType();
}
