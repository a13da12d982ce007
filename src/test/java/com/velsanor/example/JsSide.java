package com.velsanor.example;

import static org.robolectric.Shadows.shadowOf;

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
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.StandIns;

/**
 * The JS side, for the console and the tests: boots MainApplication and MainActivity, takes the native modules from
 * the app's ReactNativeHost and calls their @ReactMethods as the JS bundle would; events sent to JS go to event().
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public abstract class JsSide {
    protected MainApplication app;
    protected ActivityController<MainActivity> activity;
    protected final Map<String, NativeModule> modules = new HashMap<>();
    /** Events sent to JS, as "name data". */
    protected final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void boot() {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        // The activity is set up first: onHostResume needs it as the current activity for modules
        // that look one up.
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        ReactApplicationContext context = new ReactApplicationContext(app);
        // Set before the modules are created, so events sent while they are built also land in
        // events.
        context.setJSEventListener(this::event);
        context.onHostResume(activity.get());
        for (ReactPackage reactPackage : app.getReactNativeHost().getPackages()) {
            // Keyed by getName(): a later package's module with the same name replaces an earlier
            // one.
            for (NativeModule module : reactPackage.createNativeModules(context)) modules.put(module.getName(), module);
        }
    }

    /** The stand-ins a test class started stop when it ends, so they do not weigh on the classes after it. */
    @AfterClass
    public static void stopStandIns() throws InterruptedException {
        StandIns.stopAll();
    }

    protected void event(String name, Object data) {
        events.add(name + " " + data);
    }

    /** The data of the events of that name sent so far. */
    protected List<String> events(String name) {
        List<String> data = new ArrayList<>();
        // Matching on name plus a space keeps "scan" from matching "scanDone"; "scan {a:1}" yields
        // "{a:1}".
        for (String event : events) if (event.startsWith(name + " ")) data.add(event.substring(name.length() + 1));
        return data;
    }

    /**
     * Calls module.method with args (JSON values become the parameter types) and a Callback for each trailing Callback
     * parameter; returns the first answer's arguments, or null when the method takes no Callback or 15 s pass.
     */
    public Object[] call(String module, String method, Object... args) throws Exception {
        return call(15, module, method, args);
    }

    /** As call(), waiting up to seconds for the answer; an answer that comes later goes to lateAnswer(). */
    public Object[] call(int seconds, String module, String method, Object... args) throws Exception {
        NativeModule target = modules.get(module);
        for (Method m : target.getClass().getMethods()) {
            // The first @ReactMethod of that name is used; overloads are not told apart by args.
            if (!m.getName().equals(method) || !m.isAnnotationPresent(ReactMethod.class)) continue;
            Class<?>[] types = m.getParameterTypes();
            Object[] values = new Object[types.length];
            AtomicReference<Object[]> answer = new AtomicReference<>();
            boolean[] returned = {false};
            // The lock on returned makes "still waiting?" and the hand-over one step, so an answer
            // is never lost between the timeout and the return.
            Callback callback = a -> {
                synchronized (returned) {
                    if (returned[0]) lateAnswer(method, a);
                    else answer.set(a);
                }
            };
            for (int i = 0; i < types.length; i++) {
                // Every Callback parameter gets the same callback; parameters beyond args get
                // null, and args beyond the parameters are ignored.
                values[i] = types[i] == Callback.class ? callback : i < args.length ? value(types[i], args[i]) : null;
            }
            m.invoke(target, values);
            // Waits only when parameters outnumber args, that is when a trailing Callback can
            // answer; otherwise only one idle pass runs.
            idleUntil(types.length > args.length ? seconds : 0, () -> answer.get() != null);
            synchronized (returned) {
                returned[0] = true;
                return answer.get();
            }
        }
        throw new IllegalArgumentException("no @ReactMethod " + module + "." + method);
    }

    /** A callback's arguments that came after its call() stopped waiting. */
    protected void lateAnswer(String method, Object[] args) {
    }

    private static Object value(Class<?> type, Object json) {
        if (json instanceof JSONObject) return JsonConvert.INSTANCE.jsonObjectToWritableMap((JSONObject) json);
        if (json instanceof JSONArray) return JsonConvert.INSTANCE.jsonArrayToWritableArray((JSONArray) json);
        // JSON numbers can come as any Number; intValue() truncates, so 2.7 becomes 2.
        if (type == int.class || type == Integer.class) return ((Number) json).intValue();
        if (type == double.class || type == Double.class) return ((Number) json).doubleValue();
        // JSONObject.NULL becomes a Java null argument.
        return json == JSONObject.NULL ? null : json;
    }

    /** Runs the main looper, its clock moved on with the real one so delayed posts come due, until done or timeout. */
    public static boolean idleUntil(int seconds, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Sleeping 50 ms of real time, then moving the looper clock by the same 50 ms, lets
            // delayed posts fall due as they would on a device.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Runs whatever is due now, even after a timeout, before the last check.
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }
}
