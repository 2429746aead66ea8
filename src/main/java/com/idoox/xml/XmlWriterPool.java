package com.idoox.xml;

/**
 * Small pool of XmlWriter instances; a writer taken from it must be initialised with init.
 */
public class XmlWriterPool {
    private static final int MAX_SIZE = 8;
    private static final XmlWriter[] pool = new XmlWriter[MAX_SIZE];
    private static int size;

    private XmlWriterPool() {
    }

    public static synchronized XmlWriter getXmlWriter() {
        if (size == 0) {
            return new XmlWriter();
        }
        size--;
        XmlWriter w = pool[size];
        pool[size] = null;
        return w;
    }

    public static synchronized void releaseXmlWriter(XmlWriter w) {
        // A full pool drops the writer; null is ignored.
        if (w == null || size == MAX_SIZE) {
            return;
        }
        // A writer already pooled is not added twice, so two callers never get the same one.
        for (int i = 0; i < size; i++) {
            if (pool[i] == w) {
                return;
            }
        }
        // drop the reference to the Writer
        w.init(null, false);
        pool[size++] = w;
    }
}
