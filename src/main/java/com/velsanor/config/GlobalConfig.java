/*
 * Process-wide boolean switches in mutable static fields; logging, analytics and cache start
 * enabled.
 */
package com.velsanor.config;

public class GlobalConfig {

    public static boolean enableLogging = true;

    public static boolean enableAnalytics = true;

    public static boolean debugMode = false;

    public static boolean testMode = false;

    public static boolean enableCache = true;
}
