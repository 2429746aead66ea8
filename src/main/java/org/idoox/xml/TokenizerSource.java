/*
 * Lets an XML pull reader stand in wherever a JAXP Source is expected. It only carries a Tokenizer
 * and an optional system ID, both set by the caller and null until then.
 */
package org.idoox.xml;

import javax.xml.transform.Source;

/**
 * A Source that reads its XML from a Tokenizer.
 */
public class TokenizerSource implements Source {
    private Tokenizer tokenizer;
    private String systemId;

    public Tokenizer getTokenizer() {
        return tokenizer;
    }

    public void setTokenizer(Tokenizer tokenizer) {
        this.tokenizer = tokenizer;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public String getSystemId() {
        return systemId;
    }
}
