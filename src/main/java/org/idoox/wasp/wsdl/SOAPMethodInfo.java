package org.idoox.wasp.wsdl;

/**
 * Handed in by callers: what is known of the operation that a message is written for.
 */
public interface SOAPMethodInfo {
}
