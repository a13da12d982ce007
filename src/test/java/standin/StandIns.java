package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Starts stand-in servers (stubs/servers) as processes of their own for tests; they end with the test JVM. */
public final class StandIns {
    private StandIns() {
    }

    /** Starts a speaker stand-in with args "127.0.0.N [name] [uuid]", waits until it is READY and returns its process. */
    public static Process speaker(String... args) throws Exception {
        String[] cmd = new String[args.length + 4];
        cmd[0] = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        cmd[1] = "-cp";
        // surefire's manifest-only booter jar hides the real test classpath from java.class.path
        cmd[2] = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        cmd[3] = "standin.speaker.SpeakerStandIn";
        System.arraycopy(args, 0, cmd, 4, args.length);
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
        for (String line; (line = out.readLine()) != null; ) {
            if (line.startsWith("READY")) return p;
        }
        throw new IllegalStateException("speaker stand-in did not start: " + String.join(" ", args));
    }

    /**
     * Starts a cloud stand-in (HTTP API on ip:8080, MQTT over TLS on ip:8883) with its bridge device bound to the
     * account of owner (a Login with Amazon user id), waits until it is READY and returns the bridge's deviceUid.
     * Option "newest": the bridge already holds the newest firmware.
     */
    public static String cloud(String ip, String owner, String bridgeName, String... options) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                "standin.cloud.CloudStandIn", ip, owner, bridgeName));
        cmd.addAll(List.of(options));
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
        for (String line; (line = out.readLine()) != null; ) {
            if (line.startsWith("READY")) return line.split(" ")[2];
        }
        throw new IllegalStateException("cloud stand-in did not start at " + ip);
    }
}
