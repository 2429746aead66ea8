package org.idoox.wasp;

import java.util.HashMap;
import java.util.Map;

import org.idoox.util.RuntimeWrappedException;

/**
 * The runtime's services by name. A service is named by its class and made on first request,
 * one instance per name.
 */
public class Context {
    /**
     * Guarded by the class lock in getInstance; entries are never removed.
     */
    private static final Map instances = new HashMap();

    public static synchronized Object getInstance(String name) {
        Object instance = instances.get(name);
        if (instance == null) {
            try {
                // A service class needs an accessible no-argument constructor. On failure nothing
                // is stored, so the next call tries again.
                instance = Class.forName(name).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeWrappedException(e);
            }
            instances.put(name, instance);
        }
        return instance;
    }
}
