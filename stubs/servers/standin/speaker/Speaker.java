// Stand-in for a networked speaker's firmware state (the vendor's MediaRenderer): what its UPnP actions
// (AVTransport, RenderingControl, PlayQueue) and its httpapi.asp commands read and change.
package standin.speaker;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.*;
import java.util.function.IntSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jupnp.model.action.ActionException;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;

final class Speaker {
    static final String NEW_FW = "4.6.415000", TRACK = "<Track(\\d+)>(.*?)</Track\\1>";
    static final String[] MODES = {"REPEAT_ALL", "REPEAT_ONE", "SHUFFLE", "SHUFFLE_NOREPEAT", "NORMAL"};
    static final long T = 1_000_000, DOWNLOAD_MS = 3000, WRITE_MS = 2000;
    final String ip, udn, id, mac;
    String name, fw = "4.6.328000", state = "STOPPED", uri = "", meta = "", dur = "0:00:00", source = "", medium = "NONE";
    String queue = "", essid = "Home-WiFi", alexaLang = "en-US";
    // the app's settings (DeviceSettingAction): language, source mode, weather location, time zone name, DST and UTC
    // offsets in minutes
    String lang = "en_us", mode = "", weather = "", tzName = "";
    int dst, utcMinutes;
    final long booted = System.currentTimeMillis();
    final String firstName;
    /** Alexa authorization codes the speaker has redeemed: each one is good once. */
    final Set<String> codes = new HashSet<>();
    long pos, since, volStamp, otaStart;
    int volume = 30, channel, loop, mask, index, qver, tz;
    int netstat = 2; // 0 while in Wi-Fi setup mode (its own hotspot up, on no network yet), 2 once it joined one
    boolean mute;
    String master;
    final Map<String, String> queues = new LinkedHashMap<>(), logins = new HashMap<>(), pda = new HashMap<>();
    final Map<String, String[]> slaves = new LinkedHashMap<>();
    final List<String> alarms = new ArrayList<>();
    Runnable reboot = () -> { };
    IntSupplier subs = () -> 0;

    Speaker(String ip, String name, String udn) {
        this.ip = ip;
        this.name = firstName = name;
        this.udn = udn;
        id = udn.replace("-", "").toUpperCase();
        mac = id.substring(id.length() - 12).replaceAll("(..)(?!$)", "$1:");
    }

    DeviceDetails details() {
        return new DeviceDetails(name, new ManufacturerDetails("Velsanor stand-in"), new ModelDetails("Speaker", "Speaker stand-in", fw));
    }

    static String ssid(String ip) {
        return "Speaker-" + ip;
    }

    // ---- UPnP actions: inputs by name, outputs in the order the action declares them ----

