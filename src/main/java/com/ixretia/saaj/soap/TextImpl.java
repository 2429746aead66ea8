/*
 * Pooled text node whose value is the public text field.
 */
package com.ixretia.saaj.soap;

import javax.xml.soap.Text;

public class TextImpl extends NodeImpl implements Text {
    public String text;

    public String getValue() {
        return text;
    }

    public void recycleNode() {
        // Cleared before the pool release, so a reused node starts without the old text.
        text = null;
        super.recycleNode();
    }
}
