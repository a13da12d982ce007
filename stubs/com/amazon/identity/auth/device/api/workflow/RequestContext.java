// Stand-in for Login with Amazon's RequestContext: where the answers to a context's sign-ins are heard.
package com.amazon.identity.auth.device.api.workflow;

import android.content.Context;

import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class RequestContext {
    private final Set<AuthorizeListener> listeners = new CopyOnWriteArraySet<>();

    private RequestContext() {
    }

    public static RequestContext create(Context context) {
        return new RequestContext();
    }

    /** Registering the same listener again keeps one. */
    public void registerListener(AuthorizeListener listener) {
        listeners.add(listener);
    }

    public Set<AuthorizeListener> getListeners() {
        return listeners;
    }

    /** The stand-in answers without leaving the app (AuthorizationManager posts to the main looper), so a resumed
     * context has nothing left to deliver. */
    public void onResume() {
    }
}
