package com.ixretia.wasp.soap;

import org.idoox.xml.Tokenizer;

/**
 * A tokenizer over a node tree that can stop building nodes; what is not built yet is then read
 * from the tokenizer underneath.
 */
public interface StopableTokenizer extends Tokenizer {
    void stopBuild();
}
