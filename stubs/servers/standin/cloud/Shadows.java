// Stand-in for AWS IoT's message broker and device shadows (part of the cloud stand-in): a Moquette broker over TLS
// on <ip>:8883 that takes clients with a certificate of the stand-in CA, and keeps one shadow per thing as AWS does:
// $aws/things/<id>/shadow/get -> get/accepted (or get/rejected); .../shadow/update merges the state (null deletes a
// key) and answers update/accepted, update/documents (previous and current) and update/delta.
package standin.cloud;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;
import io.netty.handler.ssl.ClientAuth;
import io.netty.handler.ssl.SslContextBuilder;

import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Shadows {
    /**
     * Only the classic shadow's get and update topics match here, so a publish to
     * .../shadow/delete or to a named shadow's topics gets no answer, whereas AWS IoT deletes or
     * serves that shadow and answers on its accepted or rejected topic.
     */
    private static final Pattern TOPIC = Pattern.compile("\\$aws/things/([^/]+)/shadow/(get|update)");
    /** Per thing: {"state":{"desired":{..},"reported":{..}},"version":n}. */
    private static final Map<String, JsonObject> SHADOWS = new ConcurrentHashMap<>();
    private static Server broker;

    private Shadows() {
    }

    static void start(String ip) throws Exception {
        KeyPair pair = Ca.rsa();
        X509Certificate cert = Ca.issue("Stand-in IoT broker " + ip, pair.getPublic(), ip);
        Properties p = new Properties();
        p.setProperty("host", ip);
        p.setProperty("port", "disabled");
        p.setProperty("ssl_port", "8883");
        p.setProperty("need_client_auth", "true");
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        p.setProperty("data_path", Files.createTempDirectory("standin-cloud").toString());
        broker = new Server();
        broker.startServer(new MemoryConfig(p), Collections.singletonList(new Handler()),
                () -> {
                    try {
                        return SslContextBuilder.forServer(pair.getPrivate(), cert, Ca.cert).trustManager(Ca.cert)
                                .clientAuth(ClientAuth.REQUIRE).build();
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                },
                (clientId, user, password) -> true, null);
    }

    /** The thing's reported state, or null while it has no shadow. */
    static JsonObject reported(String thing) {
        JsonObject shadow = SHADOWS.get(thing);
        return shadow == null ? null : shadow.getAsJsonObject("state").getAsJsonObject("reported");
    }

    private static final class Handler extends AbstractInterceptHandler {
        @Override
        public String getID() {
            return "shadows";
        }

        @Override
        public void onSessionLoopError(Throwable error) {
            error.printStackTrace();
        }

        @Override
        public void onPublish(InterceptPublishMessage msg) {
            Matcher m = TOPIC.matcher(msg.getTopicName());
            if (!m.matches()) return;
            ByteBuf buf = msg.getPayload();
            byte[] bytes = new byte[buf.readableBytes()];
            buf.getBytes(buf.readerIndex(), bytes);
            String thing = m.group(1);
            String base = "$aws/things/" + thing + "/shadow/";
            long now = System.currentTimeMillis() / 1000;
            try {
                if (m.group(2).equals("get")) {
                    JsonObject shadow = SHADOWS.get(thing);
                    if (shadow == null) {
                        publish(base + "get/rejected", "{\"code\":404,\"message\":\"No shadow exists with name: '" + thing + "'\"}");
                        return;
                    }
                    JsonObject answer;
                    synchronized (shadow) {
                        answer = shadow.deepCopy();
                    }
                    JsonObject delta = delta(answer.getAsJsonObject("state"));
                    if (delta.size() > 0) answer.getAsJsonObject("state").add("delta", delta);
                    answer.addProperty("timestamp", now);
                    publish(base + "get/accepted", answer.toString());
                    return;
                }
                JsonObject request = JsonParser.parseString(new String(bytes, UTF_8)).getAsJsonObject();
                JsonObject state = request.getAsJsonObject("state");
                JsonObject shadow = SHADOWS.computeIfAbsent(thing, t -> JsonParser.parseString(
                        "{\"state\":{\"desired\":{},\"reported\":{}},\"version\":0}").getAsJsonObject());
                JsonObject previous;
                JsonObject current;
                synchronized (shadow) {
                    previous = shadow.deepCopy();
                    for (String part : new String[]{"desired", "reported"}) {
                        JsonElement change = state.get(part);
                        // A part given as null is skipped here, whereas AWS IoT clears that whole
                        // section, for example all desired keys on "desired": null.
                        if (change != null && change.isJsonObject()) {
                            merge(shadow.getAsJsonObject("state").getAsJsonObject(part), change.getAsJsonObject());
                        }
                    }
                    // A "version" in the request is ignored and the update always applies, whereas
                    // AWS IoT rejects an update whose version differs from the shadow's with code
                    // 409.
                    shadow.addProperty("version", shadow.get("version").getAsInt() + 1);
                    current = shadow.deepCopy();
                }
                // The answers here carry no "metadata" section of per-key timestamps and no echoed
                // "clientToken", both of which AWS IoT includes.
                JsonObject accepted = new JsonObject();
                accepted.add("state", state);
                accepted.add("version", current.get("version"));
                accepted.addProperty("timestamp", now);
                publish(base + "update/accepted", accepted.toString());
                JsonObject documents = new JsonObject();
                documents.add("previous", previous);
                documents.add("current", current);
                documents.addProperty("timestamp", now);
                publish(base + "update/documents", documents.toString());
                JsonObject delta = delta(current.getAsJsonObject("state"));
                if (state.has("desired") && delta.size() > 0) {
                    JsonObject d = new JsonObject();
                    d.add("state", delta);
                    d.add("version", current.get("version"));
                    d.addProperty("timestamp", now);
                    publish(base + "update/delta", d.toString());
                }
            } catch (RuntimeException e) {
                publish(base + m.group(2) + "/rejected", "{\"code\":400,\"message\":\"" + e.getMessage() + "\"}");
            }
        }
    }

    /** AWS's merge: objects merge key by key, null deletes a key, anything else replaces. */
    private static void merge(JsonObject into, JsonObject change) {
        for (Map.Entry<String, JsonElement> e : change.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonNull()) {
                into.remove(e.getKey());
            } else if (v.isJsonObject() && into.get(e.getKey()) instanceof JsonObject) {
                merge(into.getAsJsonObject(e.getKey()), v.getAsJsonObject());
            } else {
                into.add(e.getKey(), v.deepCopy());
            }
        }
    }

    /** The desired keys whose value differs from the reported one. */
    private static JsonObject delta(JsonObject state) {
        JsonObject delta = new JsonObject();
        JsonObject reported = state.getAsJsonObject("reported");
        for (Map.Entry<String, JsonElement> e : state.getAsJsonObject("desired").entrySet()) {
            if (!e.getValue().equals(reported.get(e.getKey()))) delta.add(e.getKey(), e.getValue());
        }
        return delta;
    }

    private static void publish(String topic, String payload) {
        broker.internalPublish(MqttMessageBuilders.publish().topicName(topic).qos(MqttQoS.AT_LEAST_ONCE).retained(false)
                .payload(Unpooled.wrappedBuffer(payload.getBytes(UTF_8))).build(), "standin-shadows");
    }
}
