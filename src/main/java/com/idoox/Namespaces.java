package com.idoox;

/**
 * Namespace URIs shared by the SOAP implementations.
 */
public class Namespaces {

    /**
     * SOAP 1.1 envelope namespace; the SOAP 1.2 one below differs, which tells the versions apart.
     */
    public static final String SOAP11_ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    public static final String SOAP12_ENV_NS = "http://www.w3.org/2003/05/soap-envelope";
}
