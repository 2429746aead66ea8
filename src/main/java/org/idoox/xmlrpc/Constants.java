package org.idoox.xmlrpc;

import com.idoox.Namespaces;

import javax.xml.namespace.QName;

/**
 * Keys of the part properties and the SOAP fault codes.
 */
public class Constants {

    /**
     * Namespace of the property keys, kept apart from any attribute name that shares the map with
     * them.
     */
    private static final String PROPERTY_NS = "urn:xmlrpc:part-property";

    /** The namespace URI of the part's element. */
    public static final QName NAMESPACE_PROPERTY = new QName(PROPERTY_NS, "namespace");

    /** The local name of the part's element. */
    public static final QName NAME_PROPERTY = new QName(PROPERTY_NS, "name");

    /** The encoding style in force on the part's element, null when there is none. */
    public static final QName ENCODING_STYLE_PROPERTY = new QName(PROPERTY_NS, "encodingStyle");

    /**
     * SOAP 1.1 fault codes, in the 1.1 envelope namespace. A mustUnderstand value that cannot be
     * read is reported with the Client code.
     */
    public static final QName CLIENT_FAULT_CODE = new QName(Namespaces.SOAP11_ENV_NS, "Client");

    public static final QName SERVER_FAULT_CODE = new QName(Namespaces.SOAP11_ENV_NS, "Server");

    public static final QName MUST_UNDERSTAND_FAULT_CODE = new QName(Namespaces.SOAP11_ENV_NS, "MustUnderstand");

    public static final QName VERSION_MISMATCH_FAULT_CODE = new QName(Namespaces.SOAP11_ENV_NS, "VersionMismatch");

    /**
     * SOAP 1.2 codes live in the 1.2 envelope namespace and use other names: Sender and Receiver
     * take the place of Client and Server.
     */
    public static final QName SENDER_FAULT_CODE_12 = new QName(Namespaces.SOAP12_ENV_NS, "Sender");

    public static final QName RECEIVER_FAULT_CODE_12 = new QName(Namespaces.SOAP12_ENV_NS, "Receiver");

    public static final QName MUST_UNDERSTAND_FAULT_CODE_12 = new QName(Namespaces.SOAP12_ENV_NS, "MustUnderstand");

    public static final QName VERSION_MISMATCH_FAULT_CODE_12 = new QName(Namespaces.SOAP12_ENV_NS, "VersionMismatch");

    public static final QName DATA_ENCODING_UNKNOWN_FAULT_CODE_12 = new QName(Namespaces.SOAP12_ENV_NS, "DataEncodingUnknown");
}
