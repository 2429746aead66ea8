package org.ixretia.wasp;

/**
 * The runtime's settings, served by Context under this class's name. No default attachment
 * type is set, so messages use multipart/related.
 */
public class Wasp implements IWasp {
    /**
     * Null leaves the choice to the message, which writes multipart/related.
     */
    public String getDefaultAttachmentType() {
        return null;
    }
}
