/*
 * Object factory for NamePool; it makes each new NameImpl with the no-argument constructor.
 */
package com.ixretia.saaj.soap.factories;

import com.ixretia.saaj.soap.NameImpl;

public class NameFactory implements ObjectFactory {
    public Object getNewInstance() {
        return new NameImpl();
    }
}
