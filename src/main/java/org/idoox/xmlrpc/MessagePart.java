package org.idoox.xmlrpc;

import org.idoox.xml.Tokenizer;

/**
 * One part of a Message: a header block, the body or the fault.
 */
public interface MessagePart {

    /**
     * @return a tokenizer that starts on the part's start tag
     */
    Tokenizer getTokenizer();
}
