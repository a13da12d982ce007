package com.velsanor.contacts;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class SdkUtils {
    private static SdkUtils instance;

    /**
     * Lazily created on first call. synchronized keeps concurrent first calls from building two
     * instances.
     */
    public synchronized static SdkUtils getInstance() {
        if (instance == null) {
            instance = new SdkUtils();
        }
        return instance;
    }

    /**
     * Is this at least Marshmallow?
     */
    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Is this at least Lollipop?
     */
    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Is this at least JellyBean MR2?
     */
    public static boolean isJellyBeanMr2OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * Is this at least KitKat?
     */
    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Does this have READ_CONTACTS permissions?
     */
    public static boolean hasContactsPermission(Context context) {
        return hasPermission(context, Manifest.permission.READ_CONTACTS);
    }

    /**
     * Does this have WRITE_EXTERNAL_STORAGE permissions?
     */
    public static boolean hasStoragePermission(Context context) {
        return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Does this have the specified permission?
     */
    public static boolean hasPermission(Context context, String permission) {
        // A null context is treated as not granted.
        if (context == null) {
            return false;
        }

        // Prior to Marshmallow it is sufficient to have the permission as specified in the manifest.
        if (!SdkUtils.isMarshmallowOrLater()) {
            return true;
        }

        final int permissionCheck = ContextCompat.checkSelfPermission(context, permission);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @描述：申请联系人权限
     */
    public void requestContactsPermission(Activity activity) {
        // Only READ_CONTACTS is checked, but both WRITE and READ are requested. If READ is already
        // granted, nothing is asked, even when WRITE is missing. The result returns to the
        // activity under request code 1.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS}, 1);
        }


    }

    /**
     * @param: [context]
     * @return: boolean
     * @描述：判断app是否为debug包
     */
    public static boolean isDebuggable(Context context) {
        // Any failure, including a null context, reports false.
        boolean debuggable = false;
        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            // FLAG_DEBUGGABLE is a bit in flags, so it is masked rather than compared for
            // equality.
            debuggable = (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
        }
        return debuggable;
    }
}
