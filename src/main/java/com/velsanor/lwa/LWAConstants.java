/*
 * Charset, digest and challenge-method names used by the proof-key code.
 */
package com.velsanor.lwa;

public interface LWAConstants {
    String UTF8_ENCODING = "UTF-8";
    String ALGORITHM_SHA_256 = "SHA-256";
    String SHA_256 = "S256";
    String PLAIN = "plain";
}
