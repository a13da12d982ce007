package com.velsanor.example;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.velsanor.R;
import com.velsanor.alexa.model.AlexaProfileInfo;
import com.velsanor.alexa.ui.AlexaLoginActivity;

/**
 * Plays the browser inside the app's Alexa sign-in screen for the console and the tests: the Amazon page it loads is a
 * sign-in service, so the page is not fetched; the user's answer comes as the redirect the page would send the
 * WebView to, handed to the screen's WebViewClient.
 */
public final class Browser {
    private Browser() {
    }

    /** The sign-in screen the app opened and has not closed, once it is there (up to 15 s), or null. */
    public static AlexaLoginActivity screen() throws InterruptedException {
        // Waits for a screen that is not finishing, so one closed earlier is skipped; after 15 s
        // whatever alexaLogin holds is returned as it is.
        JsSide.idleUntil(15, () -> HostApplication.alexaLogin != null && !HostApplication.alexaLogin.isFinishing());
        return HostApplication.alexaLogin;
    }

    /** The page the screen asked its WebView for. */
    public static String page() throws InterruptedException {
        return shadowOf(webView()).getLastLoadedUrl();
    }

    /** The user signed in: the page redirects to the profile's redirect URL with an authorization code. */
    public static void redirectWithCode(String code) throws InterruptedException {
        // The redirect is built from the profile this screen was started with, so it targets that
        // screen's redirect URL.
        AlexaProfileInfo profile = (AlexaProfileInfo) screen().getIntent().getSerializableExtra(AlexaLoginActivity.PROFILE_EXTRA);
        WebView view = webView();
        // The WebViewClient is called directly: under Robolectric the WebView fetches nothing, so
        // no navigation would reach it.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, profile.url + "?code=" + code + "&scope=alexa%3Aall");
    }

    /** The user leaves the screen by its back button, without a code. */
    public static void close() throws InterruptedException {
        screen().findViewById(R.id.veasy_link_prev).performClick();
    }

    private static WebView webView() throws InterruptedException {
        return screen().findViewById(R.id.id_webView);
    }
}
