// Stand-in for Login with Amazon's com.amazon.identity.auth.device.AuthError: why a sign-in or token request failed.
package com.amazon.identity.auth.device;

public class AuthError extends Exception {
    public AuthError(String message) {
        super(message);
    }
}
