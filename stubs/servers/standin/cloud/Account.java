// Stand-in for the cloud's accounts (part of the cloud stand-in): one per Login with Amazon user, holding the
// devices bound to it and any other state a path handler keeps for it (data). A request names its account by its
// Authorization header, the user's LWA token; the Login with Amazon stand-in issues tokens "Atza|<userId>|<nonce>",
// so the user is read from the token as the real cloud would ask LWA's profile service.
package standin.cloud;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Account {
    static final Map<String, Account> ALL = new ConcurrentHashMap<>();

    public final String userId;
    /** Bound devices by deviceUid: the register request's fields, as stored. */
    public final Map<String, JsonObject> devices = new ConcurrentHashMap<>();
    /** State other path handlers keep for this account (e.g. the phonebook); dropped with the account. */
    public final Map<String, Object> data = new ConcurrentHashMap<>();

    private Account(String userId) {
        this.userId = userId;
    }

    public static Account named(String userId) {
        return ALL.computeIfAbsent(userId, Account::new);
    }

    /** The account the request's token names, or null without a token. */
    public static Account of(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        if (token == null || token.isEmpty()) return null;
        String[] parts = token.split("\\|");
        return named(parts.length > 2 ? parts[1] : token);
    }

    /** The account a device is bound to, or null. */
    static Account owning(String deviceUid) {
        for (Account a : ALL.values()) if (a.devices.containsKey(deviceUid)) return a;
        return null;
    }
}
