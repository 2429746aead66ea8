/*
 * Holds the SOAP 1.1 names as shared Name constants. Envelope, Header, Body and Fault are in the
 * envelope namespace under one prefix. The fault's child elements have an empty prefix and URI.
 * The header attributes mustUnderstand, actor and encodingStyle are in the envelope namespace.
 */
package com.ixretia.saaj.soap.common;

import com.idoox.Namespaces;
import com.ixretia.saaj.soap.NameImpl;

import javax.xml.soap.Name;

/**
 * SOAP 1.1 names. The fault's children have no namespace, as SOAP 1.1 has them.
 */
public class SOAP11Constants {
    /**
     * Every envelope-namespace name below takes its URI from this one field, so none of them can
     * differ.
     */
    private static final String ENV_NS = Namespaces.SOAP11_ENV_NS;
    /** The envelope prefix that SOAPPartImpl.setEnvelopePrefix treats as the default. */
    public static final String ENV_PREFIX = "soapenv";

    public static final Name ENVELOPE = new NameImpl("Envelope", ENV_PREFIX, ENV_NS);
    public static final Name HEADER = new NameImpl("Header", ENV_PREFIX, ENV_NS);
    public static final Name BODY = new NameImpl("Body", ENV_PREFIX, ENV_NS);
    public static final Name FAULT = new NameImpl("Fault", ENV_PREFIX, ENV_NS);

    public static final Name FAULT_CODE = new NameImpl("faultcode", "", "");
    public static final Name FAULT_STRING = new NameImpl("faultstring", "", "");
    public static final Name FAULT_ACTOR = new NameImpl("faultactor", "", "");
    public static final Name DETAIL = new NameImpl("detail", "", "");

    /**
     * These three attributes share the envelope prefix and namespace with the elements above.
     */
    public static final Name MUST_UNDERSTAND = new NameImpl("mustUnderstand", ENV_PREFIX, ENV_NS);
    public static final Name ACTOR = new NameImpl("actor", ENV_PREFIX, ENV_NS);
    public static final Name ENCODING_STYLE = new NameImpl("encodingStyle", ENV_PREFIX, ENV_NS);
}
