package org.ixretia.wasp.soap;

/**
 * An attachment that is read from a part of an incoming message.
 */
public interface AttachmentPartInternal {
    /**
     * Ties the attachment to its part; getMessagePart returns that part.
     */
    void init(MessagePart part);

    MessagePart getMessagePart();
}
