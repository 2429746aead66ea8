/*
 * Stand-in for the SAAJ 1.1 API (javax.xml.soap), written from this library's callers: the
 * registries serve SAAJ only from 1.2 on, where the node types are DOM nodes.
 */
package javax.xml.soap;

public class SOAPException extends Exception {
    public SOAPException() {
    }

    public SOAPException(String message) {
        super(message);
    }

    /**
     * With a null message and a cause, getMessage here returns null; the SAAJ class returns the
     * cause's message instead.
     */
    public SOAPException(String message, Throwable cause) {
        super(message, cause);
    }

    public SOAPException(Throwable cause) {
        super(cause);
    }
}
