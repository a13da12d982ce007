package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Starts stand-in servers (stubs/servers) as processes of their own for tests; they end with the test JVM. */
public final class StandIns {
    /**
     * Added to by launch and iterated by stopAll and the shutdown hooks, possibly on different
     * threads.
     */
    private static final List<Process> started = new CopyOnWriteArrayList<>();
    /** What a stand-in's output reader hands on when the output ends. */
    private static final String ENDED = "\0ended";

    private StandIns() {
    }

    /** Starts a speaker stand-in with args "127.0.0.N [name] [uuid]", waits until it is READY and returns its process. */
    public static Process speaker(String... args) throws Exception {
        return standIn("standin.speaker.SpeakerStandIn", args);
    }

    /** Starts the stand-in server class (e.g. "standin.feedback.FeedbackStandIn") with its args, waits until it is READY and returns its process. */
    public static Process standIn(String mainClass, String... args) throws Exception {
        // The READY line is not needed here and is discarded.
        return start(mainClass, args, new String[1]);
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
        String[] ready = new String[1];
        start("standin.cloud.CloudStandIn", args.toArray(new String[0]), ready);
        // The bridge's deviceUid is the third space-separated word of the READY line; a line with
        // fewer words throws ArrayIndexOutOfBoundsException.
        String bridge = ready[0].split(" ")[2];
        // from now on the JVM trusts the stand-ins' CA (written by the first of them): each new TLS client reads it
        System.setProperty("javax.net.ssl.trustStore", Paths.get("target", "standin-cloud", "truststore.p12").toAbsolutePath().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        return bridge;
    }

    /** Stops every stand-in started so far and waits until they are gone (a test class's @AfterClass). */
    public static void stopAll() throws InterruptedException {
        for (Process p : started) p.destroy();
        for (Process p : started) stop(p);
        started.clear();
    }

    /** Stops a stand-in and waits until it is gone; one that has not ended 10 s after being asked to is killed. */
    public static void stop(Process p) throws InterruptedException {
        p.destroy();
        // After a forced kill the wait has no limit.
        if (!p.waitFor(10, TimeUnit.SECONDS)) p.destroyForcibly().waitFor();
    }

    private static Process launch(String mainClass, String... args) throws Exception {
        // surefire's manifest-only booter jar hides the real test classpath from java.class.path
        List<String> cmd = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")), mainClass));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).start();
        // its errors go on to this JVM's: a stand-in holding Maven's own pipe would keep Maven waiting once this JVM is gone
        Thread errors = new Thread(() -> {
            try {
                p.getErrorStream().transferTo(System.err);
            } catch (Exception ignored) {
                // the stand-in was stopped
            }
        });
        errors.setDaemon(true);
        errors.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                stop(p);
            } catch (InterruptedException ignored) {
                p.destroyForcibly();
            }
        }));
        // stop() leaves the process in this list; only stopAll clears it.
        started.add(p);
        return p;
    }

    /**
     * Launches the stand-in and waits up to a minute for its READY line, put into readyLine; one that stays silent that
     * long is stopped and launched once more. Its output is read on to its end, so that it never fills the pipe.
     */
    private static Process start(String mainClass, String[] args, String[] readyLine) throws Exception {
        for (int attempt = 1; ; attempt++) {
            Process p = launch(mainClass, args);
            BlockingQueue<String> lines = new LinkedBlockingQueue<>();
            Thread reader = new Thread(() -> {
                try (BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                    for (String line; (line = out.readLine()) != null; ) lines.add(line);
                } catch (Exception ignored) {
                    // the stand-in was stopped
                }
                lines.add(ENDED);
            });
            reader.setDaemon(true);
            reader.start();
            String line;
            // null means 60 s passed with no line; otherwise the loop stops at READY or at the end
            // of output.
            do line = lines.poll(60, TimeUnit.SECONDS); while (line != null && !line.startsWith("READY") && !line.equals(ENDED));
            if (line != null && line.startsWith("READY")) {
                readyLine[0] = line;
                return p;
            }
            stop(p);
            if (line != null || attempt == 2) throw new IllegalStateException("stand-in did not start: " + mainClass + " " + String.join(" ", args));
        }
    }
}
