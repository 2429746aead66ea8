package org.idoox.xml;

/**
 * A start or end element read from a Tokenizer. Attribute objects in attArr are reused;
 * attEnd is the number of them holding the current element's attributes.
 */
public class Token {
    public String localName;
    public String uri;
    public String prefix;
    public byte type;
    public Attribute[] attArr;
    public int attEnd;

    /**
     * Makes attArr hold at least n Attribute objects, keeping the existing ones.
     */
    public void ensureCapacity(int n) {
        if (attArr == null) {
            // At least 4 slots on first use, even when n is 0.
            attArr = new Attribute[Math.max(n, 4)];
        } else if (attArr.length < n) {
            // Doubling: 4 slots asked for 5 become 8.
            Attribute[] arr = new Attribute[Math.max(n, 2 * attArr.length)];
            System.arraycopy(attArr, 0, arr, 0, attArr.length);
            attArr = arr;
        }
        // Only slots below n are filled; slots beyond it may stay null.
        for (int i = 0; i < n; i++) {
            if (attArr[i] == null) {
                attArr[i] = new Attribute();
            }
        }
    }

    public String getLocalName() {
        return localName;
    }

    public String getNamespace() {
        return uri;
    }

    public int getAttributeCount() {
        return attEnd;
    }

    public Attribute getAttribute(int i) {
        // Valid for i below attEnd; higher slots may hold a previous element's attributes.
        return attArr[i];
    }
}
