/*
 * Stand-in for the SAAJ 1.1 API (javax.xml.soap), written from this library's callers: the
 * registries serve SAAJ only from 1.2 on, where the node types are DOM nodes.
 */
package javax.xml.soap;

public class MimeHeader {
    private final String name;
    private final String value;

    public MimeHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
