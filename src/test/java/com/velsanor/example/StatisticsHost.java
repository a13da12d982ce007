package com.velsanor.example;

import com.zentalia.statisticslibrary.StatisticConfigure;
import com.zentalia.statisticslibrary.utils.Constants;
import com.zentalia.statisticslibrary.utils.DBHelper;
import com.zentalia.statisticslibrary.utils.StatisticObservable;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * The Android host as a fresh process for the statistics library: the library keeps its state in static fields (its
 * instance with the Application, its database, counters), which a new process starts without, but one test JVM keeps
 * from test to test. It clears them and seeds the LOCAL_CONFIG settings in {@link #settings} before MainApplication
 * starts the library.
 */
public class StatisticsHost extends HostApplication {
    /**
     * Static, so a test class fills it before the app is created; it stays until that class clears
     * it.
     */
    public static final Map<String, String> settings = new HashMap<>();

    @Override
    public void onCreate() {
        // Must come before super.onCreate() starts the library, or it would pick up the last
        // test's instance and database. The names must match the library's fields: a mismatch
        // throws and fails the boot.
        try {
            set(StatisticConfigure.class, "instance", null);
            set(StatisticConfigure.class, "activeActivityCount", 0);
            set(StatisticConfigure.class, "uploading", false);
            set(StatisticConfigure.class, "lastUploadTime", 0L);
            set(StatisticConfigure.class, "reportingAllowed", true);
            set(DBHelper.class, "instance", null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Observers registered by earlier apps would otherwise still hear this app's events.
        StatisticObservable.getInstance().clearObservers();
        android.content.SharedPreferences.Editor config = getSharedPreferences(Constants.localConfig, MODE_PRIVATE).edit();
        for (Map.Entry<String, String> setting : settings.entrySet()) config.putString(setting.getKey(), setting.getValue());
        // commit() writes synchronously, so the settings are stored before the library reads them.
        config.commit();
        super.onCreate();
    }

    private static void set(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
