package com.ixretia.saaj.soap.common;

import com.ixretia.saaj.soap.ParseException;

import org.idoox.xml.DeclaredPrefixesStack;
import org.idoox.xml.Token;
import org.idoox.xml.Tokenizer;

/**
 * A node whose content is read from a tokenizer.
 */
public interface IParsingNode {
    /**
     * Throws ParseException when the tokens cannot be read as this node's content.
     */
    void parse(Tokenizer tokenizer, Token thisElement, boolean lazy, DeclaredPrefixesStack dps) throws ParseException;
}
