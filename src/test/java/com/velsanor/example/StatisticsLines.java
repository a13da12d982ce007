package com.velsanor.example;

import android.app.Application;

import com.google.gson.Gson;
import com.velsanor.local.util.SPUtil;
import com.velsanor.utils.log.mail.LogSendServerRequest;
import com.zentalia.statisticslibrary.StatisticConfigure;
import com.zentalia.statisticslibrary.utils.Constants;
import com.zentalia.statisticslibrary.utils.ToolUtils;

import org.json.JSONArray;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import standin.StandIns;

/**
 * Console lines for feedback and statistics:
 * {@code @feedback ip} starts the feedback stand-in and points the app's feedback_server_url at it;
 * {@code @statistics ip s3ip [appKey]} starts the statistics and S3 stand-ins, points the library's settings at them and starts
 * the library again as MainApplication does, so the device registers;
 * {@code @statistic method(json args...)} calls that public static method of StatisticConfigure as the SDK or the app
 * would (a listener argument prints what it hears);
 * {@code @received feedback|statistics|s3} prints what that stand-in received.
 */
final class StatisticsLines {
    private static final Map<String, String> servers = new HashMap<>();
    private static final Gson gson = new Gson();

    private StatisticsLines() {
    }

    static void run(Application app, String line) throws Exception {
        // A line missing its address words throws ArrayIndexOutOfBoundsException.
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "@feedback":
                StandIns.standIn("standin.feedback.FeedbackStandIn", words[1]);
                // The base URL is kept for @received; an unknown name there builds
                // "null/received".
                servers.put("feedback", "http://" + words[1]);
                SPUtil.setString(LogSendServerRequest.serverUrlKey, "http://" + words[1] + "/feedback");
                break;
            case "@statistics":
                // The S3 one starts first, since the statistics one is handed its URL.
                StandIns.standIn("standin.s3.S3StandIn", words[2]);
                StandIns.standIn("standin.statistics.StatisticsStandIn", words[1], "http://" + words[2]);
                servers.put("statistics", "http://" + words[1]);
                servers.put("s3", "http://" + words[2]);
                ToolUtils.putString(app, Constants.serverUrl, "http://" + words[1]);
                ToolUtils.putString(app, Constants.s3Endpoint, "http://" + words[2]);
                // The appKey is optional; without it init uses the stored key, or "" when none is
                // stored.
                if (words.length > 3) ToolUtils.putString(app, Constants.appKey, words[3]);
                StatisticConfigure.init(app, ToolUtils.getString(app, Constants.appKey, ""));
                break;
            case "@received":
                try (InputStream in = new URL(servers.get(words[1]) + "/received").openStream()) {
                    System.out.println("received " + words[1] + " " + new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8)).toString(1));
                }
                break;
            default:
                // "@statistic addEvent("INFO","x",null)" gives the name "addEvent" and the args
                // ["INFO","x",null].
                String name = line.substring(words[0].length(), line.indexOf('(')).trim();
                JSONArray args = new JSONArray("[" + line.substring(line.indexOf('(') + 1, line.lastIndexOf(')')) + "]");
                for (Method m : StatisticConfigure.class.getMethods()) {
                    // The first static method of that name that takes at least as many parameters
                    // as there are args wins.
                    if (!m.getName().equals(name) || !Modifier.isStatic(m.getModifiers()) || m.getParameterCount() < args.length()) continue;
                    Class<?>[] types = m.getParameterTypes();
                    Object[] values = new Object[types.length];
                    for (int i = 0; i < types.length; i++) {
                        // Trailing interface parameters get a proxy that prints each call and
                        // returns null; other trailing parameters stay null.
                        if (i >= args.length() && types[i].isInterface()) {
                            values[i] = Proxy.newProxyInstance(types[i].getClassLoader(), new Class<?>[]{types[i]}, (p, method, a) -> {
                                System.out.println("listener " + method.getName() + " " + Arrays.toString(a));
                                return null;
                            });
                        } else if (i < args.length()) {
                            // Gson converts by the generic parameter type, so a JSON object given
                            // for a Map<String, String> arrives typed.
                            values[i] = gson.fromJson(args.get(i).toString(), m.getGenericParameterTypes()[i]);
                        }
                    }
                    m.invoke(null, values);
                    return;
                }
                throw new IllegalArgumentException("no StatisticConfigure." + name);
        }
    }
}
