/*
 * Holds the log tag shared by the client-side DLNA callbacks.
 */
package com.velsanor.local.util;

import com.velsanor.mqtt.NotProguard;

@NotProguard
public class PublicContentUtil {

    public static final String ClientTAG = "CLIENT_TAG";

}
