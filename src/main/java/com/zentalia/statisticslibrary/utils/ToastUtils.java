/*
 * Shows a short toast and reuses one static Toast, so repeated calls change the text on screen
 * instead of queueing new toasts.
 */
package com.zentalia.statisticslibrary.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    /**
     * Created from the first call's context and reused afterwards; it stays null if that creation
     * throws, so the next call tries again.
     */
    static Toast toast;

    /**
     * 显示Toast
     *
     */
    public static void showToast(
            Context context,
            String msg) {
        try {
            if (toast !=
                    null) {
                toast.setText(msg);
            } else {
                toast = Toast.makeText(context,
                        msg,
                        Toast.LENGTH_SHORT);
            }
            toast.show();
        } catch (Exception e) {
            // A thread without a looper cannot show a toast: the main looper shows it.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context,
                            msg,
                            Toast.LENGTH_SHORT)
                    .show());
        }
    }
}
