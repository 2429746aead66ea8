package com.ixretia.saaj.soap;

import com.idoox.util.Pool;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;


import org.idoox.util.RuntimeWrappedException;
import org.idoox.xml.Tokenizer;

/**
 * Element iterator that lazily pars XML if it hasn't been loaded yet.
 */ 
public class ElementIterator implements Iterator, PoolableObject {

  private SOAPElementImpl element;
  private int version;
  private int index;
  private Tokenizer tokenizer;
  private boolean stop;
  private Pool pool;

    void init(SOAPElementImpl element)
  {
    this.element = element;
    version = element.elementModCount;
    index = 0;
  }


  public boolean hasNext() {

    if (version != element.elementModCount) {
         throw new ConcurrentModificationException();
     }

     // Entries already loaded beyond the cursor can be returned without parsing.
     int size = element.subelements.size();

     // If there are already elements in iterator, just return true.
     if (size > index) {
         return true;
     }
     // If there is no tokenizer on the parent element, this element is preloaded,
     // and there are no more subelements to load.
     if (element.tokenizer == null) {
         return false;
     }
     try {
         // After stop(), no more parsing happens here. The element's tokenizer is exposed through
         // getTokenizer() so the remaining input can be read elsewhere.
         if (stop) {
             tokenizer = element.tokenizer;
             return false;
         }

         if (size > 0 ) {
             element.ensureLoadedLastElement();
         }
         Object aux = null;
         // initNextSubelement can return null while input remains, so this loops until an element
         // arrives or the tokenizer is used up.
         while (aux == null && element.tokenizer != null) {
             aux = element.initNextSubelement(true);
         }
         return aux != null;
     }
     catch (ParseException e) {
         // Wrapped unchecked because Iterator.hasNext cannot throw ParseException.
         throw new RuntimeWrappedException(e);
     }
 }


  /**
   * Returns the next subelement, loading it from the tokenizer if it
   * hasn't been loaded yet.
   *
   * @return the next subelement
   */
  public Object next()
  {
      if (version != element.elementModCount) {
          throw new ConcurrentModificationException();
      }

      // If requested node is alread in loaded part, just return it
      if (element.subelements.size() > index) {
          return element.subelements.get(index++);
      }
      // hasNext() parses the next subelement into the list, so the same index then finds it.
      if (hasNext()) {
          return element.subelements.get(index++);
      } else {
          throw new NoSuchElementException("Interator has reached the last element");
      }
  }

  public void remove() {
      throw new UnsupportedOperationException("Remove is not supported, " +
              "use Node.detachNode() insted");
  }

  public void stop() {
      stop = true;
  }
  
  public Tokenizer getTokenizer() {
     return tokenizer;
  }

  public void setPool(Pool pool)
  {
    this.pool = pool;
  }

  /**
   * The pool is read into a local and the field is cleared before release. A reused instance then
   * starts with no pool until setPool is called, and stop is false again.
   */
  public void release()
  {
    tokenizer = null;
    element = null;
    stop = false;
    Pool aux = pool;
    pool = null;
    if (aux != null)
        aux.release(this);
  }
}
