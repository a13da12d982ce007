/*
 * Single access point to the authorization library. One instance holds the context from the first
 * getInstance call and a request context created from it. authorize builds an authorization-code
 * request whose scope carries the product id and device serial number and whose proof key is an
 * S256 challenge from CodeChallengeGenerator; results reach the listener passed to
 * registerListener on that same request context. The other methods sign out, fetch a token for
 * profile scopes, or start an authorization with profile scopes. resetInstance only drops the
 * reference, so the next getInstance builds a fresh request context.
 */
package com.velsanor.lwa;

import android.content.Context;
import android.util.Log;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.ProfileScope;
import com.amazon.identity.auth.device.api.authorization.Scope;
import com.amazon.identity.auth.device.api.authorization.ScopeFactory;
import com.amazon.identity.auth.device.api.workflow.RequestContext;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class LWAServiceManager {
    private RequestContext requestContext;
    private Context context;
    private static LWAServiceManager instance;
    private String logTag = LWAServiceManager.class.getSimpleName();

    private LWAServiceManager(Context context) {
        initialize(context);
    }

    /**
     * The context argument is used only when no instance exists; later calls return the existing
     * one unchanged.
     */
    public static synchronized LWAServiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new LWAServiceManager(context);
        }
        return instance;
    }

    /**
     * Returns null after logging when the challenge cannot be made, and authorize then sends
     * nothing. The verifier comes from the generator's single instance, so repeated requests share
     * it.
     */
    private AuthorizeRequest buildAuthorizeRequest(String productId, String deviceSerialNumber) {
        AuthorizeRequest request = null;
        String codeVerifier;
        try {
            CodeChallengeGenerator challengeGenerator = CodeChallengeGenerator.getInstance();
            codeVerifier = challengeGenerator.getCodeVerifier();
            request = new AuthorizeRequest.Builder(requestContext)
                    .addScopes(new Scope[]{buildProfileScope(productId, deviceSerialNumber)})
                    .forGrantType(AuthorizeRequest.GrantType.AUTHORIZATION_CODE)
                    .withProofKeyParameters(challengeGenerator.createCodeChallenge(codeVerifier, LWAConstants.SHA_256), LWAConstants.SHA_256)
                    .build();
        } catch (NoSuchAlgorithmException e) {
            Log.e(logTag, "Invalid code challenge method.", e);
        } catch (UnsupportedEncodingException e) {
            Log.e(logTag, "Url encoding error. ", e);
        }
        return request;
    }

    public static void resetInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * The scope data takes the shape
     * {"productInstanceAttributes":{"deviceSerialNumber":...},"productID":...}. On a JSON error
     * the scope stays null.
     */
    private Scope buildProfileScope(String productId, String deviceSerialNumber) {
        Scope scope = null;
        JSONObject scopeData = new JSONObject();
        JSONObject productSerialNumberJSON = new JSONObject();
        try {
            productSerialNumberJSON.put("deviceSerialNumber", deviceSerialNumber);
            scopeData.put("productInstanceAttributes", productSerialNumberJSON);
            scopeData.put("productID", productId);
            scope = ScopeFactory.scopeNamed("alexa:all", scopeData);
        } catch (JSONException e) {
            Log.e(logTag, "Error during scope data JSON object creation", e);
        }
        return scope;
    }

    public RequestContext getRequestContext() {
        return requestContext;
    }

    /**
     * Uses the caller's application context rather than the stored one.
     */
    public void clearAuthorizationState(Context context, Listener<Void, AuthError> listener) {
        Context applicationContext = context.getApplicationContext();
        AuthorizationManager.signOut(applicationContext, listener);
    }

    /**
     * Requests a token with the stored context for the profile, postal code and user id scopes.
     */
    public void requestProfile(Listener<AuthorizeResult, AuthError> listener) {
        Scope[] scopes = new Scope[]{ProfileScope.profile(),
                ProfileScope.postalCode(),
                ProfileScope.userId()};
        AuthorizationManager.getToken(context, scopes, listener);
    }

    public void registerListener(AuthorizeListener listener) {
        requestContext.registerListener(listener);
    }

    public void authorize(String productId, String deviceSerialNumber) {
        AuthorizeRequest request = buildAuthorizeRequest(productId, deviceSerialNumber);
        if (request != null) {
            AuthorizationManager.authorize(request);
        }
    }

    /**
     * Calling this again replaces both contexts, so listeners registered on the earlier request
     * context are not on the new one.
     */
    public void initialize(Context context) {
        this.context = context;
        requestContext = RequestContext.create(context);
    }

    public void authorizeWithProfileScopes() {
        AuthorizationManager.authorize(new AuthorizeRequest.Builder(requestContext).addScopes(
                ProfileScope.profile(),
                ProfileScope.postalCode(),
                ProfileScope.userId())
                .build());
    }
}
