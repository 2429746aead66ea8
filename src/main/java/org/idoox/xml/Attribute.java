package org.idoox.xml;

/**
 * One attribute of a Token.
 */
public class Attribute {
    /**
     * Token reuses these objects across elements, so copy values out before the next readToken.
     */
    public String localName;
    public String uri;
    public String prefix;
    public String qName;
    public String value;
}
