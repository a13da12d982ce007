package com.velsanor.utils

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtil {
    /**
     * True when there is an active network and it is connected (works from API 21 on).
     */
    @JvmStatic
    fun isNetworkConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network gives null and so false.
        return cm.activeNetworkInfo?.isConnected == true
    }
}
