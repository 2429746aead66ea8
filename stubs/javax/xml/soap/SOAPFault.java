/*
 * Stand-in for the SAAJ 1.1 API (javax.xml.soap), written from this library's callers: the
 * registries serve SAAJ only from 1.2 on, where the node types are DOM nodes.
 */
package javax.xml.soap;

public interface SOAPFault extends SOAPBodyElement {
    void setFaultCode(String faultCode) throws SOAPException;

    String getFaultCode();

    void setFaultActor(String faultActor) throws SOAPException;

    String getFaultActor();

    void setFaultString(String faultString) throws SOAPException;

    String getFaultString();

    Detail getDetail();

    Detail addDetail() throws SOAPException;
}
