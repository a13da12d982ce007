package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Starts stand-in servers (stubs/servers) as processes of their own for tests; they end with the test JVM. */
public final class StandIns {
    private static final List<Process> started = new CopyOnWriteArrayList<>();

    private StandIns() {
    }

    /** Starts a speaker stand-in with args "127.0.0.N [name] [uuid]", waits until it is READY and returns its process. */
    public static Process speaker(String... args) throws Exception {
        return standIn("standin.speaker.SpeakerStandIn", args);
    }

    /** Starts the stand-in server class (e.g. "standin.feedback.FeedbackStandIn") with its args, waits until it is READY and returns its process. */
    public static Process standIn(String mainClass, String... args) throws Exception {
        Process p = launch(mainClass, args);
        ready(p, mainClass + " " + String.join(" ", args));
        return p;
    }

    /**
     * Starts a cloud stand-in (HTTP API on ip:8080, MQTT over TLS on ip:8883) with its bridge device bound to the
     * account of owner (a Login with Amazon user id), waits until it is READY, makes the JVM trust the stand-ins' CA and
     * returns the bridge's deviceUid.
     * Option "newest": the bridge already holds the newest firmware.
     */
    public static String cloud(String ip, String owner, String bridgeName, String... options) throws Exception {
        List<String> args = new ArrayList<>(List.of(ip, owner, bridgeName));
        args.addAll(Arrays.asList(options));
        String bridge = ready(launch("standin.cloud.CloudStandIn", args.toArray(new String[0])), "cloud at " + ip).split(" ")[2];
        // from now on the JVM trusts the stand-ins' CA (written by the first of them): each new TLS client reads it
        System.setProperty("javax.net.ssl.trustStore", Paths.get("target", "standin-cloud", "truststore.p12").toAbsolutePath().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        return bridge;
    }

    /** Stops every stand-in started so far and waits until they are gone (a test class's @AfterClass). */
    public static void stopAll() throws InterruptedException {
        for (Process p : started) p.destroy();
        for (Process p : started) p.waitFor();
        started.clear();
    }

    private static Process launch(String mainClass, String... args) throws Exception {
        // surefire's manifest-only booter jar hides the real test classpath from java.class.path
        List<String> cmd = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")), mainClass));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        started.add(p);
        return p;
    }

    /** Waits for the stand-in's READY line and returns it. */
    private static String ready(Process p, String what) throws Exception {
        BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
        for (String line; (line = out.readLine()) != null; ) {
            if (line.startsWith("READY")) return line;
        }
        throw new IllegalStateException("stand-in did not start: " + what);
    }
}
