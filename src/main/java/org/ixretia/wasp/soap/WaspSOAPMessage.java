package org.ixretia.wasp.soap;

import javax.xml.soap.SOAPMessage;

/**
 * A SOAP message of this runtime.
 */
public abstract class WaspSOAPMessage extends SOAPMessage {
}
