package com.velsanor.example;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.velsanor.cloud.IOTLocalPreference;
import com.velsanor.utils.log.crashlog.LogContextUtil;

import standin.StandIns;

/**
 * The console start: plays the missing JS side (see JsSide) from a script, one line each:
 * {@code Module.method(json args...)} (a Callback for each trailing callback parameter; waits up to 15 s for the
 * answer, or not at all with a leading {@code &}, answers that come later being printed when they come),
 * {@code @speaker ip name} (starts a speaker stand-in), {@code @cloud ip [bridgeName [newest]]} (starts a cloud
 * stand-in with its bridge and points the app at it), {@code @lwa user|cancel|error|token|age ...} (plays the Login
 * with Amazon user), {@code @browser code <code>|close} (plays the browser of the Alexa sign-in screen),
 * {@code @wait seconds}, and the feedback and statistics lines of {@link StatisticsLines}. Every callback's arguments and every event sent to JS is printed as JSON.
 * Run: {@code mvn -B test -Dtest=Console -Dconsole.script=src/test/console/start.txt}
 */
public class Console extends JsSide {

    @Override
    protected void event(String name, Object data) {
        // One line per event sent to JS: its name, then its data as JSON.
        System.out.println("event " + name + " " + json(data));
    }

    @Test
    public void run() throws Exception {
        // Lines run in file order; each finishes, or times out, before the next starts, except a
        // call with a leading &.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("console.script")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // Words split on runs of whitespace; directives take their arguments by position, so a
            // missing word throws ArrayIndexOutOfBoundsException.
            String[] words = line.split("\\s+");
            if (words[0].equals("@speaker")) {
                StandIns.speaker(Arrays.copyOfRange(words, 1, words.length));
            } else if (words[0].equals("@httpapi")) { // @httpapi ip command=reply|reply...: a speaker answering as scripted
                StandIns.standIn("standin.httpapi.ScriptedHttpApi", Arrays.copyOfRange(words, 1, words.length));
            } else if (words[0].equals("@feedback") || words[0].equals("@statistics") || words[0].equals("@received")
                    || words[0].equals("@statistic")) {
                // The whole line goes on, with $logsDir replaced by the app's log directory.
                StatisticsLines.run(app, line.replace("$logsDir", LogContextUtil.logsDir));
            } else if (words[0].equals("@cloud")) {
                // The bridge name defaults to "Bridge"; Math.min keeps copyOfRange from a start
                // past the end: with two words it takes (2, 2), an empty array, where (3, 2) would
                // throw.
                String bridge = StandIns.cloud(words[1], AuthorizationManager.userId, words.length > 2 ? words[2] : "Bridge",
                        Arrays.copyOfRange(words, Math.min(3, words.length), words.length));
                Cloud.use(words[1]);
                System.out.println("cloud http://" + words[1] + ":8080, bridge " + bridge);
            } else if (words[0].equals("@lwa")) {
                lwa(words, line);
            } else if (words[0].equals("@browser") && words[1].equals("code")) {
                // Prints the page the screen loaded before answering it; both steps wait up to 15
                // s for the screen.
                System.out.println("browser " + Browser.page());
                Browser.redirectWithCode(words[2]);
            } else if (words[0].equals("@browser") && words[1].equals("close")) {
                Browser.close();
            } else if (words[0].equals("@contact")) { // @contact given family number[/type]...: a contact on the phone
                ContactsProvider.add(app, words[1], words[2], Arrays.copyOfRange(words, 3, words.length));
            } else if (words[0].equals("@calllog")) { // @calllog cloudIp bridgeUid type number seconds yyyy-MM-ddTHH:mm
                Cloud.handsetCall(words[1], words[2], Integer.parseInt(words[3]), words[4], Integer.parseInt(words[5]), words[6]);
            } else if (words[0].equals("@wait")) {
                // A condition that is never true makes idleUntil run the looper the full number of
                // seconds.
                idleUntil(Integer.parseInt(words[1]), () -> false);
            } else {
                // Example: "&LPDeviceManagerRN.LPGetDeviceList()" gives module LPDeviceManagerRN
                // without the &, method LPGetDeviceList, no arguments and a wait of 0.
                boolean noWait = line.startsWith("&");
                int dot = line.indexOf('.');
                int open = line.indexOf('(');
                String name = line.substring(dot + 1, open);
                // The text between "(" and the last ")" is parsed as a JSON array, so arguments
                // are comma-separated JSON values; "()" gives none.
                JSONArray args = new JSONArray("[" + line.substring(open + 1, line.lastIndexOf(')')) + "]");
                Object[] answer = call(noWait ? 0 : 15, line.substring(noWait ? 1 : 0, dot), name, jsonValues(args));
                // A null answer means none came in the wait; one that comes later is printed by
                // lateAnswer.
                if (answer != null) printAnswer(name, answer);
            }
        }
    }

    @Override
    protected void lateAnswer(String method, Object[] args) {
        printAnswer(method, args);
    }

    private static void printAnswer(String method, Object[] answer) {
        List<String> printed = new ArrayList<>();
        for (Object value : answer) printed.add(json(value));
        System.out.println("callback " + method + " " + printed);
    }

    /** Plays the Login with Amazon user: who signs in, how the next sign-in ends, the token LWA holds. */
    private static void lwa(String[] words, String line) {
        switch (words[1]) {
            case "user": // @lwa user <userId> <name...>
                AuthorizationManager.userId = words[2];
                // The name is the rest of the line after the user id, inner spaces kept: "@lwa
                // user u1 Test User" gives "Test User".
                AuthorizationManager.userName = line.substring(line.indexOf(words[2]) + words[2].length()).trim();
                break;
            case "cancel": // the next sign-in is cancelled
                AuthorizationManager.nextSignInCancelled = true;
                break;
            case "error": // @lwa error <message>: the next sign-in fails
                // 5 is the length of "error"; the message is the rest of the line, trimmed.
                AuthorizationManager.nextSignInError = line.substring(line.indexOf("error") + 5).trim();
                break;
            case "token": // LWA renews the token it holds
                AuthorizationManager.accessToken = AuthorizationManager.freshToken();
                break;
            case "age": // @lwa age <minutes>: the app's token was saved that long ago
                // Minutes to milliseconds: "@lwa age 30" dates the save 1,800,000 ms before now.
                IOTLocalPreference.Companion.setAccountSaveTime(System.currentTimeMillis() - Long.parseLong(words[2]) * 60_000L);
                break;
            default:
                throw new IllegalArgumentException(line);
        }
    }

    private static Object[] jsonValues(JSONArray args) {
        Object[] values = new Object[args.length()];
        for (int i = 0; i < values.length; i++) values[i] = args.opt(i);
        return values;
    }

    private static String json(Object value) {
        // Strings are quoted and escaped as JSON; anything else prints through String.valueOf,
        // null as "null".
        return value instanceof String ? JSONObject.quote((String) value) : String.valueOf(value);
    }
}
