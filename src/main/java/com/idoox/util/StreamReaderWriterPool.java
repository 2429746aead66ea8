package com.idoox.util;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.idoox.transport.OutputMessage;

/**
 * Hands out UTF-8 writers over output streams. The writers are buffered: callers flush them.
 */
public class StreamReaderWriterPool {

    private StreamReaderWriterPool() {
    }

    public static Writer getOutputStreamUTFWriter(OutputStream out) {
        // A new writer each call, nothing pooled; output stays in its buffer until flushed.
        return new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
    }

    /**
     * The message must be an OutputStream.
     */
    public static Writer getOutputStreamUTFWriter(OutputMessage out) {
        // Throws ClassCastException when the message is not an OutputStream.
        return getOutputStreamUTFWriter((OutputStream) out);
    }

    /**
     * Forgets the writer; the stream is not closed.
     */
    public static void releaseOutputStreamUTFWriter(Writer w) {
    }
}
