/*
 * Keeps at most one pending feedback mail (subject, email, description) in a private
 * SharedPreferences file; the singleton's methods delegate to the static FeedbackHeap. Each
 * FeedbackHeap method reopens the preferences through MainApplication.instance, so that must be
 * set before any call. A boolean flag marks a pending item: saveItem sets it and clearItem resets
 * it, while loadItem ignores it and falls back to empty strings, so callers check hasFeedback
 * first.
 */
package com.velsanor.utils.log.mail;

import android.content.Context;
import android.content.SharedPreferences;

import com.velsanor.MainApplication;
import com.velsanor.utils.log.LogInfoItem;

/**
 * 用于保存和读取需要发送邮件的信息
 */
public class FeedbackSharePref {
    private FeedbackSharePref() {
    }

    private static final FeedbackSharePref instance = new FeedbackSharePref();

    public static FeedbackSharePref getInstance() {
        return instance;
    }

    /**
     * Locks the singleton, as hasFeedback does; clearFeedback and getFeedback take no lock.
     */
    public synchronized void saveFeedback(LogInfoItem item) {
        FeedbackHeap.saveItem(item);
    }

    public synchronized boolean hasFeedback() {
        return FeedbackHeap.hasItem();
    }

    public void clearFeedback() {
        FeedbackHeap.clearItem();
    }

    public LogInfoItem getFeedback() {
        return FeedbackHeap.loadItem();
    }

    public static class FeedbackHeap {
        /**
         * Reassigned on every call rather than cached.
         */
        private static SharedPreferences prefs;
        private static final String heapName = "heap name";
        private static final String subjectKey = "subject";
        private static final String descKey = "desc";
        private static final String emailKey = "email";
        private static final String existKey = "exist_heep";

        public static void saveItem(LogInfoItem item) {
            prefs = MainApplication.instance.getSharedPreferences(heapName, Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = prefs.edit();
            // Clearing first leaves only the four keys written below, replacing any earlier item.
            ed.clear();
            ed.putBoolean(existKey, true);
            ed.putString(subjectKey, item.subject);
            ed.putString(emailKey, item.email);
            ed.putString(descKey, item.desc);
            // commit writes synchronously, so hasItem reports true once this returns.
            ed.commit();
        }

        public static boolean hasItem() {
            prefs = MainApplication.instance.getSharedPreferences(heapName, Context.MODE_PRIVATE);
            return prefs.getBoolean(existKey, false);
        }

        public static void clearItem() {
            prefs = MainApplication.instance.getSharedPreferences(heapName, Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = prefs.edit();
            // Keeps the keys but resets the flag and blanks the strings, so a later loadItem gets
            // empty fields.
            ed.putBoolean(existKey, false);
            ed.putString(subjectKey, "");
            ed.putString(emailKey, "");
            ed.putString(descKey, "");
            ed.commit();
        }

        public static LogInfoItem loadItem() {
            prefs = MainApplication.instance.getSharedPreferences(heapName, Context.MODE_PRIVATE);
            LogInfoItem item = new LogInfoItem();
            item.subject = prefs.getString(subjectKey, "");
            item.email = prefs.getString(emailKey, "");
            item.desc = prefs.getString(descKey, "");
            return item;
        }
    }

}
