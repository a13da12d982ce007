/*
 * Static helpers the statistics library shares: a wrapper over one private preferences file
 * holding settings, the registration reply with its time and the enabled levels; random strings;
 * recursive file copy and zipping; and SHA-256 and HMAC-SHA256 with hex output. saveDeviceData and
 * isInitExpired work as a pair: the first stamps the current time and the second compares against
 * it, so registration is due again once a day has passed since the last save.
 */
package com.zentalia.statisticslibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentalia.statisticslibrary.bean.DeviceBackData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Settings of the library (kept in the LOCAL_CONFIG preferences), files and hashing.
 */
public class ToolUtils {
    private static final String deviceData = "DEVICE_DATA";
    private static final String initTime = "INIT_TIME";
    /** The device registration is renewed after a day. */
    private static final long initValidMs = 24 * 60 * 60 * 1000L;
    /**
     * 62 symbols, so each random character carries about 5.95 bits.
     */
    private static final String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(Constants.localConfig, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String def) {
        return sp(context).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        // apply writes to disk in the background, so the value is seen at once in memory but may
        // be lost if the process dies first.
        sp(context).edit().putString(key, value).apply();
    }

    public static String randomString(int length) {
        // A new SecureRandom on each call; length 0 gives an empty string and a negative length
        // throws from the builder's capacity.
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    public static boolean isInitExpired(Context context) {
        // With no saved time the default 0 makes the difference the whole epoch time, so a device
        // that never registered counts as expired.
        return System.currentTimeMillis() - sp(context).getLong(initTime, 0) >= initValidMs;
    }

    public static void saveDeviceData(Context context, DeviceBackData.ApiBean.DataBean data) {
        // Data and time go in one edit so they change together.
        sp(context).edit().putString(deviceData, new Gson().toJson(data)).putLong(initTime, System.currentTimeMillis()).apply();
    }

    /** levels: a JSON array of level names. */
    public static void saveAppLevel(Context context, String levels) {
        putString(context, Constants.needLevel, levels);
    }

    public static void saveAppLevels(Context context, List<String> levels) {
        // Stored as JSON text, e.g. INFO and ERROR become ["INFO","ERROR"], the same form as the
        // server's appLevel string.
        saveAppLevel(context, new Gson().toJson(levels));
    }

    /** null while no levels were saved. */
    public static List<String> getAppLevels(Context context) {
        String levels = getString(context, Constants.needLevel, null);
        // The anonymous TypeToken keeps the List<String> element type for Gson, which a plain
        // List.class would lose.
        return levels == null ? null : new Gson().<List<String>>fromJson(levels, new TypeToken<List<String>>() {
        }.getType());
    }

    public static String getCurrentTime() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static String getDeviceUid(Context context) {
        return getString(context, Constants.optionDeviceUid, "");
    }

    /** Copies a file, or a folder's content, into the folder to. */
    public static boolean copyFiles(String from, String to) {
        File src = new File(from);
        try {
            // A folder's content goes straight into to: from /a/logs and to /b copies
            // /a/logs/x.txt to /b/x.txt, while a single file goes to /b/name. Only IO failures
            // return false; unchecked exceptions pass through.
            copy(src, src.isDirectory() ? new File(to) : new File(to, src.getName()));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void copy(File src, File dst) throws IOException {
        // listFiles is null for a plain file or a missing path, which picks the file branch (a
        // missing source then fails on open); an empty folder still creates its target.
        File[] files = src.listFiles();
        if (files != null) {
            dst.mkdirs();
            for (File f : files) {
                copy(f, new File(dst, f.getName()));
            }
            return;
        }
        // Parent folders are made first since FileOutputStream does not create them; an existing
        // target file is overwritten.
        dst.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            pipe(in, out);
        }
    }

    private static void pipe(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // read returns -1 only at end of stream; the streams are neither flushed nor closed here,
        // as the callers own them.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }

    /** Zips the content of folder, with paths relative to it. */
    public static boolean zipFolder(String folder, String zipPath) throws IOException {
        File zip = new File(zipPath);
        zip.getParentFile().mkdirs();
        // try-with-resources closes the zip, which writes its central directory; true is returned
        // only when nothing threw.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            File[] files = new File(folder).listFiles();
            // A missing or non-folder path throws here, after the zip file was already created.
            if (files == null) {
                throw new IOException("no folder " + folder);
            }
            for (File f : files) {
                zip(out, f, f.getName());
            }
        }
        return true;
    }

    /**
     * Entry names are relative to the zipped folder with "/" separators, e.g. sub/a.txt; folders
     * get no entry of their own, so empty folders are left out.
     */
    private static void zip(ZipOutputStream out, File f, String name) throws IOException {
        File[] files = f.listFiles();
        if (files != null) {
            for (File c : files) {
                zip(out, c, name + "/" + c.getName());
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(f)) {
            pipe(in, out);
        }
        out.closeEntry();
    }

    public static byte[] hmacSha256(String data, byte[] key) throws Exception {
        // Returns the raw 32-byte MAC over the UTF-8 bytes of data.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    public static String sha256Hex(String data) {
        try {
            return toHex(MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected; it is rethrown
            // unchecked to keep the signature free of checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask turns the signed byte into 0..255, so -1 gives "ff"; %02x pads, so 10 gives
            // "0a", and each byte is always two characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
