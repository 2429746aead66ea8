package org.ixretia.wasp.soap;

import org.idoox.xml.Tokenizer;

/**
 * An element whose content can be read as tokens.
 */
public interface SOAPElementContent {
    /**
     * Each call gives the element content as tokens.
     */
    Tokenizer getContent();
}
