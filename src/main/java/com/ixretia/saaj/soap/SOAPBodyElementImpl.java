/*
 * A SOAPElementImpl typed as a SAAJ SOAPBodyElement; it adds no members.
 */
package com.ixretia.saaj.soap;

import javax.xml.soap.SOAPBodyElement;

public class SOAPBodyElementImpl extends SOAPElementImpl implements SOAPBodyElement {
}
