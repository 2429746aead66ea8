package com.idoox.soap;

import org.ixretia.wasp.soap.WaspMessageFactory;

/**
 * A message factory that names the protocol of its messages.
 */
public abstract class ProtocolHandler extends WaspMessageFactory {
    /**
     * Subclasses name the protocol of the messages this factory creates.
     */
    protected abstract String getXMLProtocol();
}
