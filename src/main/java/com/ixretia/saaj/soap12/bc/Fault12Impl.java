/*
 * Implements the SOAP 1.2 fault on top of the shared FaultImpl by mapping fault codes to SOAP 1.2
 * values and keeping subcodes as a nested chain of Subcode/Value elements under the fault's Code
 * element. setFaultCode relies on clearFaultSubcodes and addFaultSubcode to carry an unrecognised
 * code as a subcode, and getFaultSubcodes walks the same chain back out. Every mutator throws
 * IllegalStateException once detailTokenWriter has been set, so the code, subcodes and node must
 * be written before the detail writer is obtained.
 */
package com.ixretia.saaj.soap12.bc;

import com.ixretia.saaj.soap.SOAPElementImpl;
import com.ixretia.saaj.soap.SOAPFaultImpl;
import com.ixretia.saaj.soap.bc.FaultImpl;
import com.ixretia.saaj.soap.util.ReleaseListener;
import com.ixretia.saaj.soap12.common.SOAP12Constants;
import com.ixretia.wasp.soap.util.SAAJUtils;

import java.util.LinkedList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;

import org.idoox.util.RuntimeWrappedException;
import org.idoox.xmlrpc.Constants;

/**
 * 
 * SOAP 1.2 specific fault implementation.
 * 
 */
public class Fault12Impl extends FaultImpl {

	public Fault12Impl(ReleaseListener releaseListener, SOAPFaultImpl soapFault,
			boolean writable) {
		super(releaseListener, soapFault, writable);
	}

	/**
	 * SOAP 1.1 codes are translated to their SOAP 1.2 counterparts (Server to Receiver, Client to
	 * Sender), and the five SOAP 1.2 codes pass through unchanged. Any other QName, for example
	 * {urn:x}Busy, is stored as code Receiver, and the subcode list is replaced with
	 * [{urn:x}Busy]. When the code is known, existing subcodes are left as they are.
	 */
	public void setFaultCode(QName faultCode) {
		if (detailTokenWriter != null)
			throw new IllegalStateException(
					"setFaultCode must be called before getDetailTokenWriter");
		QName code = faultCode, subCode = null;

		if (Constants.MUST_UNDERSTAND_FAULT_CODE.equals(code)) {
			code = Constants.MUST_UNDERSTAND_FAULT_CODE_12;
		} else if (Constants.VERSION_MISMATCH_FAULT_CODE.equals(code)) {
			code = Constants.VERSION_MISMATCH_FAULT_CODE_12;
		} else if (Constants.SERVER_FAULT_CODE.equals(code)) {
			code = Constants.RECEIVER_FAULT_CODE_12;
		} else if (Constants.CLIENT_FAULT_CODE.equals(code)) {
			code = Constants.SENDER_FAULT_CODE_12;
		} else if (Constants.MUST_UNDERSTAND_FAULT_CODE_12.equals(code)
				|| Constants.VERSION_MISMATCH_FAULT_CODE_12.equals(code)
				|| Constants.RECEIVER_FAULT_CODE_12.equals(code)
				|| Constants.SENDER_FAULT_CODE_12.equals(code)
				|| Constants.DATA_ENCODING_UNKNOWN_FAULT_CODE_12.equals(code)) {
			// accepted
		} else {
			// unknown code becomes a subcode of Receiver
			code = Constants.RECEIVER_FAULT_CODE_12;
			subCode = faultCode;
		}

		super.setFaultCode(code);

		// Clearing first makes the unknown code the only subcode, rather than appending it below
		// subcodes left by an earlier call.
		if (subCode != null) {
			clearFaultSubcodes();
			addFaultSubcode(subCode);
		}
	}

	/**
	 * Each Subcode is a child of the previous level, so the loop descends one level per pass and
	 * returns the codes from outermost to innermost. When no Code element exists, the base class
	 * answers instead.
	 */
	public List getFaultSubcodes() {
		SOAPFault fault = (SOAPFault) getSOAPElement();
		SOAPElement codeEl = SAAJUtils.getChildElement(fault, SOAP12Constants.FAULT_CODE);
		if (codeEl == null)
			return super.getFaultSubcodes();

		List result = new LinkedList();
		for (;;) {
			SOAPElement subCodeEl = SAAJUtils.getChildElement(codeEl,
					SOAP12Constants.FAULT_SUBCODE);
			if (subCodeEl == null)
				break;

			SOAPElement value = SAAJUtils.getChildElement(subCodeEl,
					SOAP12Constants.FAULT_CODE_VALUE);
			if (value == null) {
				// A Subcode without a Value cannot be turned into a QName, so the walk fails
				// rather than returning a partial list.
				throw new RuntimeException("Subcode "
						+ subCodeEl.getElementName() + " has no value!");
			}
			String qName = SAAJUtils.getElementContent(value);
			// The element's text is trimmed and then resolved as a prefixed name with the Value
			// element as context, so its prefix is looked up from that element's namespace
			// declarations.
			result.add(SAAJUtils.stringToQName(value, qName.trim()));
			codeEl = subCodeEl;
		}

		return result;
	}

