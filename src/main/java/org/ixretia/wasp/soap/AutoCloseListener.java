package org.ixretia.wasp.soap;

/**
 * Handed in by callers with MessageSource.setAutoClose.
 */
public interface AutoCloseListener {
}
