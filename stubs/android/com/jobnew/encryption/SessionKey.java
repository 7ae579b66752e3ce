/*
 * Stand-in for com.jobnew.encryption.SessionKey, whose encoding is not known from the app: here the
 * Base64 (no line breaks) of the UTF-8 bytes, which the server stand-in decodes.
 */
package com.jobnew.encryption;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class SessionKey {

    public static String encrypt(String plain) {
        return Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
    }
}
