package org.idoox.xmlrpc;

/**
 * The fault of a Message. The project's code calls nothing through this type, so it declares no
 * members; the implementations carry them.
 */
public interface Fault {
}