    synchronized Object[] action(String a, Map<String, String> in) throws ActionException {
        if (!in.getOrDefault("InstanceID", "0").equals("0")) throw err(718, "Invalid InstanceID");
        // svc: the online service (ServiceID); GetUserInfo and GetUserLogout name the account by their Token
        String q = in.getOrDefault("QueueName", ""), svc = in.getOrDefault("ServiceID", in.getOrDefault("Token", ""));
        switch (a) {
            case "SetAVTransportURI":
                if (in.get("CurrentURI").isEmpty()) throw err(402, "No URI");
                queue = "";
                setTrack(in.get("CurrentURI"), in.get("CurrentURIMetaData"), "");
                return o();
            case "Play":
                if (uri.isEmpty()) throw err(701, "No media");
                // The Speed argument is ignored, so any value plays at normal speed, where UPnP
                // AVTransport answers 717 (Play speed not supported) to a speed the device lacks.
                if (!state.equals("PLAYING")) since = System.currentTimeMillis();
                state = "PLAYING";
                return o();
            case "Pause":
                if (!state.equals("PLAYING")) throw err(701, "Not playing");
                pos = position();
                state = "PAUSED_PLAYBACK";
                return o();
            case "Stop":
                pos = 0;
                state = "STOPPED";
                return o();
            case "Next": case "Previous":
                int n = tracks(queues.getOrDefault(queue, "")).size(), i = index + (a.equals("Next") ? 1 : -1);
                if (n == 0 || (loop == 4 && (i < 1 || i > n))) throw err(701, "No " + a.toLowerCase() + " track");
                playIndex(queue, (i + n - 1) % n + 1);
                return o();
            case "Seek":
                if (uri.isEmpty()) throw err(701, "No media");
                if (in.get("Unit").equals("TRACK_NR")) playIndex(queue, num(in.get("Target"), 711));
                else if (in.get("Unit").endsWith("_TIME")) {
                    try {
                        // A target past the track's end is taken as it is, and position() later
                        // caps it at the duration; UPnP AVTransport would answer 711 (Illegal seek
                        // target).
                        pos = ms(in.get("Target"));
                    } catch (IllegalArgumentException e) {
                        throw err(711, e.getMessage());
                    }
                    since = System.currentTimeMillis();
                } else throw err(710, "Seek mode not supported");
                return o();
            case "GetTransportInfo":
                return o(state, "OK", "1");
            case "GetPositionInfo":
                String rel = hms(position());
                return o(queue.isEmpty() ? (uri.isEmpty() ? 0 : 1) : index, dur, meta, uri, rel, rel, Integer.MAX_VALUE, Integer.MAX_VALUE);
            case "GetMediaInfo":
                return o(queue.isEmpty() ? (uri.isEmpty() ? 0 : 1) : tracks(queues.get(queue)).size(), dur, uri, meta, "", "",
                        medium, "NOT_IMPLEMENTED", "NOT_IMPLEMENTED", source);
            case "GetTransportSettings":
                return o(MODES[loop], "NOT_IMPLEMENTED");
            case "GetDeviceCapabilities":
                return o("NETWORK", "NOT_IMPLEMENTED", "NOT_IMPLEMENTED");
            case "GetCurrentTransportActions":
                return o(uri.isEmpty() ? "" : (state.equals("PLAYING") ? "Pause" : "Play") + ",Stop,Seek" + (queue.isEmpty() ? "" : ",Next,Previous"));
            case "GetPlayType":
                return o(!queue.isEmpty() ? "QUEUE" : uri.isEmpty() ? "NONE" : "URI");
            case "GetInfoEx":
                return o(state, dur, meta, uri, hms(position()), loop, volume, volStamp, subs.getAsInt(), channel,
                        master == null ? slaveList() : "", source, medium, 1, 0, 0, fw.equals(NEW_FW) ? 0 : 1);
            case "GetPDADeviceInfo":
                String client = pda.getOrDefault("clientId", "").trim();
                return o(js(m("endpoints", List.of(m("endpointId", client.isEmpty() ? id : client, "friendlyName", name,
                        "description", "Speaker stand-in", "manufacturerName", "Velsanor stand-in", "displayCategories", List.of("SPEAKER"),
                        "cookie", m("countryCode", "US", "macAddress", mac), "capabilities", List.of(m("type", "AlexaInterface",
                                "interface", "Alexa.Speaker", "version", "3", "properties", m("supported",
                                        List.of(m("name", "volume"), m("name", "muted")), "isRetrievable", true))))))), id, mac);
            case "SetPDAClientCfg":
                pda.putAll(in);
                return o();
            case "GetVolume":
                return o(volume);
            case "SetVolume":
                int v = num(in.get("DesiredVolume"), 402);
                if (v > 100) throw err(402, "Volume out of range");
                volume = v;
                volStamp = System.currentTimeMillis() % 1_000_000_000;
                return o();
            case "GetMute":
                return o(mute);
            case "SetMute":
                // Boolean.parseBoolean is true only for the text true, in any case, so a
                // DesiredMute of 1 or yes unmutes here, though the UPnP boolean type reads 1, true
                // and yes as true.
                mute = Boolean.parseBoolean(in.get("DesiredMute"));
                return o();
            case "GetControlDeviceInfo":
                return o(master == null ? "1" : "0", "" + mask, js(status()), master == null ? slaveList() : "");
            case "MultiPlaySlaveMask":
                mask = num(in.get("SlaveMask"), 402);
                return o();
            case "SetChannel":
                int c = num(in.get("Channel"), 402);
                if (c > 2) throw err(402, "Channel out of range");
                channel = c;
                return o();
            case "GetChannel":
                return o(channel);
            case "SetAlarmQueue":
                if (in.get("EventDate").isEmpty()) throw err(402, "Empty alarm");
                alarms.add(in.get("EventDate"));
                return o();
            case "GetAlarmQueue":
                return o(String.join("\n", alarms.stream().filter(s -> s.contains(in.get("Reserved"))).toList()));
            case "DeleteAlarmQueue":
                if (!alarms.removeIf(s -> s.contains(in.get("EventID")))) throw err(714, "No such alarm");
                return o();
            case "BrowseQueue":
                if (q.equals("TotalQueue")) return o(totalQueue());
                return o(queue(q));
            case "CreateQueue": case "ReplaceQueue": case "BackUpQueue": case "SetQueueRecord":
                store(in.get("QueueContext"));
                return o();
            case "DeleteQueue":
                queue(q);
                queues.remove(q);
                if (q.equals(queue)) queue = "";
                qver++;
                return o();
            case "AppendTracksInQueue": case "AppendTracksInQueueEx":
                String ctx = in.get("QueueContext"), ln = tag(ctx, "ListName"), old = queues.get(ln);
                List<String> all = tracks(old == null ? "" : old), add = tracks(ctx);
                int before = num(in.getOrDefault("InsertBefore", "0"), 402), count = num(in.getOrDefault("NumTracks", "0"), 402);
                if (before > all.size() + 1) throw err(402, "InsertBefore out of range");
                if (count > 0 && count < add.size()) add = add.subList(0, count);
                all.addAll(before == 0 ? all.size() : before - 1, add);
                store(old == null ? ctx : build(ln, tag(old, "ListInfo"), all));
                return o();
            case "RemoveTracksInQueue":
                List<String> t = tracks(queue(q));
                int start = num(in.get("StartIndex"), 402), k = num(in.get("NumTracks"), 402);
                if (start < 1 || start > t.size() || k < 1) throw err(402, "No such tracks");
                t.subList(start - 1, Math.min(t.size(), start - 1 + k)).clear();
                store(build(q, tag(queues.get(q), "ListInfo"), t));
                return o();
            case "PlayQueueWithIndex":
                playIndex(q, num(in.get("Index"), 402));
                return o();
            case "GetQueueIndex":
                queue(q);
                return o(q.equals(queue) ? index : 0);
            case "SetQueueLoopMode":
                int l = num(in.get("LoopMode"), 402);
                if (l > 4) throw err(402, "No such loop mode");
                loop = l;
                return o();
            case "GetQueueLoopMode":
                return o(loop);
            case "SetQueuePolicy": case "SetSongsRecord":
                return o();
            case "GetQueueOnline":
                return o(online(svc, in.get("QueueContext"), Math.min(5, Math.max(1, num(in.get("MaxItem"), 402)))));
            case "SearchQueueOnline":
                return o(online(svc, in.get("Keyword"), 3));
            case "UserRegister":
                logins.put(svc, in.get("UserName"));
                return o();
            case "GetUserLogin":
                if (in.get("UserName").isEmpty() && in.get("Token").isEmpty()) throw err(402, "No user");
                logins.put(svc, in.get("UserName"));
                return o(userInfo(svc));
            case "GetUserLogout":
                logins.remove(svc);
                return o();
            case "GetUserFavorites":
                if (!logins.containsKey(svc)) throw err(606, "Not logged in");
                return o(online(svc, "Favorites_" + in.get("Category"), 3));
            case "GetUserInfo":
                return o(userInfo(svc));
            default:
                throw err(401, "Invalid Action");
        }
    }

