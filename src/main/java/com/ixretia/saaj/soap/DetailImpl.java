package com.ixretia.saaj.soap;

import com.ixretia.saaj.soap.common.SOAP11Constants;
import com.ixretia.saaj.soap.pools.SAAJNodePool;

import java.util.Iterator;

import javax.xml.soap.Detail;
import javax.xml.soap.DetailEntry;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

/**
 * The implementation of the <em>Detail</em> interface.
 *
 */
public class DetailImpl extends SOAPElementImpl implements Detail
{

    /**
     * The name is set from getDetailName(), and this runs during construction. An override that
     * reads subclass fields sees them before they are initialised.
     */
    public DetailImpl() {
        initName();
    }

  /**
   * Creates a new <code>DetailEntry</code> object with the specified name
   * and adds it to this <code>Detail</code> object.
   *
   * @param name a <code>Name</code> object identifying the new
   * <code>DetailEntry</code> object
   * @return a <code>DetailEntry</code> object representing the newly added
   * element
   * @throws SOAPException if there is a SOAP error
   */
  public DetailEntry addDetailEntry(Name name)
     throws SOAPException {
     // The cast requires addChildElement to create a DetailEntry for this element.
     return (DetailEntry) addChildElement(name);
  }


  /**
   * Gets an iterator over all of the <code>DetailEntry</code> objects in
   * this <code>Detail</code> object. If no <code>DetailEntry</code> objects
   * exist in this <code>Detail</code> object, the iterator returned will not
   * have any elements in it.
   *
   * @return an <code>Iterator</code> object over the <code>DetailEntry</code> objects
   * in this <code>Detail</code> object
   */
  public Iterator getDetailEntries() {
     return getChildElements();
  }

  /**
   * Creates a detail entry <code>SOAPElement</code> object that is initialized
   * with a copy of the given <code>Name</code> object. The element is not added
   * to this <code>Detail</code> object.
   *
   * @param name a <code>Name</code> object with the name of the element
   * @return the new <code>SOAPElement</code> object that was created
   */
  public SOAPElement getSOAPElement(Name name) {
    // The entry is taken from SAAJNodePool and is not attached to this detail.
    SOAPElementImpl element = newDetailEntry();
    // Cloned, so the entry does not share the caller's Name object.
    element.name = (Name) ((NameImpl)name).clone();
    return element;
  }

  private SOAPElementImpl newDetailEntry()
  {
      return (SOAPElementImpl) SAAJNodePool.getNode(SAAJNodePool.DETAIL_ENTRY);
  }

  protected Name getDetailName()
  {
      return SOAP11Constants.DETAIL;
  }

  public void initName() {
      // Cloned, so changes to this element's name never reach the shared constant.
      super.name = (Name) ((NameImpl)getDetailName()).clone();
  }
}
