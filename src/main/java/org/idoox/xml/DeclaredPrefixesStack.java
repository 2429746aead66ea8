package org.idoox.xml;

import java.util.Arrays;

/**
 * Namespace declarations collected by Tokenizer.pushNewlyDeclaredPrefixes: entry i binds
 * prefixes[i] ("" for the default namespace) to prefixValues[i]; previousPrefixValues[i]
 * is the URI the prefix had before, null when it was unbound. Entries 0..used-1 are valid.
 */
public class DeclaredPrefixesStack {
    public int used;
    public String[] prefixes = new String[8];
    public String[] prefixValues = new String[8];
    public String[] previousPrefixValues = new String[8];

    /**
     * Makes room for n more entries after used.
     */
    public void enlarge(int n) {
        int need = used + n;
        if (need > prefixes.length) {
            // Growth at least doubles. Used 8 with n 1 gives size 16; used 8 with n 20 gives 28.
            int size = Math.max(need, 2 * prefixes.length);
            prefixes = Arrays.copyOf(prefixes, size);
            prefixValues = Arrays.copyOf(prefixValues, size);
            // All three arrays keep one length, which the check on prefixes relies on.
            previousPrefixValues = Arrays.copyOf(previousPrefixValues, size);
        }
    }
}
