package org.ixretia.wasp.webservice;

import java.util.Map;

/**
 * Handed in by callers: the data of one call.
 */
public interface CallContext {
    /**
     * Data kept for the length of one call.
     */
    Map getContextData();
}
