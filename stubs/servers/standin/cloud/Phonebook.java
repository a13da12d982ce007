// Stand-in for the cloud's phone book API (/phonebook/...), a part of the cloud stand-in: per account, the contacts
// with their block state (contactInfo/add, update, remove, list, deletePhoneBook), the call logs a bridge's handsets
// made (contactLog/listWithFields, remove) and the blocked numbers (contactLog/blackList, addBlack, deleteBlack).
// contactLog/add is the stand-in's own input, as a bridge uploads its handsets' calls: {"deviceUid", "contactLogList":
// [{"logTypeId", "fieldValue", "contactDuration" (s), "contactOrderId" (epoch ms), "displayName"?}]}.
// A request's account is the one its token names (Account), a bridge's upload the one the bridge is bound to. Every
// answer is the cloud's envelope {"code", "message", "requestId", "result"}; code "0" is success.
package standin.cloud;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.atomic.AtomicLong;

public class Phonebook implements HttpHandler {
    /** One account's phone book. */
    private static final class Book {
        final Map<String, JsonObject> contacts = new LinkedHashMap<>();
        final List<JsonObject> logs = new ArrayList<>();
        final Map<String, JsonObject> blocked = new LinkedHashMap<>();
    }

    private static final AtomicLong nextLogId = new AtomicLong(1);

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonObject reply;
        try {
            String text = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            JsonObject body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            String path = exchange.getRequestURI().getPath();
            // a bridge's upload names the bridge; the app's requests name the project and the user's token
            Account account = path.equals("/phonebook/contactLog/add") ? Account.owning(string(body, "deviceUid"))
                    : CloudStandIn.CLIENT_ID.equals(exchange.getRequestHeaders().getFirst("clientId")) ? Account.of(exchange) : null;
            if (account == null) {
                reply = answer("401", "no valid token, client id or device", null);
            } else {
                Book book = (Book) account.data.computeIfAbsent("phonebook", k -> new Book());
                synchronized (book) {
                    reply = serve(path, account.userId, book, body);
                }
            }
        } catch (RuntimeException e) {
            reply = answer("1", "bad request: " + e, null);
        }
        CloudStandIn.reply(exchange, reply.get("code").getAsString(), reply.get("message").getAsString(), reply.get("result"));
    }

    private static JsonObject serve(String path, String member, Book book, JsonObject body) {
        long now = System.currentTimeMillis();
        JsonObject stamp = new JsonObject();
        stamp.addProperty("memberUid", member);
        stamp.addProperty("updateTimestamp", now);
        switch (path) {
            case "/phonebook/contactInfo/add":
            case "/phonebook/contactInfo/update":
                for (JsonElement e : array(body, "contactInfos")) {
                    JsonObject given = e.getAsJsonObject();
                    JsonObject contact = book.contacts.computeIfAbsent(string(given, "contactId"), id -> newContact(id));
                    for (String key : given.keySet()) contact.add(key, given.get(key));
                    contact.addProperty("updateTimestamp", String.valueOf(now));
                }
                return answer("0", "success", stamp);
            case "/phonebook/contactInfo/remove": {
                List<String> ids = ids(body, "contactInfos", "contactId");
                if (!book.contacts.keySet().containsAll(ids)) return answer("1", "no such contact", null);
                book.contacts.keySet().removeAll(ids);
                return answer("0", "success", stamp);
            }
            case "/phonebook/contactInfo/deletePhoneBook":
                book.contacts.clear();
                return answer("0", "success", stamp);
            case "/phonebook/contactInfo/list": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject c : book.contacts.values()) {
                    if (integer(body, "isBlock") == 0 || c.get("isBlock").getAsInt() == 1) rows.add(c);
                }
                return answer("0", "success", page(rows, body, member, now));
            }
            case "/phonebook/contactLog/add":
                for (JsonElement e : array(body, "contactLogList")) {
                    JsonObject log = e.getAsJsonObject().deepCopy();
                    log.addProperty("contactLogId", String.valueOf(nextLogId.getAndIncrement()));
                    log.addProperty("deviceUid", string(body, "deviceUid"));
                    log.addProperty("isDel", 0);
                    log.addProperty("updateTimestamp", now);
                    book.logs.add(log);
                }
                return answer("0", "success", stamp);
            case "/phonebook/contactLog/listWithFields":
                return answer("0", "success", callLogs(book, member, body));
            case "/phonebook/contactLog/remove": {
                List<JsonObject> gone = new ArrayList<>();
                for (JsonElement e : array(body, "contactLogList")) {
                    JsonObject which = e.getAsJsonObject();
                    JsonObject log = book.logs.stream().filter(l -> string(l, "contactLogId").equals(string(which, "contactLogId"))
                            && string(l, "deviceUid").equals(string(which, "deviceUid"))).findFirst().orElse(null);
                    if (log == null) return answer("1", "no such call log", null);
                    gone.add(log);
                }
                book.logs.removeAll(gone);
                return answer("0", "success", stamp);
            }
            case "/phonebook/contactLog/blackList": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject b : book.blocked.values()) {
                    if (integer(body, "includeDel") == 1 || b.get("isDel").getAsInt() == 0) rows.add(b);
                }
                return answer("0", "success", page(rows, body, member, now));
            }
            case "/phonebook/contactLog/addBlack":
                for (String number : ids(body, "contactBlackList", "contactBlackId")) {
                    JsonObject b = new JsonObject();
                    b.addProperty("contactBlackId", number);
                    b.addProperty("isDel", 0);
                    b.addProperty("memberUid", member);
                    b.addProperty("updateTimestamp", now);
                    book.blocked.put(number, b);
                }
                return answer("0", "success", stamp);
            case "/phonebook/contactLog/deleteBlack": {
                List<String> numbers = ids(body, "contactBlackList", "contactBlackId");
                for (String number : numbers) {
                    JsonObject b = book.blocked.get(number);
                    if (b == null || b.get("isDel").getAsInt() == 1) return answer("1", "not blocked: " + number, null);
                }
                for (String number : numbers) {
                    book.blocked.get(number).addProperty("isDel", 1);
                    book.blocked.get(number).addProperty("updateTimestamp", now);
                }
                return answer("0", "success", stamp);
            }
            default:
                return answer("404", "no such path: " + path, null);
        }
    }

    /** The device's logs of that type (all types when none is given), newest first, grouped by their date there. */
    private static JsonObject callLogs(Book book, String member, JsonObject body) {
        String device = string(body, "deviceUid");
        String type = string(body, "logTypeId");
        String zone = body.has("timeZone") ? string(body, "timeZone") : "0";
        SimpleDateFormat date = new SimpleDateFormat("yyyy/MM/dd", Locale.UK);
        date.setTimeZone(new SimpleTimeZone(Integer.parseInt(zone) * 3600_000, "GMT" + zone));
        List<JsonObject> logs = new ArrayList<>();
        for (JsonObject log : book.logs) {
            if ((device.isEmpty() || device.equals(string(log, "deviceUid"))) && (type.isEmpty() || type.equals(string(log, "logTypeId")))) {
                logs.add(log);
            }
        }
        logs.sort(Comparator.comparingLong((JsonObject l) -> Long.parseLong(string(l, "contactOrderId"))).reversed());
        Map<String, JsonArray> days = new LinkedHashMap<>();
        for (JsonObject log : logs) {
            JsonObject row = log.deepCopy();
            String number = string(log, "fieldValue");
            for (JsonObject contact : book.contacts.values()) {
                if (contact.has("contactFields") && contact.get("contactFields").toString().contains("\"" + number + "\"")) {
                    row.add("contactId", contact.get("contactId"));
                    if (!row.has("displayName")) row.add("displayName", contact.get("displayName"));
                    row.add("contactFields", contact.get("contactFields"));
                    row.add("isBlock", contact.get("isBlock"));
                }
            }
            JsonObject blocked = book.blocked.get(number);
            if (blocked != null && blocked.get("isDel").getAsInt() == 0) row.addProperty("isBlock", 1);
            days.computeIfAbsent(date.format(new Date(Long.parseLong(string(log, "contactOrderId")))), d -> new JsonArray()).add(row);
        }
        JsonArray list = new JsonArray();
        days.forEach((day, rows) -> {
            JsonObject group = new JsonObject();
            group.addProperty("contactDate", day);
            group.add("contactLogList", rows);
            list.add(group);
        });
        JsonObject result = new JsonObject();
        result.addProperty("deviceUid", device);
        result.addProperty("memberUid", member);
        result.addProperty("timeZone", zone);
        result.addProperty("pageNo", 1);
        result.addProperty("pageSize", logs.size());
        result.addProperty("totalRows", logs.size());
        result.addProperty("totalPage", 1);
        result.add("resultList", list);
        return result;
    }

    private static JsonObject newContact(String id) {
        JsonObject c = new JsonObject();
        c.addProperty("contactId", id);
        c.addProperty("isBlock", 0);
        return c;
    }

    /** pageNo (from 1) of pageSize rows, with the counts, the member and the time, as the list paths answer it. */
    private static JsonObject page(List<JsonObject> rows, JsonObject body, String member, long now) {
        int no = Math.max(1, integer(body, "pageNo"));
        int size = integer(body, "pageSize") > 0 ? integer(body, "pageSize") : rows.size() + 1;
        JsonArray list = new JsonArray();
        for (int i = (no - 1) * size; i < Math.min(rows.size(), no * size); i++) list.add(rows.get(i));
        JsonObject result = new JsonObject();
        result.addProperty("pageNo", no);
        result.addProperty("pageSize", size);
        result.addProperty("start", (no - 1) * size);
        result.addProperty("totalRows", rows.size());
        result.addProperty("totalPage", (rows.size() + size - 1) / size);
        result.add("resultList", list);
        result.addProperty("memberUid", member);
        result.addProperty("lastUpdateTimestamp", now);
        return result;
    }

    private static JsonObject answer(String code, String message, JsonObject result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        if (result != null) reply.add("result", result);
        return reply;
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static List<String> ids(JsonObject o, String list, String key) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : array(o, list)) ids.add(string(e.getAsJsonObject(), key));
        return ids;
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int integer(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }
}
