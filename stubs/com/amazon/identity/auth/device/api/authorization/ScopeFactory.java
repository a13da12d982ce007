// Stand-in for Login with Amazon's ScopeFactory. The stand-in service grants every scope, so the data is not kept.
package com.amazon.identity.auth.device.api.authorization;

import org.json.JSONObject;

public final class ScopeFactory {
    private ScopeFactory() {
    }

    public static Scope scopeNamed(String name, JSONObject scopeData) {
        return () -> name;
    }
}
