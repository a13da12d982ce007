// Stand-in for the project's cloud, one process per loopback address: its HTTP API on <ip>:8080 (the paths below,
// keeping accounts and devices and answering from them), an AWS IoT style MQTT broker over TLS on <ip>:8883 with
// device shadows (Shadows), and one bridge device bound to the owner's account (Bridge). Devices get a certificate
// and key of the shared stand-in CA (Ca) on register, and the broker takes any certificate of that CA.
// Usage: CloudStandIn 127.0.0.N [ownerUserId] [bridgeName] [newest]; prints "READY <ip> <bridgeUid>" once it answers
// ("newest": the bridge already holds the newest firmware).
//
// Another path prefix gets its own com.sun.net.httpserver.HttpHandler, registered in main() beside the device API
// with one line, e.g. http.createContext("/phonebook/", new Phonebook()); the handler finds the caller's account with
// Account.of(exchange) (keeping its own state in account.data) and answers with CloudStandIn.reply(...).
package standin.cloud;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;

public class CloudStandIn {
    public static final int HTTP_PORT = 8080;
    public static final String CLIENT_ID = "standin-project-client";
    static String ip;

    public static void main(String[] args) throws Exception {
        if (!args[0].matches("127(\\.\\d{1,3}){3}")) throw new IllegalArgumentException("loopback address expected: " + args[0]);
        ip = args[0];
        String owner = args.length > 1 ? args[1] : "amzn1.account.STANDIN0000000000000000000001";
        String bridgeName = args.length > 2 ? args[2] : "Bridge";
        Ca.load();
        Shadows.start(ip);
        HttpServer http = HttpServer.create(new InetSocketAddress(ip, HTTP_PORT), 0);
        http.createContext("/", CloudStandIn::deviceApi);
        http.createContext("/phonebook/", new Phonebook());
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        String bridgeUid = Bridge.start(ip, owner, bridgeName, args.length > 3 && args[3].equals("newest"));
        System.out.println("READY " + ip + " " + bridgeUid);
        System.out.flush();
    }

    /**
     * The MQTT endpoint handed out on register. AWS's SDK reads the region from the endpoint's third dot-separated
     * label and connects to ssl://endpoint:8883, so the endpoint names an AWS-style host as the URI's user part and
     * this stand-in's address as its host.
     */
    static String endpoint() {
        return "things.iot.us-east-1.standin.cloud@" + ip;
    }

    /** Issues a certificate for a device's new key pair and returns the register reply's result (key in PKCS#1). */
    static JsonObject credentials(String deviceUid, KeyPair pair) throws Exception {
        X509Certificate cert = Ca.issue(deviceUid, pair.getPublic());
        JsonObject r = new JsonObject();
        r.addProperty("certificateUid", cert.getSerialNumber().toString(16));
        r.addProperty("certificatePem", Ca.pem("CERTIFICATE", cert.getEncoded()));
        r.addProperty("privateKey", Ca.pem("RSA PRIVATE KEY",
                PrivateKeyInfo.getInstance(pair.getPrivate().getEncoded()).parsePrivateKey().toASN1Primitive().getEncoded()));
        r.addProperty("publicKey", Ca.pem("PUBLIC KEY", pair.getPublic().getEncoded()));
        r.addProperty("clientRestEndpoint", endpoint());
        r.addProperty("deviceUid", deviceUid);
        return r;
    }

    private static void deviceApi(HttpExchange ex) throws IOException {
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            JsonObject req = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            String path = ex.getRequestURI().getPath();
            if (path.equals("/thirdUserProjectInfo")) {
                Account.named(str(req, "thirdUserId"));
                JsonObject r = new JsonObject();
                r.addProperty("clientId", CLIENT_ID);
                r.addProperty("apiServer", "http://" + ip + ":" + HTTP_PORT);
                r.addProperty("projectName", str(req, "projectName"));
                reply(ex, "0", "success", r);
                return;
            }
            Account account = Account.of(ex);
            if (account == null || !CLIENT_ID.equals(ex.getRequestHeaders().getFirst("clientId"))) {
                reply(ex, "401", "no valid token or client id", null);
                return;
            }
            String uid = str(req, "deviceUid");
            JsonObject device = uid == null ? null : account.devices.get(uid);
            switch (path) {
                case "/device/register/v2":
                case "/device/register": {
                    Account other = Account.owning(uid);
                    if (uid == null) {
                        reply(ex, "1", "deviceUid missing", null);
                        break;
                    }
                    if (other != null && other != account) other.devices.remove(uid);
                    req.addProperty("lastUpdateDate", String.valueOf(System.currentTimeMillis()));
                    account.devices.put(uid, req);
                    reply(ex, "0", "success", credentials(uid, Ca.rsa()));
                    break;
                }
                case "/device/list": {
                    String group = str(req, "deviceGroupName");
                    JsonArray list = new JsonArray();
                    for (JsonObject d : account.devices.values()) {
                        if (group != null && !group.equals(str(d, "deviceGroupName"))) continue;
                        JsonObject item = new JsonObject();
                        for (String k : new String[]{"deviceTypeId", "deviceGroupName", "deviceUid", "activationCode", "deviceName", "lastUpdateDate"}) {
                            item.addProperty(k, str(d, k) == null ? "" : str(d, k));
                        }
                        if ("1".equals(str(req, "hasConnectStatus"))) {
                            JsonObject reported = Shadows.reported(str(d, "deviceUid"));
                            String status = reported == null ? null : str(reported, "connect_status");
                            item.addProperty("connect_status", status == null ? "offline" : status);
                        }
                        list.add(item);
                    }
                    reply(ex, "0", "success", list);
                    break;
                }
                case "/device/update":
                    if (device == null) {
                        reply(ex, "1", "no such device: " + uid, null);
                    } else {
                        if (str(req, "deviceName") != null) device.addProperty("deviceName", str(req, "deviceName"));
                        device.addProperty("lastUpdateDate", String.valueOf(System.currentTimeMillis()));
                        reply(ex, "0", "success", done(uid));
                    }
                    break;
                case "/device/delete":
                    if (device == null) {
                        reply(ex, "1", "no such device: " + uid, null);
                    } else {
                        account.devices.remove(uid);
                        reply(ex, "0", "success", done(uid));
                    }
                    break;
                case "/member/resetMember":
                    Account.ALL.remove(account.userId);
                    reply(ex, "0", "success", done(account.userId));
                    break;
                default:
                    reply(ex, "404", "no such path: " + path, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, "500", String.valueOf(e), null);
        }
    }

    private static JsonObject done(String content) {
        JsonObject r = new JsonObject();
        r.addProperty("updateTimestamp", System.currentTimeMillis());
        r.addProperty("content", content);
        return r;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** Answers HTTP 200 with the cloud's envelope {code, message, requestId, result}. */
    public static void reply(HttpExchange ex, String code, String message, JsonElement result) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.addProperty("requestId", UUID.randomUUID().toString());
        if (result != null) o.add("result", result);
        byte[] bytes = o.toString().getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
