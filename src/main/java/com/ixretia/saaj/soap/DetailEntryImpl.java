/*
 * A SOAPElementImpl that is also a SAAJ DetailEntry; it adds no members.
 */
package com.ixretia.saaj.soap;

import javax.xml.soap.DetailEntry;

public class DetailEntryImpl extends SOAPElementImpl implements DetailEntry {
}
