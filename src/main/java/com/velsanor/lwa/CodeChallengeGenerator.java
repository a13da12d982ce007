/*
 * Builds the verifier and challenge for a proof-key (PKCE) authorization request. A lazily created
 * single instance makes one verifier from 32 secure random bytes and returns that same verifier on
 * every later call while the instance lives. createCodeChallenge then derives the challenge from
 * it.
 */
package com.velsanor.lwa;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

class CodeChallengeGenerator {
    private String codeVerifier;
    private static CodeChallengeGenerator instance;

    private CodeChallengeGenerator() {
    }

    static CodeChallengeGenerator getInstance() {
        if (instance == null) {
            instance = new CodeChallengeGenerator();
        }
        return instance;
    }

    /**
     * URL-safe alphabet with no line breaks or '=' padding: 32 bytes, which is 256 bits, encode to
     * 43 characters.
     */
    private String encodeBase64(byte[] bytes) {
        return Base64.encodeToString(bytes,
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private String generateVerifier() {
        return encodeBase64(generateRandomBytes());
    }

    @SuppressLint("TrulyRandom")
    private byte[] generateRandomBytes() {
        SecureRandom random = new SecureRandom();
        byte[] randomBytes = new byte[32];
        random.nextBytes(randomBytes);
        return randomBytes;
    }

    /**
     * For S256 the UTF-8 bytes of the verifier are hashed and the 32-byte digest is encoded, again
     * giving 43 characters. For plain the verifier itself is returned. Method names are matched
     * ignoring case, and any other method throws.
     */
    String createCodeChallenge(String codeVerifier, String codeChallengeMethod) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        if (LWAConstants.SHA_256.equalsIgnoreCase(codeChallengeMethod)) {
            MessageDigest messageDigest = MessageDigest.getInstance(LWAConstants.ALGORITHM_SHA_256);
            byte[] bytes = codeVerifier.getBytes(LWAConstants.UTF8_ENCODING);
            messageDigest.update(bytes, 0, bytes.length);
            bytes = messageDigest.digest();
            return encodeBase64(bytes);
        } else if (LWAConstants.PLAIN.equalsIgnoreCase(codeChallengeMethod)) {
            return codeVerifier;
        } else {
            throw new NoSuchAlgorithmException();
        }
    }

    String getCodeVerifier() {
        if (codeVerifier == null || codeVerifier.length() == 0) {
            codeVerifier = generateVerifier();
        }
        return codeVerifier;
    }
}
