/*
 * Holds string constants: one settings key and three security mode labels.
 */
package com.velsanor.utils.okhttp;

public class SecurityConstants {
    public static final String modeKey = "SECURITY_MODE";

    public static final String http = "HTTP";

    public static final String https = "HTTPS";

    public static final String https20 = "HTTPS 2.0";
}
