// Stand-in for Login with Amazon's AuthCancellation: the user left the sign-in page without signing in.
package com.amazon.identity.auth.device.api.authorization;

public class AuthCancellation {
}
