package com.velsanor.example;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandIns;

/**
 * The console start: plays the missing JS side (see JsSide) from a script, one line each:
 * {@code Module.method(json args...)} (a Callback for each trailing callback parameter), {@code @speaker ip name}
 * (starts a speaker stand-in), {@code @browser code} (the user signs in on the Alexa sign-in screen the app opened; the
 * screen gets the code), {@code @wait seconds}. Every callback's arguments and every event sent to JS is printed
 * as JSON. Run: {@code mvn -B test -Dtest=Console -Dconsole.script=src/test/console/start.txt}
 */
public class Console extends JsSide {

    @Override
    protected void event(String name, Object data) {
        System.out.println("event " + name + " " + json(data));
    }

    @Override
    protected void answered(String method, Object[] args) {
        List<String> printed = new ArrayList<>();
        for (Object value : args) printed.add(json(value));
        System.out.println("callback " + method + " " + printed);
    }

    @Test
    public void run() throws Exception {
        for (String line : Files.readAllLines(Paths.get(System.getProperty("console.script")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] words = line.split("\\s+");
            if (words[0].equals("@speaker")) {
                StandIns.speaker(Arrays.copyOfRange(words, 1, words.length));
            } else if (words[0].equals("@browser")) {
                if (signIn(words[1]) == null) System.out.println("no sign-in screen open");
            } else if (words[0].equals("@wait")) {
                idleUntil(Integer.parseInt(words[1]), () -> false);
            } else {
                int dot = line.indexOf('.');
                int open = line.indexOf('(');
                String name = line.substring(dot + 1, open);
                JSONArray args = new JSONArray("[" + line.substring(open + 1, line.lastIndexOf(')')) + "]");
                call(line.substring(0, dot), name, jsonValues(args));
            }
        }
    }

    private static Object[] jsonValues(JSONArray args) {
        Object[] values = new Object[args.length()];
        for (int i = 0; i < values.length; i++) values[i] = args.opt(i);
        return values;
    }

    private static String json(Object value) {
        return value instanceof String ? JSONObject.quote((String) value) : String.valueOf(value);
    }
}
