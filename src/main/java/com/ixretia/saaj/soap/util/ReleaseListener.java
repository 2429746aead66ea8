package com.ixretia.saaj.soap.util;

import javax.xml.soap.Node;

/**
 * Told when the wrapper of a node is released.
 */
public interface ReleaseListener {
    /**
     * node is null when the released part wrapped no element.
     */
    void released(Node node);
}
