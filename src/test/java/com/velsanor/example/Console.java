package com.velsanor.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.velsanor.MainActivity;
import com.velsanor.MainApplication;
import com.velsanor.utils.JsonConvert;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.teleal.cling.android.AndroidUpnpServiceImpl;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandIns;

/**
 * The console start: plays the missing JS side. It boots MainApplication and MainActivity under Robolectric, takes
 * the native modules from the app's ReactNativeHost and runs the lines of a script as the JS bundle would:
 * {@code Module.method(json args...)} (a Callback for each trailing callback parameter), {@code @speaker ip name}
 * (starts a speaker stand-in), {@code @wait seconds}. Every callback's arguments and every event sent to JS is printed
 * as JSON. Run: {@code mvn -B test -Dtest=Console -Dconsole.script=src/test/console/start.txt}
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Console.HostApplication.class)
public class Console {
    private static final long CALLBACK_TIMEOUT_MS = 15000;

    /** Plays the Android host, which starts the bound UPnP service that Robolectric leaves unstarted. */
    public static class HostApplication extends MainApplication {
        @Override
        public void onCreate() {
            shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, AndroidUpnpServiceImpl.class),
                    Robolectric.setupService(AndroidUpnpServiceImpl.class).onBind(null));
            super.onCreate();
        }
    }

    @Test
    public void run() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactApplicationContext context = new ReactApplicationContext(app);
        context.setJSEventListener((name, data) -> System.out.println("event " + name + " " + json(data)));
        context.onHostResume(activity);
        Map<String, NativeModule> modules = new HashMap<>();
        for (ReactPackage reactPackage : app.getReactNativeHost().getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                modules.put(module.getName(), module);
            }
        }
        for (String line : Files.readAllLines(Paths.get(System.getProperty("console.script")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] words = line.split("\\s+");
            if (words[0].equals("@speaker")) {
                StandIns.speaker(java.util.Arrays.copyOfRange(words, 1, words.length));
            } else if (words[0].equals("@wait")) {
                idleUntil(Long.parseLong(words[1]) * 1000, () -> false);
            } else {
                call(modules, line);
            }
        }
    }

    private void call(Map<String, NativeModule> modules, String line) throws Exception {
        int dot = line.indexOf('.');
        int open = line.indexOf('(');
        NativeModule module = modules.get(line.substring(0, dot));
        String name = line.substring(dot + 1, open);
        JSONArray args = new JSONArray("[" + line.substring(open + 1, line.lastIndexOf(')')) + "]");
        Method method = null;
        for (Method m : module.getClass().getMethods()) {
            if (m.getName().equals(name) && m.isAnnotationPresent(ReactMethod.class)) {
                method = m;
            }
        }
        if (method == null) {
            throw new IllegalArgumentException("no @ReactMethod " + line.substring(0, open));
        }
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        AtomicInteger pending = new AtomicInteger();
        for (int i = 0; i < types.length; i++) {
            if (types[i] == Callback.class) {
                pending.incrementAndGet();
                values[i] = (Callback) result -> {
                    List<String> printed = new ArrayList<>();
                    for (Object value : result) printed.add(json(value));
                    System.out.println("callback " + name + " " + printed);
                    pending.set(0);
                };
            } else {
                values[i] = value(types[i], args.opt(i));
            }
        }
        method.invoke(module, values);
        idleUntil(CALLBACK_TIMEOUT_MS, () -> pending.get() == 0);
    }

    private static Object value(Class<?> type, Object json) {
        if (json instanceof JSONObject) return JsonConvert.INSTANCE.jsonObjectToWritableMap((JSONObject) json);
        if (json instanceof JSONArray) return JsonConvert.INSTANCE.jsonArrayToWritableArray((JSONArray) json);
        if (type == int.class || type == Integer.class) return ((Number) json).intValue();
        if (type == double.class || type == Double.class) return ((Number) json).doubleValue();
        return json == JSONObject.NULL ? null : json;
    }

    private static String json(Object value) {
        return value instanceof String ? JSONObject.quote((String) value) : String.valueOf(value);
    }

    private static void idleUntil(long timeoutMs, java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        // the main looper's clock is Robolectric's: it is moved on with the real one, so delayed posts come due
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
