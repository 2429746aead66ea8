/*
 * Holds the qualified names used to build and look up SOAP 1.2 envelope parts, fault children and
 * header-block attributes. Each Name is created once when the class loads and is shared by every
 * caller. All of them use the SOAP 1.2 envelope namespace URI and the env prefix, so the namespace
 * is the same for every entry.
 */
package com.ixretia.saaj.soap12.common;

import com.idoox.Namespaces;
import com.ixretia.saaj.soap.NameImpl;

import javax.xml.soap.Name;

/**
 * SOAP 1.2 names, all in the SOAP 1.2 envelope namespace.
 */
public class SOAP12Constants {
    /**
     * Prefix given to every name below when a new element or attribute is created from it.
     */
    public static final String ENV_PREFIX = "env";

    public static final Name ENVELOPE = new NameImpl("Envelope", ENV_PREFIX, Namespaces.SOAP12_ENV_NS);
    public static final Name HEADER = new NameImpl("Header", ENV_PREFIX, Namespaces.SOAP12_ENV_NS);
    public static final Name BODY = new NameImpl("Body", ENV_PREFIX, Namespaces.SOAP12_ENV_NS);
    public static final Name FAULT = new NameImpl("Fault", ENV_PREFIX, Namespaces.SOAP12_ENV_NS);

    /**
     * Fault children: SOAPFaultImpl stores the fault code text in Code/Value and the fault string
     * in Reason/Text, creating the outer element first when it is missing. Subcode and Node are
     * declared alongside them.
     */
    public static final Name FAULT_CODE = new NameImpl("Code", ENV_PREFIX, Namespaces.SOAP12_ENV_NS);
    public static final Name FAULT_SUBCODE = new NameImpl("Subcode", ENV_PREFIX, Namespaces.SOAP12_ENV_NS);
    public static final Name FAULT_CODE_VALUE = new NameImpl("Value", ENV_PREFIX, Namespaces.SOAP12_ENV_NS);
    public static final Name FAULT_REASON = new NameImpl("Reason", ENV_PREFIX, Namespaces.SOAP12_ENV_NS);
    public static final Name FAULT_REASON_TEXT = new NameImpl("Text", ENV_PREFIX, Namespaces.SOAP12_ENV_NS);
    public static final Name FAULT_NODE = new NameImpl("Node", ENV_PREFIX, Namespaces.SOAP12_ENV_NS);
    public static final Name FAULT_ROLE = new NameImpl("Role", ENV_PREFIX, Namespaces.SOAP12_ENV_NS);
    public static final Name DETAIL = new NameImpl("Detail", ENV_PREFIX, Namespaces.SOAP12_ENV_NS);

    /**
     * Attribute names of header blocks and elements, with lowercase first letters as SOAP 1.2
     * spells them. The role attribute takes the place that actor has in SOAP 1.1.
     */
    public static final Name MUST_UNDERSTAND = new NameImpl("mustUnderstand", ENV_PREFIX, Namespaces.SOAP12_ENV_NS);
    public static final Name ROLE = new NameImpl("role", ENV_PREFIX, Namespaces.SOAP12_ENV_NS);
    public static final Name ENCODING_STYLE = new NameImpl("encodingStyle", ENV_PREFIX, Namespaces.SOAP12_ENV_NS);
}
