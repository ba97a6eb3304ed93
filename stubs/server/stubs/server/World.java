// Local stand-in for the app's servers, for tests and tries on this machine; it is not part of the app.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Local stand-in for the app's servers, for tests and tries on this machine (not app code): all
 * state the stand-in keeps. Sign-in grants and tokens, the people, and per client (AMID / mandant)
 * one {@link Tenant} holding what the app sent and what it is answered from. Every access runs
 * under the world's lock.
 */
final class World {

    static final String CLIENT_ID = "abaclik";

    final LocalServers.Options options;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Tenant> tenantsByAmid = new LinkedHashMap<>();
    final Map<Integer, Tenant> tenantsByMandant = new TreeMap<>();

    final Map<String, CodeGrant> codes = new LinkedHashMap<>();
    final Map<String, Grant> refreshTokens = new LinkedHashMap<>();
    final Map<String, Grant> accessTokens = new LinkedHashMap<>();
    /** pad HMAC credential ("pad_access_token") to the grant it was issued with. */
    final Map<String, Grant> padTokens = new LinkedHashMap<>();

    /** A person of the address book; users are persons that can sign in. */
    static class Person {
        final String guid;
        final String name;
        final String fullName;
        final long addressNumber;

        Person(String guid, String name, String fullName, long addressNumber) {
            this.guid = guid;
            this.name = name;
            this.fullName = fullName;
            this.addressNumber = addressNumber;
        }

        JsonObject toAddressItem() {
            JsonObject o = new JsonObject();
            o.addProperty("name", name);
            o.addProperty("fullName", fullName);
            o.addProperty("guid", guid);
            o.addProperty("addressNumber", addressNumber);
            return o;
        }
    }

    static final class User extends Person {
        final String username;
        final String password;
        /** Lowercase UUID; the pad "userid", the token subject, the signing user id and the address guid. */
        final String uuid;
        final String email;
        final int employeeNr;

        User(String username, String password, String fullName, long addressNumber, int employeeNr) {
            super(UUID.nameUUIDFromBytes(("user:" + username).getBytes(StandardCharsets.UTF_8)).toString(),
                    username, fullName, addressNumber);
            this.username = username;
            this.password = password;
            this.uuid = UUID.nameUUIDFromBytes(("user:" + username).getBytes(StandardCharsets.UTF_8)).toString();
            this.email = username + "@localhost";
            this.employeeNr = employeeNr;
        }
    }

    /** What an authorization code was issued for. */
    static final class CodeGrant {
        User user;
        String clientId;
        String redirectUri;
        String challenge;
        String challengeMethod;
        String scope;
        long expiresAt;
    }

    /** A refresh or access token: who, which client, which scopes. */
    static final class Grant {
        final User user;
        final String clientId;
        final String scope;
        final long expiresAt;

        Grant(User user, String clientId, String scope, long expiresAt) {
            this.user = user;
            this.clientId = clientId;
            this.scope = scope;
            this.expiresAt = expiresAt;
        }

        boolean hasScope(String s) {
            return (" " + scope + " ").contains(" " + s + " ");
        }
    }

    World(LocalServers.Options options) {
        this.options = options;
        int n = 0;
        for (Map.Entry<String, String> u : options.users.entrySet()) {
            n++;
            String full = Character.toUpperCase(u.getKey().charAt(0)) + u.getKey().substring(1) + " Local";
            users.put(u.getKey(), new User(u.getKey(), u.getValue(), full, 1000 + n, 41 + n));
        }
        for (Map.Entry<String, Integer> a : options.amids.entrySet()) {
            Tenant t = new Tenant(this, a.getKey(), a.getValue(), "Local test client " + a.getValue());
            tenantsByAmid.put(a.getKey(), t);
            tenantsByMandant.put(a.getValue(), t);
        }
    }

    User userByUuid(String uuid) {
        for (User u : users.values()) {
            if (u.uuid.equals(uuid)) {
                return u;
            }
        }
        return null;
    }

    /** The valid access grant for a bearer token, or null. */
    Grant access(String token) {
        Grant g = token != null ? accessTokens.get(token) : null;
        return g != null && g.expiresAt > System.currentTimeMillis() ? g : null;
    }

    /** The tenant a grant covers for a mandant ("abacus.client.{mandant}" scope), or null. */
    Tenant tenantFor(Grant g, String mandant) {
        try {
            Tenant t = tenantsByMandant.get(Integer.valueOf(mandant));
            return t != null && g != null && g.hasScope("abacus.client." + mandant) ? t : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String newId() {
        return UUID.randomUUID().toString();
    }

    /** The pad protocol's time format, e.g. "2024/03/01 08:00:00 +0100". */
    static String padTime(Date d) {
        if (d == null) {
            return null;
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z", Locale.US);
        return f.format(d);
    }

    static Date parsePadTime(String s) {
        if (s == null || s.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(s.length() > 10 ? "yyyy/MM/dd HH:mm:ss Z" : "yyyy/MM/dd", Locale.US).parse(s);
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    /** RFC 3339 with milliseconds, e.g. "2024-03-01T08:00:00.000+01:00". */
    static String rfc3339(Date d) {
        if (d == null) {
            return null;
        }
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).format(d);
    }

    /** Parses RFC 3339 date-times (with or without fraction) and plain dates; null when unreadable. */
    static Date parseRfc3339(String s) {
        if (s == null || s.isEmpty()) {
            return null;
        }
        String t = s.trim().replace(' ', 'T');
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd"};
        for (String p : patterns) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
                f.setLenient(false);
                if (p.endsWith("'Z'")) {
                    f.setTimeZone(TimeZone.getTimeZone("UTC"));
                }
                return f.parse(t);
            } catch (java.text.ParseException e) {
                // next pattern
            }
        }
        return null;
    }

    static Date daysAgo(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    static JsonArray array(Iterable<? extends com.google.gson.JsonElement> items) {
        JsonArray a = new JsonArray();
        for (com.google.gson.JsonElement e : items) {
            a.add(e);
        }
        return a;
    }

    static <T> List<T> list(Iterable<T> items) {
        List<T> l = new ArrayList<>();
        items.forEach(l::add);
        return l;
    }
}
