package org.ixretia.wasp.soap;

import java.io.IOException;
import java.util.Collection;

/**
 * MIME headers as received: names keep their case, and a name is found whatever its case.
 */
public interface MimeHeadersSource {
    /**
     * Lower-case, because header names are matched whatever their case.
     */
    String CONTENT_TYPE_HEADER_LC = "content-type";

    Collection getHeaderNames() throws IOException;

    String getMimeHeader(String name) throws IOException;
}