    static Object[] o(Object... v) {
        return v;
    }

    static ActionException err(int code, String msg) {
        return new ActionException(code, msg);
    }

    static int num(String s, int code) throws ActionException {
        try {
            int n = Integer.parseInt(s.trim());
            if (n >= 0) return n;
        } catch (NumberFormatException ignored) {
        }
        throw err(code, "Not a number: " + s);
    }

    String userInfo(String svc) {
        return js(m("code", "0", "msg", logins.containsKey(svc) ? "login" : "not login", "user", logins.getOrDefault(svc, "")));
    }

    void setTrack(String u, String md, String src) {
        uri = u;
        meta = md == null ? "" : md;
        Matcher d = Pattern.compile("duration=\"(\\d+:\\d\\d:\\d\\d)").matcher(meta);
        dur = d.find() ? d.group(1) : "0:00:00";
        source = src;
        medium = "NETWORK";
        pos = 0;
        state = "STOPPED";
    }

    void playIndex(String q, int i) throws ActionException {
        List<String> t = tracks(queue(q));
        if (i < 1 || i > t.size()) throw err(711, "No such track");
        String tr = t.get(i - 1), src = tag(tr, "Source");
        setTrack(tag(tr, "URL"), unx(tag(tr, "Metadata")), src.isEmpty() ? tag(queues.get(q), "Source") : src);
        queue = q;
        index = i;
        state = "PLAYING";
        since = System.currentTimeMillis();
    }

