package com.idoox.soap;

/**
 * Whether a prepared envelope start tag (EnvelopeOutCache) is used when a message is written.
 * On unless the system property com.idoox.soap.envelopeCaching is "false".
 */
public class EnvelopeCaching {
    public static boolean isEnabled() {
        // Any value but exactly "false", including none, leaves caching on; case matters.
        return !"false".equals(System.getProperty("com.idoox.soap.envelopeCaching"));
    }
}
