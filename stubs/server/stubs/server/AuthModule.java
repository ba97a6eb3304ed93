// Local stand-in for the app's servers, for tests and tries on this machine; it is not part of the app.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Local stand-in for the app's servers, for tests and tries on this machine (not app code): the
 * directory, sign-in and API discovery.
 * <ul>
 * <li>Directory: GET {directory}/clients/{amid} and GET {directory}/appConfigs/{uniqueId}.</li>
 * <li>Sign-in under each base (the account path on the customer server, "/abalogin/v3" on the
 * directory server): {base}/.well-known/openid-configuration, {base}/oauth/auth (redirects at once
 * with a code), {base}/oauth/token (authorization_code with PKCE, refresh_token, the onboarding code
 * of an invitation e-mail), {base}/oauth/userinfo.
 * It is a plain stand-in: every request signs in the user named by login_hint, or the first user.</li>
 * <li>API discovery: GET {account}/api/discovery/v1/apis.</li>
 * </ul>
 */
final class AuthModule implements Http.Module {

    static final String DIRECTORY_BASE = "/directory/v1";
    static final String LOGIN_BASE = "/abalogin/v3";
    static final String ONBOARDING_GRANT = "tag:abacus.ch,2018:oauth/grant_type/onboarding_code";
    static final String ONBOARDING_REDIRECT = "tag:abacus.ch,2018:erp/email-onboarding";
    private static final long CODE_TTL = 5 * 60 * 1000L;
    private static final long ACCESS_TTL = 60 * 60 * 1000L;

    private final World world;
    private final List<String> bases;
    private final boolean directory;
    private final SecureRandom random = new SecureRandom();

    /**
     * @param bases     the paths under which sign-in is offered on this server
     * @param directory whether this server also answers the directory
     */
    AuthModule(World world, List<String> bases, boolean directory) {
        this.world = world;
        this.bases = bases;
        this.directory = directory;
    }

