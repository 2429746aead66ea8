package org.ixretia.wasp.soap.util;

import com.idoox.xml.XmlWriter;

import java.io.IOException;

/**
 * Handed in by callers: writes the body content of an outgoing message when it is written.
 */
public interface LazyFillingTokenizer {
    /** Writes the body content to the writer. */
    void writeTo(XmlWriter writer) throws IOException;

    /** Tells the writer that the message is written to, when the envelope is written as a tree. */
    void setWriter(XmlWriter writer);
}
