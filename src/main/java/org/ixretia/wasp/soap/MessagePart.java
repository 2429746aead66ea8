package org.ixretia.wasp.soap;

import javax.activation.DataSource;

/**
 * One part of an incoming message: its headers and its data.
 */
public interface MessagePart extends MimeHeadersSource, DataSource {
}