    @Override
    public Http.Res handle(Http.Req req) throws Exception {
        if (directory && req.under(DIRECTORY_BASE) && "GET".equals(req.method)) {
            return directory(req.rest(DIRECTORY_BASE));
        }
        for (String base : bases) {
            if (!req.under(base)) {
                continue;
            }
            String rest = req.rest(base);
            switch (rest) {
                case ".well-known/openid-configuration":
                    return configuration(req, base);
                case "oauth/auth":
                case "oauth/registrations":
                    // Requests to oauth/registrations get the same immediate code redirect as
                    // oauth/auth, though the discovery document lists that path as
                    // registration_endpoint; in OpenID Connect that endpoint registers clients
                    // rather than signing a user in.
                    return authorize(req);
                case "oauth/token":
                    return "POST".equals(req.method) ? token(req) : Http.Res.empty(405);
                case "oauth/userinfo":
                    return userinfo(req);
                case "api/discovery/v1/apis":
                    return "GET".equals(req.method) ? apis(req) : Http.Res.empty(405);
                default:
                    break;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------
    // directory

    private Http.Res directory(String rest) {
        synchronized (world) {
            if (rest.startsWith("clients/")) {
                Tenant t = world.tenantsByAmid.get(rest.substring("clients/".length()));
                if (t == null) {
                    return Http.Res.json(404, problem("unknown client"));
                }
                JsonObject o = new JsonObject();
                o.addProperty("url", world.options.accountUrl());
                o.addProperty("client", Integer.toString(t.mandant));
                o.addProperty("description", t.description);
                JsonObject ref = new JsonObject();
                ref.addProperty("uniqueId", appConfigId(t));
                ref.addProperty("tag", "1");
                ref.addProperty("primary", true);
                JsonArray refs = new JsonArray();
                refs.add(ref);
                JsonObject decimal = new JsonObject();
                decimal.addProperty("uniqueId", decimalConfigId(t));
                decimal.addProperty("tag", "1");
                decimal.addProperty("primary", false);
                refs.add(decimal);
                JsonObject configs = new JsonObject();
                configs.add("abaclik2", refs);
                o.add("appConfigs", configs);
                return Http.Res.json(o);
            }
            if (rest.startsWith("appConfigs/")) {
                String id = rest.substring("appConfigs/".length());
                for (Tenant t : world.tenantsByAmid.values()) {
                    if (appConfigId(t).equals(id)) {
                        return Http.Res.json(appConfig(t, id, "Default configuration " + t.mandant, "hoursAndMinutes"));
                    }
                    if (decimalConfigId(t).equals(id)) {
                        return Http.Res.json(appConfig(t, id, "Decimal hours " + t.mandant, "decimal"));
                    }
                }
                return Http.Res.json(404, problem("unknown app configuration"));
            }
            return null;
        }
    }

    /**
     * Issues the one-time code of an invitation e-mail for the user to the client: the app exchanges
     * it (grant type {@link #ONBOARDING_GRANT}, redirect {@link #ONBOARDING_REDIRECT}) for the tokens.
     */
    String onboardingCode(World.User user, Tenant t) {
        World.CodeGrant g = new World.CodeGrant();
        g.user = user;
        g.clientId = World.CLIENT_ID;
        g.redirectUri = ONBOARDING_REDIRECT;
        g.scope = "openid offline_access abacus.pad profile email abacus.client." + t.mandant;
        g.expiresAt = System.currentTimeMillis() + CODE_TTL;
        String code = token();
        world.codes.put(code, g);
        return code;
    }

    static String appConfigId(Tenant t) {
        return "cfg-" + t.amid + "-default";
    }

    /** A second, not primary configuration that shows durations in decimal hours. */
    static String decimalConfigId(Tenant t) {
        return "cfg-" + t.amid + "-decimal";
    }

    /**
     * An app configuration: its tag, the description the app lists and the app settings the app
     * reads ({"value": ...} each).
     */
    private static JsonObject appConfig(Tenant t, String id, String description, String timeFormat) {
        JsonObject o = new JsonObject();
        o.addProperty("uniqueId", id);
        o.addProperty("tag", "1");
        o.addProperty("description", description);
        JsonObject settings = new JsonObject();
        settings.add("messaging.active", setting(true));
        settings.add("accountList.canCreateStandalone", setting(true));
        settings.add("global.timeFormat", setting(timeFormat));
        settings.add("embeddedKeyboard.active", setting(false));
        // the forms' fields in the order the forms show them, the folder among them
        settings.add("expenseDetails.layout", layout("project", "workPackage", "expenseType", "dateTime", "paymentMedium",
                "taxIdentifier", "location", "folder", "bewirtung", "comment", "internalText", "externalText", "attachments"));
        settings.add("documentDetails.layout", layout("project", "workPackage", "dateTime", "location", "folder", "comment",
                "attachments"));
        settings.add("activityDetails.layout", layout("project", "workPackage", "activityType", "unitPrice", "dateTime",
                "location", "folder", "comment", "internalText", "externalText", "barcode"));
        o.add("appSettings", settings);
        return o;
    }

    /** A form layout ({"properties": [...]}, as the app reads it) as a setting. */
    private static JsonObject layout(String... properties) {
        JsonObject layout = new JsonObject();
        layout.add("properties", Http.GSON.toJsonTree(properties));
        return setting(layout);
    }

    private static JsonObject setting(Object value) {
        JsonObject o = new JsonObject();
        o.add("value", Http.GSON.toJsonTree(value));
        return o;
    }

    // ---------------------------------------------------------------------------------------------
    // sign-in

    private Http.Res configuration(Http.Req req, String base) {
        String issuer = req.origin() + base;
        JsonObject o = new JsonObject();
        o.addProperty("issuer", issuer);
        o.addProperty("authorization_endpoint", issuer + "/oauth/auth");
        o.addProperty("token_endpoint", issuer + "/oauth/token");
        o.addProperty("userinfo_endpoint", issuer + "/oauth/userinfo");
        o.addProperty("registration_endpoint", issuer + "/oauth/registrations");
        JsonArray scopes = new JsonArray();
        for (String s : new String[] {"openid", "profile", "email", "offline_access", "abacus.pad"}) {
            scopes.add(s);
        }
        synchronized (world) {
            for (Integer m : world.tenantsByMandant.keySet()) {
                scopes.add("abacus.client." + m);
            }
        }
        o.add("scopes_supported", scopes);
        o.add("response_types_supported", strings("code"));
        o.add("grant_types_supported", strings("authorization_code", "refresh_token"));
        o.add("code_challenge_methods_supported", strings("S256", "plain"));
        o.add("subject_types_supported", strings("public"));
        o.add("id_token_signing_alg_values_supported", strings("none"));
        o.add("token_endpoint_auth_methods_supported", strings("none", "client_secret_basic"));
        return Http.Res.json(o);
    }

    private Http.Res authorize(Http.Req req) {
        String clientId = req.q("client_id");
        String redirect = req.q("redirect_uri");
        // Only the client id is checked here, and any non-empty redirect_uri is accepted and later
        // echoed back with the code, whereas an OAuth authorization server compares redirect_uri
        // with the client's registered redirect URIs.
        if (!World.CLIENT_ID.equals(clientId) || redirect == null || redirect.isEmpty()) {
            return Http.Res.text(400, "invalid client_id or redirect_uri");
        }
        String state = req.q("state");
        if (!"code".equals(req.q("response_type"))) {
            return Http.Res.redirect(callback(redirect, "error", "unsupported_response_type", state));
        }
        String challenge = req.q("code_challenge");
        String method = req.q("code_challenge_method");
        if (challenge == null) {
            return Http.Res.redirect(callback(redirect, "error", "invalid_request", state)
                    + "&error_description=" + enc("code_challenge required"));
        }
        synchronized (world) {
            // An authorization server authenticates the user before issuing a code, but this stub
            // asks for no credentials. It signs in the user keyed by login_hint, or else the first
            // user of world.users.
            World.User user = world.users.get(req.q("login_hint"));
            if (user == null) {
                user = world.users.values().iterator().next();
            }
            World.CodeGrant g = new World.CodeGrant();
            g.user = user;
            g.clientId = clientId;
            g.redirectUri = redirect;
            g.challenge = challenge;
            g.challengeMethod = method == null ? "plain" : method;
            g.scope = grantable(req.q("scope"));
            g.expiresAt = System.currentTimeMillis() + CODE_TTL;
            String code = token();
            world.codes.put(code, g);
            return Http.Res.redirect(callback(redirect, "code", code, state));
        }
    }

    private static String callback(String redirect, String name, String value, String state) {
        return redirect + (redirect.contains("?") ? "&" : "?") + name + "=" + enc(value)
                + (state != null ? "&state=" + enc(state) : "");
    }

    private Http.Res token(Http.Req req) {
        Http.Form f = req.form();
        String grantType = f.text("grant_type");
        String clientId = f.text("client_id");
        String basic = req.header("Authorization");
        // Only the client id is taken from Basic credentials, and the secret after the colon is
        // never checked, although discovery advertises client_secret_basic; a server offering that
        // method verifies the secret.
        if (clientId == null && basic != null && basic.startsWith("Basic ")) {
            String decoded = new String(Base64.getDecoder().decode(basic.substring(6).trim()), StandardCharsets.UTF_8);
            clientId = decoded.contains(":") ? decoded.substring(0, decoded.indexOf(':')) : decoded;
        }
        synchronized (world) {
            if ("authorization_code".equals(grantType)) {
                World.CodeGrant g = world.codes.remove(f.text("code"));
                if (g == null || g.expiresAt < System.currentTimeMillis()) {
                    return Http.Res.oauthError(400, "invalid_grant", "unknown or expired code");
                }
                if (!g.clientId.equals(clientId) || !g.redirectUri.equals(f.text("redirect_uri"))) {
                    return Http.Res.oauthError(400, "invalid_grant", "client_id or redirect_uri differ from the authorization request");
                }
                String verifier = f.text("code_verifier");
                if (verifier == null || !g.challenge.equals("S256".equals(g.challengeMethod) ? s256(verifier) : verifier)) {
                    return Http.Res.oauthError(400, "invalid_grant", "code_verifier does not match the code_challenge");
                }
                String refresh = token();
                World.Grant grant = new World.Grant(g.user, g.clientId, g.scope, Long.MAX_VALUE);
                world.refreshTokens.put(refresh, grant);
                return Http.Res.json(issue(req, grant, refresh));
            }
            if (ONBOARDING_GRANT.equals(grantType)) {
                World.CodeGrant g = world.codes.remove(f.text("code"));
                if (g == null || !ONBOARDING_REDIRECT.equals(g.redirectUri) || g.expiresAt < System.currentTimeMillis()) {
                    return Http.Res.oauthError(400, "invalid_grant", "unknown or expired onboarding code");
                }
                if (!g.clientId.equals(clientId) || !g.redirectUri.equals(f.text("redirect_uri"))) {
                    return Http.Res.oauthError(400, "invalid_grant", "client_id or redirect_uri differ from the invitation");
                }
                String refresh = token();
                World.Grant grant = new World.Grant(g.user, g.clientId, g.scope, Long.MAX_VALUE);
                world.refreshTokens.put(refresh, grant);
                return Http.Res.json(issue(req, grant, refresh));
            }
            if ("refresh_token".equals(grantType)) {
                World.Grant old = world.refreshTokens.get(f.text("refresh_token"));
                if (old == null) {
                    return Http.Res.oauthError(400, "invalid_grant", "unknown refresh token");
                }
                if (clientId != null && !old.clientId.equals(clientId)) {
                    return Http.Res.oauthError(400, "invalid_client", "refresh token was issued to another client");
                }
                String scope = old.scope;
                String asked = f.text("scope");
                if (asked != null && !asked.isBlank()) {
                    Set<String> granted = new LinkedHashSet<>();
                    for (String s : asked.trim().split(" +")) {
                        // On refresh, a standard authorization server accepts only scopes of the
                        // original grant. This stub also admits any abacus.client scope of a known
                        // mandant, so a refresh can widen the grant beyond what the user first
                        // consented to.
                        if (!old.hasScope(s) && !knownMandantScope(s)) {
                            return Http.Res.oauthError(400, "invalid_scope", "scope not granted: " + s);
                        }
                        granted.add(s);
                    }
                    scope = String.join(" ", granted);
                }
                World.Grant grant = new World.Grant(old.user, old.clientId, scope, Long.MAX_VALUE);
                return Http.Res.json(issue(req, grant, f.text("refresh_token")));
            }
            return Http.Res.oauthError(400, "unsupported_grant_type", grantType);
        }
    }

    /** Issues an access token (and with openid an id token, with abacus.pad a pad credential). */
    private JsonObject issue(Http.Req req, World.Grant grant, String refresh) {
        String access = token();
        world.accessTokens.put(access, new World.Grant(grant.user, grant.clientId, grant.scope,
                System.currentTimeMillis() + ACCESS_TTL));
        JsonObject o = new JsonObject();
        o.addProperty("access_token", access);
        o.addProperty("token_type", "Bearer");
        o.addProperty("expires_in", ACCESS_TTL / 1000);
        o.addProperty("refresh_token", refresh);
        o.addProperty("scope", grant.scope);
        if (grant.hasScope("openid")) {
            o.addProperty("id_token", idToken(req, grant));
        }
        if (grant.hasScope("abacus.pad")) {
            String pad = token();
            world.padTokens.put(pad, grant);
            o.addProperty("pad_access_token", pad);
            o.addProperty("pad_bearer_auth", "true");
        }
        return o;
    }

    /** An unsigned JWT ("alg": "none", empty signature), as the app parses it with parseClaimsJwt. */
    private String idToken(Http.Req req, World.Grant grant) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject header = new JsonObject();
        header.addProperty("alg", "none");
        header.addProperty("typ", "JWT");
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", req.origin() + req.path.substring(0, req.path.length() - "/oauth/token".length()));
        claims.addProperty("sub", grant.user.uuid);
        claims.addProperty("aud", grant.clientId);
        claims.addProperty("iat", now);
        claims.addProperty("auth_time", now);
        claims.addProperty("exp", now + ACCESS_TTL / 1000);
        claims.addProperty("name", grant.user.fullName);
        claims.addProperty("preferred_username", grant.user.username);
        if (grant.hasScope("email")) {
            claims.addProperty("email", grant.user.email);
        }
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        return b64.encodeToString(Http.GSON.toJson(header).getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(Http.GSON.toJson(claims).getBytes(StandardCharsets.UTF_8)) + ".";
    }

    private Http.Res userinfo(Http.Req req) {
        synchronized (world) {
            World.Grant g = world.access(req.bearer());
            if (g == null) {
                return Http.Res.oauthError(401, "invalid_token", "missing, unknown or expired access token")
                        .header("WWW-Authenticate", "Bearer error=\"invalid_token\"");
            }
            JsonObject o = new JsonObject();
            o.addProperty("sub", g.user.uuid);
            o.addProperty("name", g.user.fullName);
            o.addProperty("preferred_username", g.user.username);
            if (g.hasScope("email")) {
                o.addProperty("email", g.user.email);
                o.addProperty("email_verified", true);
            }
            return Http.Res.json(o);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // API discovery

    private Http.Res apis(Http.Req req) {
        String name = req.q("name");
        JsonArray out = new JsonArray();
        for (String[] api : new String[][] {
            {"clik", "2.1.0", RestModule.CLIK_PATH, "Clik API", "Entries and master data"},
            {"clik", "1.0.0", RestModule.CLIK_V1_PATH, "Clik API", "Entries and master data (version 1)"},
            {"proj-employee", "1.0.0", RestModule.PROJ_PATH, "Project employee API", "Presence periods, balances and reports"},
            {"discovery", "1.0.0", "/api/discovery/v1", "API discovery", "This list"}}) {
            if (name != null && !name.equals(api[0])) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("name", api[0]);
            o.addProperty("version", api[1]);
            o.addProperty("url", api[2]);
            o.addProperty("title", api[3]);
            o.addProperty("description", api[4]);
            out.add(o);
        }
        return Http.Res.json(out);
    }

    // ---------------------------------------------------------------------------------------------

    /** The requested scopes minus mandant scopes of clients this server does not know. */
    private String grantable(String scope) {
        Set<String> out = new LinkedHashSet<>();
        if (scope != null) {
            for (String s : scope.trim().split(" +")) {
                if (!s.isEmpty() && (!s.startsWith("abacus.client.") || knownMandantScope(s))) {
                    out.add(s);
                }
            }
        }
        return String.join(" ", out);
    }

    private boolean knownMandantScope(String s) {
        if (!s.startsWith("abacus.client.")) {
            return false;
        }
        for (Map.Entry<Integer, Tenant> e : world.tenantsByMandant.entrySet()) {
            if (s.equals("abacus.client." + e.getKey())) {
                return true;
            }
        }
        return false;
    }

    private String token() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    static String s256(String verifier) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static JsonArray strings(String... values) {
        JsonArray a = new JsonArray();
        for (String v : values) {
            a.add(v);
        }
        return a;
    }

    static JsonObject problem(String title) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        return o;
    }
}