	/**
	 * Appends the subcode as the innermost level: a missing Code element is created first, then
	 * the loop follows existing Subcode children down to the deepest one and adds a new Subcode
	 * with a Value child there.
	 */
	public void addFaultSubcode(QName subcode) {
		if (detailTokenWriter != null)
			throw new IllegalStateException(
					"setFaultSubcodes must be called before getDetailTokenWriter");
		SOAPFault fault = (SOAPFault) getSOAPElement();
		SOAPElement codeEl = SAAJUtils.getChildElement(fault, SOAP12Constants.FAULT_CODE);
		if (codeEl == null) {
			try {
				codeEl = fault.addChildElement(SOAP12Constants.FAULT_CODE);
			} catch (SOAPException e) {
				throw new RuntimeWrappedException(e);
			}
		}

		for (;;) {
			SOAPElement subCodeEl = SAAJUtils.getChildElement(codeEl,
					SOAP12Constants.FAULT_SUBCODE);
			if (subCodeEl == null) {
				try {
					subCodeEl = codeEl.addChildElement(SOAP12Constants.FAULT_SUBCODE);
					SOAPElementImpl value = (SOAPElementImpl) subCodeEl.addChildElement(SOAP12Constants.FAULT_CODE_VALUE);
					String prefix = value.getPrefixForNamespace(subcode.getNamespaceURI());
					// The value is written as prefix:localPart, using whatever prefix the element
					// reports for the subcode's namespace.
					value.addTextNode(prefix + ":" + subcode.getLocalPart());
					return;
				} catch (SOAPException e) {
					throw new RuntimeWrappedException(e);
				}
			} else
				codeEl = subCodeEl;
		}
	}

	/**
	 * When no Code element exists, an empty one is created and nothing else happens.
	 */
	public void clearFaultSubcodes() {
		if (detailTokenWriter != null)
			throw new IllegalStateException(
					"setFaultSubcodes must be called before getDetailTokenWriter");

		SOAPFault fault = (SOAPFault) getSOAPElement();
		SOAPElement codeEl = SAAJUtils.getChildElement(fault, SOAP12Constants.FAULT_CODE);
		if (codeEl == null) {
			try {
				codeEl = fault.addChildElement(SOAP12Constants.FAULT_CODE);
			} catch (SOAPException e) {
				throw new RuntimeWrappedException(e);
			}
			return;
		}
		SOAPElement subCodeEl = SAAJUtils.getChildElement(codeEl,
				SOAP12Constants.FAULT_SUBCODE);
		if (subCodeEl == null)
			return;
		
		// Only the first Subcode is removed, but deeper subcodes are its descendants and leave
		// with it. recycleNode then tells the implementation that the detached subtree is no
		// longer in use.
		subCodeEl.detachNode();
		subCodeEl.recycleNode();
	}	

	public String getFaultNode() {
		SOAPElement nodeEl = SAAJUtils.getChildElement(getSOAPElement(), SOAP12Constants.FAULT_NODE);
		return SAAJUtils.getElementContent(nodeEl);
	}

	/**
	 * The Node element is created on first use, and its old children are removed on each call, so
	 * a second call replaces the text instead of adding to it.
	 */
	public void setFaultNode(String node) {
		if (detailTokenWriter != null)
			throw new IllegalStateException(
					"setFaultNode must be called before getDetailTokenWriter");
		
		SOAPElement nodeEl = SAAJUtils.getChildElement(getSOAPElement(), SOAP12Constants.FAULT_NODE);
		try {
			if (nodeEl == null)
				nodeEl = getSOAPElement().addChildElement(SOAP12Constants.FAULT_NODE);
			SAAJUtils.removeAllChildren(nodeEl);
			nodeEl.addTextNode(node);
		} catch (SOAPException e) {
			throw new RuntimeWrappedException(e);
		}
	}

}
