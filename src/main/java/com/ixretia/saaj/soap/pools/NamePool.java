/*
 * Shared pool of Name objects built by NameFactory; 40 are made at load and more on demand.
 */
package com.ixretia.saaj.soap.pools;

import com.ixretia.saaj.soap.SAAJPool;
import com.ixretia.saaj.soap.factories.NameFactory;

import javax.xml.soap.Name;

public class NamePool {
    private static SAAJPool pool = new SAAJPool();

    static {
        pool.init(new NameFactory(), 40);
    }

    public static Name getName() {
        return (Name) pool.getObject();
    }
}
