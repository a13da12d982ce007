/*
 * Serializable holder for registration code, session, access and refresh tokens, token type,
 * expiry and a code and message pair.
 */
package com.velsanor.alexa.model;

import java.io.Serializable;

public class AmazonLoginInfo implements Serializable {

    /**
     * Status values and key names; every instance field below starts as an empty string, not null.
     */
    public static final String LOGIN = "login";
    public static final String NOT_LOGIN = "not login";
    public static final String SessionId = "SessionId";
    public static final String Access_Token = "access_token";
    public String regCode = "";
    public String sessionId = "";
    public String access_token = "";
    public String refresh_token = "";
    public String requestType = "";

    public String token_type = "";
    public String expires_in = "";

    public String code = "";
    public String msg = "";
}
