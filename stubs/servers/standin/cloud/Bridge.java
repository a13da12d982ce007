// Stand-in for the bridge device (the cloud-connected base with its handsets), part of the cloud stand-in: bound
// to the owner's account, it connects to the broker over TLS with the certificate the cloud issued it, reports its
// shadow (connect_status, deviceName, compareId, versions, childDevice handsets, alexa) and answers each desired
// request the app writes with its reported result, computed from the request and its own state.
package standin.cloud;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

final class Bridge {
    private static final String[] HANDSETS = {"Handset 1", "Handset 2"};
    /** Firmware per module (the base, child "0", then the handsets): held and the newest the cloud offers. */
    private static final String[] OLD = {"V1.02/V3.04", "H0201.1", "H0201.1"};
    private static final String[] NEWEST = {"V1.03/V3.05", "H0202.0", "H0202.0"};
    private static final String[] LANGUAGES = {"en-US", "en-GB", "en-CA", "en-IN", "en-AU", "de-DE", "fr-FR", "fr-CA", "es-ES",
            "es-MX", "it-IT", "ja-JP", "pt-BR"};
    private static String profileUrl;
    private static boolean updating;
    private static String uid;
    private static MqttClient mqtt;
    /** The reported state the bridge holds. */
    private static final JsonObject state = new JsonObject();
    /** Per desired key, the origin of the request last answered. */
    private static final Map<String, String> answered = new ConcurrentHashMap<>();
    private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();

    private Bridge() {
    }