    long position() {
        long p = pos + (state.equals("PLAYING") ? System.currentTimeMillis() - since : 0), d = ms(dur);
        return d > 0 ? Math.min(p, d) : p;
    }

    // ---- queues (QueueContext XML as the queue parsers read it) ----

    String queue(String q) throws ActionException {
        if (!queues.containsKey(q)) throw err(714, "No such queue: " + q);
        return queues.get(q);
    }

    void store(String ctx) throws ActionException {
        String n = tag(ctx == null ? "" : ctx, "ListName");
        if (n.isEmpty()) throw err(402, "QueueContext without ListName");
        queues.put(n, ctx);
        qver++;
    }

    static List<String> tracks(String ctx) {
        List<String> l = new ArrayList<>();
        for (Matcher t = Pattern.compile(TRACK, Pattern.DOTALL).matcher(ctx); t.find(); ) l.add(t.group(2));
        return l;
    }

    static String build(String name, String info, List<String> tracks) {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\"?>\n<PlayList>\n<ListName>" + name + "</ListName>\n<ListInfo>"
                + info.replaceAll("<TrackNumber>\\d*</TrackNumber>", "") + "<TrackNumber>" + tracks.size() + "</TrackNumber></ListInfo>\n<Tracks>\n");
        for (int i = 1; i <= tracks.size(); i++) b.append("<Track").append(i).append('>').append(tracks.get(i - 1)).append("</Track").append(i).append(">\n");
        return b.append("</Tracks>\n</PlayList>").toString();
    }

    String totalQueue() {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\"?>\n<PlayListInfo>\n<TotalQueue>" + queues.size()
                + "</TotalQueue>\n<CurrentPlayList>\n<Name>" + queue + "</Name>\n</CurrentPlayList>\n");
        int i = 0;
        for (Map.Entry<String, String> e : queues.entrySet())
            b.append("<List").append(++i).append(">\n<Name>").append(e.getKey()).append("</Name>").append(tag(e.getValue(), "ListInfo")).append("\n</List").append(i).append(">\n");
        return b.append("</PlayListInfo>").toString();
    }

    String online(String svc, String list, int n) {
        List<String> t = new ArrayList<>();
        for (int i = 1; i <= n; i++) {
            String u = "http://" + ip + "/media/" + svc + "/" + i + ".mp3";
            t.add("<URL>" + u + "</URL><Metadata>" + x("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" "
                    + "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"><item id=\"" + i
                    + "\" parentID=\"0\" restricted=\"1\"><dc:title>" + x(list) + " " + i + "</dc:title><upnp:class>object.item.audioItem.musicTrack"
                    + "</upnp:class><res duration=\"0:03:00\">" + u + "</res></item></DIDL-Lite>") + "</Metadata><Source>" + svc + "</Source>");
        }
        return build(list, "<Source>" + svc + "</Source>", t);
    }

    // ---- GENA LastChange per service: 0 AVTransport, 1 RenderingControl, 2 PlayQueue ----

    synchronized String lastChange(int s) {
        // Every call lists all the variables of the service, unchanged ones too, whereas after the
        // initial event a UPnP LastChange event carries only the variables that changed.
        return s == 0 ? ev("urn:schemas-upnp-org:metadata-1-0/AVT/", "TransportState", state, "AVTransportURI", uri, "CurrentTrackURI", uri,
                "CurrentTrackMetaData", meta, "CurrentTrackDuration", dur, "CurrentPlayMode", MODES[loop], "PlayMedium", medium, "TrackSource", source)
                : s == 1 ? ev("urn:schemas-upnp-org:metadata-1-0/RCS/", "Volume", volume, "Mute", mute ? 1 : 0, "Channel", channel, "SlaveMask", mask)
                : ev("urn:schemas-wiimu-com:metadata-1-0/PlayQueue/", "QueueName", queue, "CurrentIndex", index, "LoopMode", loop,
                "TotalQueue", queues.size(), "QueueChanged", qver);
    }

    static String ev(String ns, Object... kv) {
        StringBuilder b = new StringBuilder("<Event xmlns=\"" + ns + "\"><InstanceID val=\"0\">");
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            b.append('<').append(k).append(k.equals("Volume") || k.equals("Mute") ? " channel=\"Master\"" : "").append(" val=\"").append(x("" + kv[i + 1])).append("\"/>");
        }
        return b.append("</InstanceID></Event>").toString();
    }

    // ---- httpapi.asp?command=... ----

    synchronized String http(String c) {
        String[] p = c.split(":", -1);
        boolean mr = p[0].equals("multiroom") && p.length > 1;
        String k = mr ? p[1] : p[0], pre = mr ? "multiroom:" + k : k, a = c.length() > pre.length() ? c.substring(pre.length() + 1) : "";
        Map<String, String> kv = new HashMap<>();
        for (String s : a.split(":")) if (s.contains("=")) kv.put(s.split("=", 2)[0], s.split("=", 2)[1]);
        long ota = otaStart == 0 ? -1 : System.currentTimeMillis() - otaStart;
        switch (k) {
            case "getStatus": case "getStatusEx":
                return js(status());
            case "getNetwork":
                return js(m("securemode", "0", "psk", ""));
            case "setDeviceName":
                if (a.isEmpty()) return "Failed";
                name = a;
                return "OK";
            case "setTimezone": case "setTimezoneEx":
                try {
                    int hours = (int) Float.parseFloat(a.split(":")[0]);
                    if (k.equals("setTimezoneEx")) {
                        if (p.length != 4 || p[3].isEmpty()) return "Failed";
                        utcMinutes = Integer.parseInt(p[1]);
                        hours = utcMinutes / 60;
                        dst = Integer.parseInt(p[2]);
                        tzName = p[3];
                    }
                    tz = hours;
                    return "OK";
                } catch (NumberFormatException e) {
                    return "Failed";
                }
            case "wlanGetApListEx":
                return js(m("res", "2", "aplist", List.of(ap("Home-WiFi", -45, 6, "WPA2PSK", "AES"), ap("Guest", -70, 11, "OPEN", "NONE"))));
            case "wlanConnectApEx":
                String ss = unhex(kv.getOrDefault("ssid", ""));
                boolean open = "NONE".equals(kv.get("encry"));
                if (!(ss.equals("Home-WiFi") && !open && !kv.getOrDefault("pwd", "").isEmpty() || ss.equals("Guest") && open)) return "Failed";
                essid = ss;
                if (netstat != 2) { // it leaves setup mode: joins that network and announces itself there
                    netstat = 2;
                    new Thread(reboot).start();
                }
                return "OK";
            case "getSlaveList":
                return slaveList();
            case "ConnectMasterAp":
                String to = unhex(kv.getOrDefault("ssid", "")).replace("Speaker-", "");
                if (to.equals(ip) || !peer(to, "multiroom:SlaveJoin:" + ip + ":" + udn + ":" + hex(name))) return "Failed";
                master = to;
                slaves.keySet().forEach(s -> peer(s, "multiroom:Ungroup"));
                slaves.clear();
                return "OK";
            case "SlaveJoin":
                slaves.put(p[2], new String[]{p[3], unhex(p[4])});
                return "OK";
            case "ConnnectAP":
                return peer(p[2], a.substring(p[2].length() + 1)) ? "OK" : "Failed";
            case "SlaveKickout":
                if (slaves.remove(a) != null) peer(a, "multiroom:Ungroup");
                return "OK";
            case "Ungroup":
                if (master != null) peer(master, "multiroom:SlaveKickout:" + ip);
                master = null;
                slaves.keySet().forEach(s -> peer(s, "multiroom:Ungroup"));
                slaves.clear();
                return "OK";
            case "getMvRemoteUpdateStartCheck":
                return "OK";
            case "getMvRemoteUpdateStart": case "RetryUpdate":
                if (fw.equals(NEW_FW)) return "No update";
                if (otaStart == 0) {
                    otaStart = System.currentTimeMillis();
                    new Timer(true).schedule(new TimerTask() {
                        public void run() {
                            synchronized (Speaker.this) {
                                fw = NEW_FW;
                            }
                            reboot.run();
                        }
                    }, DOWNLOAD_MS + WRITE_MS);
                }
                return "OK";
            case "getMvRomDownloadStatus":
                if (ota < 0) return js(m("status", fw.equals(NEW_FW) ? 2 : 0, "count", 0));
                int down = (int) Math.min(100, ota * 100 / DOWNLOAD_MS), wr = (int) Math.max(0, Math.min(100, (ota - DOWNLOAD_MS) * 100 / WRITE_MS));
                return js(m("status", ota < DOWNLOAD_MS ? 1 : fw.equals(NEW_FW) ? 6 : 3, "count", 1, "dcount", down < 100 ? 0 : 1, "tsize", T,
                        "dsize", down < 100 ? 0 : T, "csize", T, "progress", down, "name", "standin.img", "ver", fw, "new_ver", NEW_FW, "wsize", T * wr / 100));
            case "getMvRemoteUpdateStatus":
                return ota < 0 ? (fw.equals(NEW_FW) ? "20" : "10") : ota < DOWNLOAD_MS ? "25" : "32";
            case "getMvRomBurnPrecent":
                return js(m("progress", fw.equals(NEW_FW) && ota >= 0 ? 100 : Math.max(0, Math.min(99, (ota - DOWNLOAD_MS) * 100 / WRITE_MS))));
            case "getDeviceInfo":
                int st = ota < 0 ? 0 : fw.equals(NEW_FW) ? 2 : 1, pr = ota < 0 ? 0 : (int) Math.min(100, ota * 100 / (DOWNLOAD_MS + WRITE_MS));
                return js(m("download_status", st, "download_progress", pr, "update_status", st, "status", List.of(m("id", 0, "name", name,
                        "type", 0, "version", fw, "remote_version", NEW_FW, "need_update", fw.equals(NEW_FW) ? 0 : 1, "online", 1,
                        "ota_status", st, "ota_progress", pr))));
            case "StartCheck":
                return fw.equals(NEW_FW) ? "No update" : "OK";
            case "setLanguage":
                if (a.isEmpty()) return "Failed";
                lang = a;
                return "OK";
            case "setPlayerCmd":
                if (!a.startsWith("switchmode:") || a.length() == 11) return "Failed";
                mode = a.substring(11);
                return "OK";
            case "setWeatherLocation":
                weather = a.replaceFirst(":$", "");
                return "OK";
            case "getWeatherInfo":
                return js(m("status", weather.isEmpty() ? "no location" : "OK", "location", weather, "tz", tz));
            case "getDebugInfo":
                return js(m("uptime", (System.currentTimeMillis() - booted) / 1000, "firmware", fw, "mode", mode, "essid", essid,
                        "tzname", tzName, "dst", dst, "utcMinutes", utcMinutes, "iot", pda.getOrDefault("clientId", "").trim()));
            case "reboot": case "restoreToDefault":
                if (k.equals("restoreToDefault")) {
                    name = firstName;
                    lang = "en_us";
                    alexaLang = "en-US";
                    mode = weather = tzName = "";
                    tz = dst = utcMinutes = 0;
                    logins.clear();
                    pda.clear();
                }
                new Thread(reboot).start();
                return "OK";
            case "getAlexaProfile":
                return js(m("name", "standin_speaker", "dsn", id, "url", "http://" + ip + "/alexa", "client_id", "standin-client-" + id,
                        "client_secert", "standin-secret-" + id));
            case "setAlexaAuthCode":
                if (p.length < 2 || p[1].isEmpty() || !codes.add(p[1])) return "Failed";
                logins.put("ALEXA", "alexa-user");
                return "OK";
            case "getUserInfo":
                return js(m("code", "0", "msg", logins.containsKey(a) ? "login" : "not login"));
            case "alexaLogout":
                logins.remove("ALEXA");
                return "OK";
            case "getAlexaLanguage":
                return alexaLang;
            case "setAlexaLanguage":
                if (a.isEmpty()) return "Failed";
                alexaLang = a;
                return "OK";
            default:
                return "unknown command";
        }
    }

    Map<String, Object> status() {
        return m("uuid", id, "DeviceName", name, "GroupName", name, "ssid", ssid(ip), "hideSSID", "0", "language", lang, "firmware", fw,
                "hardware", "STANDIN", "build", "release", "project", "STANDIN_SPEAKER", "Release", "20240101", "MAC", mac, "eth2", ip,
                "internet", 1, "netstat", netstat, "essid", hex(essid), "WifiChannel", "6", "RSSI", "-45", "securemode", "0", "psk", "",
                "auth", "OPEN", "encry", "NONE", "security", "http", "upnp_version", "1000", "upnp_uuid", "uuid:" + udn,
                "VersionUpdate", fw.equals(NEW_FW) ? "0" : "1", "NewVer", NEW_FW, "mcu_ver", "0", "alexa_ver", "20240101",
                "tz", tz, "preset_key", 6, "AlexaStatus", logins.containsKey("ALEXA") ? 1 : 0,
                "IotStatus", pda.getOrDefault("clientId", "").isBlank() ? 0 : 1, "mqtt_support", 1);
    }

    String slaveList() {
        List<Object> l = new ArrayList<>();
        slaves.forEach((sip, s) -> l.add(m("DeviceName", s[1], "uuid", s[0].replace("-", "").toUpperCase(), "upnp_uuid", "uuid:" + s[0],
                "eth2", sip, "ssid", ssid(sip))));
        return js(m("slaves", l.size(), "slave_list", l));
    }

    static Map<String, Object> ap(String ssid, int rssi, int ch, String auth, String encry) {
        return m("SSID", hex(ssid), "BSSID", String.format("02:00:00:00:00:%02X", ch), "RSSI", rssi, "Channel", ch, "Auth", auth, "Encry", encry, "Extch", 0);
    }

    /** Sends a command to another speaker stand-in (loopback addresses only), without waiting. */
    static boolean peer(String ip, String cmd) {
        if (!ip.matches("127(\\.\\d{1,3}){3}")) return false;
        new Thread(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL("http://" + ip + "/httpapi.asp?command=" + URLEncoder.encode(cmd, UTF_8))
                        .openConnection(Proxy.NO_PROXY);
                c.getInputStream().readAllBytes();
            } catch (IOException ignored) {
            }
        }).start();
        return true;
    }

    // ---- small text helpers ----

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static String js(Object o) {
        StringJoiner j;
        if (o instanceof Map<?, ?> mp) {
            j = new StringJoiner(",", "{", "}");
            mp.forEach((k, v) -> j.add(js(k) + ":" + js(v)));
        } else if (o instanceof List<?> l) {
            j = new StringJoiner(",", "[", "]");
            l.forEach(v -> j.add(js(v)));
        } else if (o instanceof String s) return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
        else return String.valueOf(o);
        return j.toString();
    }

    static String tag(String xml, String t) {
        Matcher r = Pattern.compile("<" + t + ">(.*?)</" + t + ">", Pattern.DOTALL).matcher(xml);
        return r.find() ? r.group(1) : "";
    }

    static String x(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String unx(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    static String hex(String s) {
        return HexFormat.of().withUpperCase().formatHex(s.getBytes(UTF_8));
    }

    static String unhex(String h) {
        try {
            return new String(HexFormat.of().parseHex(h), UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    static String hms(long ms) {
        long s = ms / 1000;
        return String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    static long ms(String t) {
        String[] p = t.split(":");
        try {
            return (long) ((Long.parseLong(p[0]) * 3600 + Long.parseLong(p[1]) * 60 + Double.parseDouble(p[2])) * 1000);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("Illegal time " + t);
        }
    }
}
