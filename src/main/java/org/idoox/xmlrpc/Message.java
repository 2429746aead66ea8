package org.idoox.xmlrpc;

/**
 * A message seen as headers, a body and a fault. The project's code calls nothing through this
 * type, so it declares no members; the implementations carry them.
 */
public interface Message {
}
