/*
 * Runs a login-with-Amazon authorization page in a WebView and hands the resulting code to a
 * speaker. onCreate reads the device and profile from intent extras, onResume builds the
 * authorization URL once, and LoginWebViewClient watches each redirect for a code or an
 * access_denied error. A code is forwarded once, either through DeviceSettingManager when no
 * device was given or to the speaker over HTTP, whose "OK" reply leads to MQTT registration and a
 * success event on RxBus. Any failure, or the header back button, posts a failure event, logs out
 * through AlexaServiceManager and closes the screen.
 */
package com.velsanor.alexa.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.wiimu.model.DeviceItem;
import com.velsanor.R;
import com.velsanor.alexa.AlexaServiceManager;
import com.velsanor.alexa.AmazonRequestAction;
import com.velsanor.alexa.model.AlexaProfileInfo;
import com.velsanor.manager.DeviceMQTTManager;
import com.velsanor.manager.DeviceSettingManager;
import com.velsanor.utils.log.LogsUtil;
import com.velsanor.utils.okhttp.IOkHttpRequestCallback;
import com.velsanor.utils.okhttp.OkHttpResponseItem;
import com.velsanor.utils.rxjava.RxBus;
import com.velsanor.utils.rxjava.RxBusEvent;
import com.velsanor.utils.rxjava.RxBusEventType;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class AlexaLoginActivity extends Activity {

    /**
     * Intent extra keys; both values must be Serializable because onCreate reads them with
     * getSerializableExtra.
     */
    public static final String PROFILE_EXTRA = "TAG_PROFILE";
    public static final String DEVICE_ITEM_EXTRA = "TAG_DEVICEITEM";

    private static final String LPRN_ALEXA_TAG = "LPRN_ALEXA_TAG";

    private WebSettings webSettings;
    private RelativeLayout loadingLayout;
    private ImageView loadingImage;
    private TextView loadingText;
    private Button prevButton;
    private WebView webView;

    private TextView titleText;
    private TextView refreshText;
    public View headerView;

    private DeviceItem deviceItem;
    private AlexaProfileInfo profileInfo;

    /**
     * Makes onResume start authorization only on the first resume, so returning from the
     * background does not reload the login page.
     */
    private boolean loadPending = true;
    public boolean reloadPending = false;
    public boolean authStarted = false;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Drives the loading overlay and refresh prompt, and intercepts the OAuth redirect before the
     * WebView loads it.
     */
    final class LoginWebViewClient extends WebViewClient {
        String scopeParam = "scope";
        String codeParam = "code";
        String accessDeniedParam = "&error=access_denied";

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogsUtil.logInfo(LPRN_ALEXA_TAG, "onPageFinished");
            // startAuthorization sets authStarted before loading, so the first page start already
            // sets reloadPending and the overlay hides when that page finishes.
            if (reloadPending) {
                setLoadingVisible(false);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogsUtil.logInfo(LPRN_ALEXA_TAG, "onPageStarted");
            refreshText.setVisibility(View.GONE);
            super.onPageStarted(view, url, favicon);
            if (!authStarted) {
                authStarted = true;
                setLoadingVisible(true);
            } else {
                reloadPending = true;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogsUtil.logWarn(LPRN_ALEXA_TAG, "onReceivedError：" + errorCode + ", description: " + description + ", failingUrl : " + failingUrl);
            setLoadingVisible(false);
            // The refresh prompt lets the user retry through onRefreshClick; onPageStarted hides
            // it again.
            refreshText.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The query carries the authorization code, so only host and path are logged
            Uri loggedUri = Uri.parse(url);
            LogsUtil.logInfo(LPRN_ALEXA_TAG, "shouldOverrideUrlLoading: " + loggedUri.getHost() + loggedUri.getPath());
            // Both substrings must appear, e.g. ".../cb?code=ABC&scope=alexa%3Aall" submits ABC;
            // the authorization URL itself has "response_type=code&" with no "code=", so it is not
            // caught.
            if (url.contains(codeParam + "=") && url.contains("&" + scopeParam + "=")) {
                Uri uri = Uri.parse(url);
                // Acts only on a real "code" query key; a URL matching the substrings without that
                // key falls through to default loading.
                for (String key : uri.getQueryParameterNames()) {
                    if (key.equals(codeParam)) {
                        String code = uri.getQueryParameter(codeParam);
                        submitCode(code);
                        // Returning true stops the WebView from loading the redirect address
                        // itself.
                        return true;
                    }
                }
            } else if (url.contains(accessDeniedParam)) {
                handleLoginResult(false);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    private void onRefreshClick(View view) {
        startAuthorization();
    }

    private void submitCode(String code) {
        LogsUtil.logInfo(LPRN_ALEXA_TAG, "FragAmazonAlexaLogin setCode " + codeSubmitted);
        // Redirects can repeat, so the flag makes a code go to the speaker only once per screen.
        if (!codeSubmitted) {
            sendCodeToSpeaker(code);
            codeSubmitted = true;
        }
    }

    private void setLoadingVisible(boolean visible) {
        loadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void onPrevClick(View view) {
        handleBack();
    }

    boolean codeSubmitted = false;

    private void sendCodeToSpeaker(String code) {
        LogsUtil.logInfo(LPRN_ALEXA_TAG, "setSpeakerToGetToken");
        // Without a device the code goes to DeviceSettingManager with no result check, and the
        // screen closes after 1000 ms.
        if (deviceItem == null) {
            String url = profileInfo.url;
            DeviceSettingManager.INSTANCE.alexaLogin(url, code);
            mainHandler.postDelayed(() -> finish(), 1000);
            return;
        }
        String url = profileInfo.url;
        AmazonRequestAction.setCodeForSpeaker(deviceItem, code, url, new IOkHttpRequestCallback() {

            @Override
            public void onError(Exception e) {
                super.onError(e);
                LogsUtil.logInfo(LPRN_ALEXA_TAG, "setAmazonAccessToken failure " + e.getLocalizedMessage());
                handleLoginResult(false);
            }

            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                if (o == null) {
                    handleLoginResult(false);
                    return;
                }
                OkHttpResponseItem response = (OkHttpResponseItem) o;
                LogsUtil.logInfo(LPRN_ALEXA_TAG, "setAmazonAccessToken onSuccess:" + response.bodyText);
                // Only a body of exactly "OK" counts as success; any other text, or a null
                // response above, runs the failure path.
                handleLoginResult(TextUtils.equals(response.bodyText, "OK"));
            }
        });
    }

    private void handleLoginResult(boolean isSuccess) {
        LogsUtil.logInfo(LPRN_ALEXA_TAG, "localAlexaLoginResult isSuccess:" + isSuccess);
        if (!isSuccess) {
            logoutAndExit();
            return;
        }
        // Registration needs a device; on success the only caller is the speaker callback, which
        // runs only when a device was given.
        if (deviceItem == null) {
            return;
        }
        DeviceMQTTManager.INSTANCE.registerDevice(deviceItem, new DeviceMQTTManager.RegisterDeviceListener() {
            @Override
            public void onFail(@NonNull Exception e) {
                LogsUtil.logInfo(LPRN_ALEXA_TAG, "registerDevice failure " + e.getLocalizedMessage());
                logoutAndExit();
            }

            @Override
            public void onSuccess() {
                LogsUtil.logInfo(LPRN_ALEXA_TAG, "registerDevice success ");
                RxBus.Companion.getInstance().post(new RxBusEvent(RxBusEventType.ALEXA_GET_TOKEN_SUCCESS, null));
                finish();
            }
        });
        // Runs right after registration starts, so the task goes to the background while the
        // listener later finishes the activity.
        moveTaskToBack(true);
    }


    private void handleBack() {
        LogsUtil.logInfo(LPRN_ALEXA_TAG, "clickBack");
        logoutAndExit();
    }


    /**
     * System back is ignored; leaving goes through the header button, which logs out and posts the
     * failure event.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Shows the overlay before the null check, so with no profile the overlay stays up and nothing
     * loads.
     */
    private synchronized void startAuthorization() {
        authStarted = true;
        setLoadingVisible(true);
        if (profileInfo == null) return;
        String clientId = profileInfo.client_id;
        String url = String.format("https://www.amazon.com/ap/oa?client_id=%s", clientId);
        String scope = "&scope=alexa%3Aall";
        // Percent-encoded JSON scope_data; with name P1 and dsn S1 it decodes to
        // {"alexa:all":{"productID":"P1","productInstanceAttributes":{"deviceSerialNumber":"S1"}}},
        // with name and dsn appended unencoded.
        String productIdParam = "&scope_data=%7B%22alexa%3Aall%22%3A%7B%22productID%22%3A%22";
        url = url + scope + productIdParam + profileInfo.name;
        String productInstanceAttributes = "%22,%22productInstanceAttributes%22%3A%7B%22deviceSerialNumber%22%3A%22";
        url = url + productInstanceAttributes + profileInfo.dsn;

        String responseTypeParam = "%22%7D%7D%7D&response_type=code&redirect_uri=";
        String redirectUrl = profileInfo.url;
        url = url + responseTypeParam;
        try {
            // The redirect is decoded before appending, so "%3A" in the profile url becomes ":" in
            // the query.
            url = url + URLDecoder.decode(redirectUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogsUtil.logInfo(LPRN_ALEXA_TAG, "AlexaLoginActivity loadUrl " + url);
        webView.loadUrl(url);
    }

    private void logoutAndExit() {
        // Delayed 500 ms so listeners get the failure event after this flow has started closing.
        RxBus.Companion.getInstance().postDelayed(new RxBusEvent(RxBusEventType.ALEXA_GET_TOKEN_FAIL, null), 500);
        AlexaServiceManager.getInstance(this, deviceItem).logoutAccout(new IOkHttpRequestCallback() {
            // Both callbacks finish, so the screen closes whether or not logout succeeds.
            @Override
            public void onError(Exception e) {
                LogsUtil.logInfo(LPRN_ALEXA_TAG, "logoutAccout in login fail ");
                finish();
            }

            @Override
            public void onSuccess(Object o) {
                LogsUtil.logInfo(LPRN_ALEXA_TAG, "logoutAccout in login success ");
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alexa_login);
        Intent intent = getIntent();
        deviceItem = (DeviceItem) intent.getSerializableExtra(DEVICE_ITEM_EXTRA);
        profileInfo = (AlexaProfileInfo) intent.getSerializableExtra(PROFILE_EXTRA);
        initViews();
        bindListeners();
    }

    public void initViews() {
        headerView = findViewById(R.id.id_header);
        webView = findViewById(R.id.id_webView);
        loadingLayout = findViewById(R.id.vlayout);
        loadingImage = findViewById(R.id.iv_loading);
        loadingText = findViewById(R.id.txt_loading);
        prevButton = findViewById(R.id.veasy_link_prev);
        refreshText = findViewById(R.id.tv_refresh);
        titleText = findViewById(R.id.vtxt_title);
        // Assumes the loading image's background is an AnimationDrawable; it loops until the
        // overlay is hidden.
        AnimationDrawable anim = (AnimationDrawable) loadingImage.getBackground();
        anim.setOneShot(false);
        anim.start();
        webSettings = webView.getSettings();
        // JavaScript and DOM storage are enabled for the web login page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.requestFocus();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true); // 支持缩放，默认为true。是下面那个的前提。
        webSettings.setBuiltInZoomControls(true); // 设置有缩放
        // Without this client, link navigation would leave the WebView, and the redirect would not
        // reach shouldOverrideUrlLoading.
        webView.setWebViewClient(new LoginWebViewClient());
        // Resets the flags so onPageStarted tracks page loads from a clean state.
        reloadPending = false;
        authStarted = false;
    }


    public void bindListeners() {
        prevButton.setOnClickListener(v -> onPrevClick(v));
        refreshText.setOnClickListener(v -> onRefreshClick(v));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogsUtil.logInfo(LPRN_ALEXA_TAG, "AlexaLoginActivity onDestroy ");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (loadPending) {
            startAuthorization();
            loadPending = false;
        }
    }
}
