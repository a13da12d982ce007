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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

final class Bridge {
    private static final String[] HANDSETS = {"Handset 1", "Handset 2"};
    private static String uid;
    private static MqttClient mqtt;
    /** The reported state the bridge holds. */
    private static final JsonObject state = new JsonObject();
    /** Per desired key, the origin of the request last answered. */
    private static final Map<String, String> answered = new ConcurrentHashMap<>();
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    private Bridge() {
    }

    /** Binds the bridge to the owner's account, connects it and reports its shadow; returns its deviceUid. */
    static String start(String ip, String owner, String name) throws Exception {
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
        state.addProperty("bridgeVersion", "1.4.2");
        state.addProperty("release", "20190301");
        JsonArray children = new JsonArray();
        for (int i = 0; i < HANDSETS.length; i++) {
            JsonObject child = new JsonObject();
            child.addProperty("deviceName", HANDSETS[i]);
            child.addProperty("deviceUid", String.valueOf(i + 1));
            child.addProperty("deviceType", "handset");
            child.addProperty("deviceVersion", "2.0." + (i + 1));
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
                        done = true;
                    } else if (target != null && target.startsWith(uid + "-")) {
                        String index = target.substring(uid.length() + 1);
                        for (JsonElement child : state.getAsJsonArray("childDevice")) {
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
            default:
                return null;
        }
        out.add(key, result);
        return out;
    }
}
