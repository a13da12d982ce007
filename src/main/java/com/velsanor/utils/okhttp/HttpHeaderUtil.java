package com.velsanor.utils.okhttp;

import java.util.Locale;

public class HttpHeaderUtil {
    /**
     * The phone's language as an Accept-Language value, e.g. "en-US".
     */
    public static String getAcceptLanguage() {
        return Locale.getDefault().toLanguageTag();
    }
}
