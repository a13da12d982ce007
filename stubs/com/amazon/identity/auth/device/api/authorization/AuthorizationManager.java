// Stand-in for Login with Amazon's AuthorizationManager: the sign-in service, answering from the stand-in account
// below, which the console or a test sets. By default "Stand-in User" is signed in with a fresh token. Every answer
// comes asynchronously on the main looper, as the real service's do.
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

import java.util.UUID;

public final class AuthorizationManager {
    /** The stand-in account: who signs in, and the token held (null: signed out). */
    public static volatile String userName = "Stand-in User";
    public static volatile String userId = "amzn1.account.STANDIN0000000000000000000001";
    public static volatile String accessToken = freshToken();
    /** How the next sign-in ends instead of succeeding, each used once: an AuthError with this message, or a cancel. */
    public static volatile String nextSignInError;
    public static volatile boolean nextSignInCancelled;

    private AuthorizationManager() {
    }

    /** A new token of the stand-in account: it names its user, whom the cloud stand-in reads from it. */
    public static String freshToken() {
        return "Atza|" + userId + "|" + UUID.randomUUID();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Signs the stand-in account in with a fresh token and tells the request context's listeners. */
    public static void authorize(AuthorizeRequest request) {
        String error = nextSignInError;
        boolean cancelled = nextSignInCancelled;
        nextSignInError = null;
        nextSignInCancelled = false;
        if (error == null && !cancelled) accessToken = freshToken();
        AuthorizeResult result = new AuthorizeResult(accessToken, new User(userName, userId));
        post(() -> {
            for (AuthorizeListener l : request.getRequestContext().getListeners()) {
                if (error != null) l.onError(new AuthError(error));
                else if (cancelled) l.onCancel(new AuthCancellation());
                else l.onSuccess(result);
            }
        });
    }

    /** Answers the token held, or a result with a null token when signed out. */
    public static void getToken(Context context, Scope[] scopes, Listener<AuthorizeResult, AuthError> listener) {
        String token = accessToken;
        post(() -> listener.onSuccess(new AuthorizeResult(token, null)));
    }

    public static void signOut(Context context, Listener<Void, AuthError> listener) {
        accessToken = null;
        post(() -> listener.onSuccess(null));
    }
}