    /**
     * Binds the bridge to the owner's account, connects it and reports its shadow; returns its deviceUid. Its modules
     * hold older firmware than the newest, unless newest is set.
     */
    static String start(String ip, String owner, String name, boolean newest) throws Exception {
        uid = UUID.nameUUIDFromBytes(("bridge@" + ip).getBytes(UTF_8)).toString().replace("-", "").substring(0, 16).toUpperCase();
        JsonObject device = new JsonObject();
        device.addProperty("deviceUid", uid);
        device.addProperty("deviceName", name);
        device.addProperty("deviceGroupName", "DEVICE");
        device.addProperty("deviceTypeId", "BRIDGE");
        device.addProperty("activationCode", "AC-" + uid.substring(0, 6));
        device.addProperty("lastUpdateDate", String.valueOf(System.currentTimeMillis()));
        Account.named(owner).devices.put(uid, device);
        KeyPair pair = Ca.rsa();
        JsonObject cred = CloudStandIn.credentials(uid, pair);

        state.addProperty("connect_status", "online");
        state.addProperty("deviceUid", uid);
        state.addProperty("deviceName", name);
        state.addProperty("compareId", owner);
        state.addProperty("userId", owner);
        profileUrl = "http://" + ip + ":" + CloudStandIn.HTTP_PORT + "/alexa/authresponse";
        String[] held = newest ? NEWEST : OLD;
        state.addProperty("bridgeVersion", held[0]);
        state.addProperty("updateVersion", NEWEST[0]);
        state.addProperty("release", "20190301");
        JsonArray children = new JsonArray();
        for (int i = 0; i <= HANDSETS.length; i++) {
            JsonObject child = new JsonObject();
            child.addProperty("deviceName", i == 0 ? name : HANDSETS[i - 1]);
            child.addProperty("deviceUid", String.valueOf(i));
            child.addProperty("deviceType", i == 0 ? "bridge" : "handset");
            child.addProperty("deviceVersion", held[i]);
            child.addProperty("updateVersion", NEWEST[i]);
            child.addProperty("connectStatus", "online");
            children.add(child);
        }
        state.add("childDevice", children);
        JsonObject alexa = new JsonObject();
        alexa.addProperty("state", "logout");
        alexa.addProperty("language", "en-US");
        state.add("alexa", alexa);

        mqtt = new MqttClient("ssl://" + ip + ":8883", uid, new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setSocketFactory(ssl(pair.getPrivate(), cred).getSocketFactory());
        options.setAutomaticReconnect(true);
        mqtt.connect(options);
        mqtt.subscribe("$aws/things/" + uid + "/shadow/update/documents", 1, (topic, message) -> {
            String text = new String(message.getPayload(), UTF_8);
            worker.execute(() -> onDocuments(text));
        });
        report(state);
        return uid;
    }

    private static SSLContext ssl(PrivateKey key, JsonObject cred) throws Exception {
        Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(CloudStandIn.str(cred, "certificatePem").getBytes(UTF_8)));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setKeyEntry("device", key, Ca.PASSWORD, new Certificate[]{cert, Ca.cert});
        ks.setCertificateEntry("ca", Ca.cert);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, Ca.PASSWORD);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext context = SSLContext.getInstance("TLSv1.2");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return context;
    }

    private static void report(JsonObject reported) {
        JsonObject doc = new JsonObject();
        JsonObject s = new JsonObject();
        s.add("reported", reported);
        doc.add("state", s);
        try {
            mqtt.publish("$aws/things/" + uid + "/shadow/update", doc.toString().getBytes(UTF_8), 1, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Answers each desired request not answered yet (a request is known by its origin). */
    private static void onDocuments(String text) {
        JsonObject desired = JsonParser.parseString(text).getAsJsonObject().getAsJsonObject("current")
                .getAsJsonObject("state").getAsJsonObject("desired");
        if (desired == null) return;
        for (Map.Entry<String, JsonElement> e : desired.entrySet()) {
            if (!e.getValue().isJsonObject()) continue;
            JsonObject request = e.getValue().getAsJsonObject();
            String origin = String.valueOf(CloudStandIn.str(request, "origin")) + "/" + CloudStandIn.str(request, "action");
            if (origin.equals(answered.put(e.getKey(), origin))) continue;
            JsonObject answer = answer(e.getKey(), request);
            if (answer != null) report(answer);
        }
    }

    /** The reported change that answers one desired request, or null for a key the bridge does not know. */
    private static JsonObject answer(String key, JsonObject request) {
        String action = CloudStandIn.str(request, "action");
        JsonObject result = new JsonObject();
        result.add("origin", request.get("origin"));
        result.add("object", request.get("object"));
        JsonObject out = new JsonObject();
        switch (key) {
            case "device_find": {
                // every handset rings on "find" until "stop"
                result.addProperty("action", action);
                result.addProperty("deviceUid", uid);
                result.addProperty("findStatus", "stop".equals(action) ? "finished" : "finding");
                break;
            }
            case "device_rename": {
                String target = CloudStandIn.str(request, "deviceUid");
                String newName = CloudStandIn.str(request, "newName");
                boolean done = false;
                if (newName != null && !newName.trim().isEmpty()) {
                    if ("bridge".equals(CloudStandIn.str(request, "object")) && uid.equals(target)) {
                        state.addProperty("deviceName", newName);
                        children().get(0).getAsJsonObject().addProperty("deviceName", newName);
                        done = true;
                    } else if (target != null && target.startsWith(uid + "-")) {
                        String index = target.substring(uid.length() + 1);
                        for (JsonElement child : children()) {
                            if (index.equals(CloudStandIn.str(child.getAsJsonObject(), "deviceUid"))) {
                                child.getAsJsonObject().addProperty("deviceName", newName);
                                done = true;
                            }
                        }
                    }
                }
                result.addProperty("result", done ? "0" : "1");
                out.add("deviceName", state.get("deviceName"));
                out.add("childDevice", state.get("childDevice"));
                break;
            }
            case "alexa_logout": {
                JsonObject alexa = state.getAsJsonObject("alexa");
                alexa.addProperty("state", "logout");
                result.addProperty("result", "0");
                out.add("alexa", alexa);
                break;
            }
            case "device_getfile": {
                // the Alexa device profile the phone's Amazon sign-in page needs
                JsonObject profile = new JsonObject();
                profile.addProperty("url", profileUrl);
                profile.addProperty("clientId", "amzn1.application-oa2-client.standin" + uid.toLowerCase());
                profile.addProperty("clientSecret", "standin-secret-" + uid.toLowerCase());
                profile.addProperty("productName", "StandinBridge");
                result.add("result", profile);
                break;
            }
            case "alexa_login": {
                // the bridge takes the code for its Alexa account when it comes for the redirect its profile gave
                String code = CloudStandIn.str(request, "code");
                // This stub never redeems the code with Amazon: a non-empty code plus the redirect
                // its profile gave is enough to report login, whereas a real bridge must exchange
                // the code for its Alexa tokens.
                boolean done = code != null && !code.isEmpty() && profileUrl.equals(CloudStandIn.str(request, "redirectUri"));
                JsonObject alexa = state.getAsJsonObject("alexa");
                if (done) alexa.addProperty("state", "login");
                result.addProperty("result", done ? "0" : "1");
                out.add("alexa", alexa);
                break;
            }
            case "alexa_language": {
                String language = CloudStandIn.str(request, "language");
                boolean done = java.util.Arrays.asList(LANGUAGES).contains(language);
                JsonObject alexa = state.getAsJsonObject("alexa");
                if (done) alexa.addProperty("language", language);
                result.addProperty("result", done ? "0" : "1");
                out.add("alexa", alexa);
                break;
            }
            case "OTA_checkOTAState":
                result.addProperty("result", newer().isEmpty() ? 0 : 1);
                out.add("childDevice", state.get("childDevice"));
                break;
            case "OTA_update":
                // with nothing newer, or an update running, there is nothing to start
                if (updating || newer().isEmpty()) return null;
                // No firmware is downloaded or written in this stub: progress reports climb 20
                // points every 700 ms, and at 100 each module's updateVersion is copied into its
                // deviceVersion, unlike a real bridge, which flashes the new firmware.
                updating = true;
                progress(newer(), 0);
                return null;
            default:
                return null;
        }
        out.add(key, result);
        return out;
    }

    private static JsonArray children() {
        return state.getAsJsonArray("childDevice");
    }

    /** The modules (child indexes) whose firmware is older than the newest. */
    private static java.util.List<Integer> newer() {
        java.util.List<Integer> list = new java.util.ArrayList<>();
        for (int i = 0; i < children().size(); i++) {
            JsonObject child = children().get(i).getAsJsonObject();
            if (!CloudStandIn.str(child, "deviceVersion").equals(CloudStandIn.str(child, "updateVersion"))) list.add(i);
        }
        return list;
    }

    /** Reports the update at percent (download first, then each module), and the new firmware once at 100. */
    private static void progress(java.util.List<Integer> modules, int percent) {
        boolean done = percent >= 100;
        JsonObject info = new JsonObject();
        info.addProperty("download_status", percent >= 50 ? 2 : 1);
        info.addProperty("download_progress", Math.min(100, percent * 2));
        info.addProperty("update_status", done ? 2 : 1);
        JsonArray status = new JsonArray();
        for (int i : modules) {
            JsonObject child = children().get(i).getAsJsonObject();
            JsonObject s = new JsonObject();
            s.addProperty("id", i);
            s.addProperty("ota_status", done ? 2 : 1);
            s.addProperty("ota_progress", percent);
            s.addProperty("need_update", 1);
            s.addProperty("online", 1);
            s.addProperty("name", CloudStandIn.str(child, "deviceName"));
            s.addProperty("version", CloudStandIn.str(child, "deviceVersion"));
            s.addProperty("remote_version", CloudStandIn.str(child, "updateVersion"));
            s.addProperty("type", i == 0 ? 0 : 1);
            status.add(s);
        }
        info.add("status", status);
        JsonObject out = new JsonObject();
        if (done) {
            for (int i : modules) {
                JsonObject child = children().get(i).getAsJsonObject();
                child.add("deviceVersion", child.get("updateVersion"));
            }
            state.add("bridgeVersion", children().get(0).getAsJsonObject().get("deviceVersion"));
            state.addProperty("release", new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()));
            out.add("childDevice", children());
            out.add("bridgeVersion", state.get("bridgeVersion"));
            out.add("release", state.get("release"));
            updating = false;
        }
        out.add("updating", info);
        report(out);
        if (!done) worker.schedule(() -> progress(modules, percent + 20), 700, TimeUnit.MILLISECONDS);
    }
}
