package com.idoox.transport.util;

import java.nio.charset.StandardCharsets;

/**
 * URL encoding of values in UTF-8.
 */
public class URLEncoder {

    public static String encode(String s) {
        // Form encoding: a space becomes '+', other reserved characters percent-encoded UTF-8
        // bytes.
        return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
