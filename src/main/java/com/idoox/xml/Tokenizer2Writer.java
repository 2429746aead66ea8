package com.idoox.xml;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.idoox.xml.Attribute;
import org.idoox.xml.DeclaredPrefixesStack;
import org.idoox.xml.Token;
import org.idoox.xml.Tokenizer;
import org.idoox.xml.TokenizerException;

/**
 * Copies XML from a Tokenizer to an XmlWriter.
 */
public class Tokenizer2Writer {

    private Tokenizer2Writer() {
    }

    /**
     * Writes everything from the tokenizer's current state on. When the tokenizer stands on a
     * start element, the copy ends with that element's end tag; otherwise it ends at the end of
     * the document or at an end tag of an element opened before the copy started (not written).
     * The tokenizer is left on the last state copied; next() is not called after state 1.
     * A start tag gets its own declarations; one at the top level of the copy also gets
     * every other binding in scope.
     */
    public static void copy(Tokenizer t, XmlWriter w) throws TokenizerException, IOException {
        Token token = new Token();
        DeclaredPrefixesStack dps = new DeclaredPrefixesStack();
        byte state = t.currentState();
        // Only a copy that starts on a start tag stops after that element's end tag.
        boolean oneElement = state == 2;
        int depth = 0;
        while (state != 1) {
            if (state == 2) {
                t.readToken(token);
                w.enter(token.uri, token.localName);
                // Reset for each start tag, so it holds only that tag's declarations.
                dps.used = 0;
                t.pushNewlyDeclaredPrefixes(dps);
                for (int i = 0; i < dps.used; i++) {
                    w.setPrefixForNamespace(dps.prefixes[i], dps.prefixValues[i]);
                }
                if (depth == 0) {
                    // bindings of ancestors not copied are declared too
                    Iterator it = t.getCurrentPrefixMap().entrySet().iterator();
                    // The map also holds this tag's own bindings; declaring them again changes
                    // nothing.
                    while (it.hasNext()) {
                        Map.Entry entry = (Map.Entry) it.next();
                        w.setPrefixForNamespace((String) entry.getKey(), (String) entry.getValue());
                    }
                }
                for (int i = 0; i < token.getAttributeCount(); i++) {
                    Attribute a = token.getAttribute(i);
                    w.writeAttribute(a.uri, a.localName, a.value);
                }
                depth++;
            } else if (state == 3) {
                // End tag of an element opened before the copy: not written, and the tokenizer
                // stays on it.
                if (depth == 0) {
                    return;
                }
                w.leave();
                depth--;
                // A one-element copy stops on its own end tag, leaving the tokenizer there.
                if (depth == 0 && oneElement) {
                    return;
                }
            } else if (state == 4) {
                w.characters(t.readContent());
            }
            // State 0 events are skipped; nothing is written for them.
            state = t.next();
        }
    }
}
