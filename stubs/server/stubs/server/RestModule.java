// Local stand-in for the app's servers, for tests and tries on this machine; it is not part of the app.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Local stand-in for the app's servers, for tests and tries on this machine (not app code): the
 * REST APIs below the account URL, each behind the bearer token check (the token must carry the
 * "abacus.client.{mandant}" scope of the path's mandant).
 * <ul>
 * <li>clik v2.1 ({@value #CLIK_PATH}) and v1 ({@value #CLIK_V1_PATH}): every route the generated ClikApi interface declares, found
 * from its Retrofit annotations and served by the project's own in-process MockClikApi (one per
 * mandant, seeded with its test data). Both are looked up by name at run time, so this server
 * compiles without them. Paging with the "pageSize"/"pageToken" query answers "x-next-page".</li>
 * <li>proj-employee v1 ({@value #PROJ_PATH}): entries (the presence periods the tenant holds),
 * balances (computed from them) and reports (a PDF of them).</li>
 * </ul>
 */
final class RestModule implements Http.Module {

    static final String CLIK_PATH = "/api/clik/v2.1";
    /** clik v1, which the app's pad-based handlers still depend on for master data. */
    static final String CLIK_V1_PATH = "/api/clik/v1";
    static final String PROJ_PATH = "/api/proj-employee/v1";

    private final String clikApiClass;
    private final String mockClass;
    private final String jsonClass;

    private final World world;
    private final String clikBase;
    private final String projBase;

    private List<Route> routes;
    private Gson clikGson;
    private String clikUnavailable;
    private final Map<Integer, Object> mocks = new LinkedHashMap<>();

    /** One ClikApi method with its HTTP method and path template split into segments. */
    private static final class Route {
        final String httpMethod;
        final String[] segments;
        final Method method;

        Route(String httpMethod, String template, Method method) {
            this.httpMethod = httpMethod;
            String t = template.replaceAll("/+$", "").replaceAll("^/+", "");
            this.segments = t.split("/");
            this.method = method;
        }

        /** Path variables by name, or null when the path does not fit. */
        Map<String, String> match(String[] path) {
            if (path.length != segments.length) {
                return null;
            }
            Map<String, String> vars = new LinkedHashMap<>();
            for (int i = 0; i < path.length; i++) {
                String s = segments[i];
                if (s.startsWith("{") && s.endsWith("}")) {
                    vars.put(s.substring(1, s.length() - 1), path[i]);
                } else if (!s.equals(path[i])) {
                    return null;
                }
            }
            return vars;
        }
    }

    RestModule(World world) {
        this(world, "v2_1", CLIK_PATH, true);
    }

    /** The clik API of the given version ("v1", "v2_1") at the path; with proj, proj-employee v1 too. */
    RestModule(World world, String version, String clikPath, boolean proj) {
        this.world = world;
        this.clikBase = world.options.accountPath + clikPath;
        this.projBase = proj ? world.options.accountPath + PROJ_PATH : null;
        clikApiClass = "ch.abacus.api.gen.clik." + version + ".client.retrofit2.api.ClikApi";
        mockClass = "ch.abacus.api.impl.clik." + version + ".mock_server_retrofit2.MockClikApi";
        jsonClass = "ch.abacus.api.gen.clik." + version + ".client.retrofit2.handler.JSON";
    }

    @Override
    public Http.Res handle(Http.Req req) throws Exception {
        if (req.under(clikBase)) {
            return clik(req, req.rest(clikBase));
        }
        if (projBase != null && req.under(projBase)) {
            return proj(req, req.rest(projBase));
        }
        return null;
    }

    /** 401 without a valid token, 403 when it lacks the mandant's scope; null when allowed. */
    private Http.Res checkAccess(Http.Req req, String mandant) {
        World.Grant g = world.access(req.bearer());
        if (g == null) {
            return Http.Res.json(401, AuthModule.problem("missing, unknown or expired access token"))
                    .header("WWW-Authenticate", "Bearer error=\"invalid_token\"");
        }
        if (world.tenantFor(g, mandant) == null) {
            return Http.Res.json(403, AuthModule.problem("the token does not grant mandant " + mandant))
                    .header("WWW-Authenticate", "Bearer error=\"insufficient_scope\"");
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------
    // clik v2.1

    private Http.Res clik(Http.Req req, String rest) throws Exception {
        String[] path = rest.split("/");
        if (path.length < 2 || !"mandants".equals(path[0])) {
            return Http.Res.json(404, AuthModule.problem("no such resource"));
        }
        synchronized (world) {
            Http.Res denied = checkAccess(req, path[1]);
            if (denied != null) {
                return denied;
            }
            if (!loadClik()) {
                return Http.Res.json(501, AuthModule.problem("clik backend not available: " + clikUnavailable));
            }
            Route route = null;
            Map<String, String> vars = null;
            boolean pathKnown = false;
            for (Route r : routes) {
                Map<String, String> v = r.match(path);
                if (v != null) {
                    pathKnown = true;
                    if (r.httpMethod.equals(req.method)) {
                        route = r;
                        vars = v;
                        break;
                    }
                }
            }
            if (route == null) {
                return pathKnown ? Http.Res.empty(405) : Http.Res.json(404, AuthModule.problem("no such resource"));
            }
            // the project's mock holds no countries: the client's countries are those its pad view "laender" lists
            if ("listEnumerators".equals(route.method.getName()) && "country".equals(vars.get("type"))) {
                JsonArray countries = new JsonArray();
                for (Object[] row : world.tenantFor(world.access(req.bearer()), path[1]).views.get("laender").rows) {
                    JsonObject country = new JsonObject();
                    country.addProperty("id", (String) row[0]);
                    country.addProperty("type", "country");
                    country.addProperty("label", (String) row[1]);
                    countries.add(country);
                }
                return page(req, countries);
            }
            Object mock = mocks.get(Integer.valueOf(path[1]));
            if (mock == null) {
                mock = Class.forName(mockClass).getConstructor(String.class, long.class)
                        .newInstance(path[1], world.options.clikProcessingMillis);
                createTables(mock);
                addEnumerators(mock);
                mocks.put(Integer.valueOf(path[1]), mock);
            }
            Object[] args;
            try {
                args = arguments(route.method, vars, req);
            } catch (IllegalArgumentException | com.google.gson.JsonParseException e) {
                return Http.Res.json(400, AuthModule.problem(e.getMessage()));
            }
            Object call;
            try {
                call = route.method.invoke(mock, args);
            } catch (InvocationTargetException e) {
                return clikError(e.getCause());
            }
            if (call == null) {
                // what the project's mock leaves open: settings from the tenant, no entry constraints
                if ("readSettings".equals(route.method.getName())) {
                    JsonObject settings = new JsonObject();
                    world.tenantsByMandant.get(Integer.valueOf(path[1])).clikSettings.forEach(settings::addProperty);
                    return Http.Res.json(settings);
                }
                if ("listEntryConstraints".equals(route.method.getName())) {
                    return Http.Res.json(new JsonArray());
                }
                return Http.Res.json(501, AuthModule.problem(route.method.getName() + " is not implemented"));
            }
            retrofit2.Response<?> response;
            try {
                response = ((retrofit2.Call<?>) call).execute();
            } catch (RuntimeException e) {
                return clikError(e);
            }
            Http.Res res;
            if (response.isSuccessful()) {
                Type bodyType = ((ParameterizedType) route.method.getGenericReturnType()).getActualTypeArguments()[0];
                Object body = response.body();
                if (body == null || bodyType == Void.class) {
                    res = Http.Res.empty(response.code() == 200 && body == null ? 204 : response.code());
                } else {
                    JsonElement json = clikGson.toJsonTree(body, bodyType);
                    res = page(req, json);
                    res.status = response.code();
                }
            } else {
                okhttp3.ResponseBody error = response.errorBody();
                byte[] data = error != null ? error.bytes() : new byte[0];
                String type = error != null && error.contentType() != null ? error.contentType().toString() : "application/json";
                res = new Http.Res(response.code(), type, data);
            }
            okhttp3.Headers headers = response.headers();
            for (String name : headers.names()) {
                if (!name.equalsIgnoreCase("Content-Type") && !name.equalsIgnoreCase("Content-Length")) {
                    for (String value : headers.values(name)) {
                        res.header(name, value);
                    }
                }
            }
            return res;
        }
    }

    /** Slices a list answer when the request asks for paging; "x-next-page" names the next start. */
    private static Http.Res page(Http.Req req, JsonElement json) {
        String size = req.q("pageSize");
        String start = req.q("pageToken");
        if (!json.isJsonArray() || (size == null && start == null)) {
            return Http.Res.json(json);
        }
        JsonArray all = json.getAsJsonArray();
        int from;
        int n;
        try {
            from = start != null ? Math.max(0, Integer.parseInt(start)) : 0;
            n = size != null ? Math.max(1, Integer.parseInt(size)) : Math.max(1, all.size());
        } catch (NumberFormatException e) {
            return Http.Res.json(400, AuthModule.problem("pageToken and pageSize must be numbers"));
        }
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + n); i++) {
            page.add(all.get(i));
        }
        Http.Res res = Http.Res.json(page);
        if (from + n < all.size()) {
            res.header("x-next-page", Integer.toString(from + n));
        }
        return res;
    }

    private Http.Res clikError(Throwable t) {
        int status = t != null && t.getClass().getSimpleName().equals("BadRequestException") ? 400 : 500;
        return Http.Res.json(status, AuthModule.problem(String.valueOf(t)));
    }

    private Object[] arguments(Method m, Map<String, String> vars, Http.Req req) {
        Type[] types = m.getGenericParameterTypes();
        Annotation[][] annotations = m.getParameterAnnotations();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            for (Annotation a : annotations[i]) {
                if (a instanceof retrofit2.http.Path) {
                    args[i] = convert(vars.get(((retrofit2.http.Path) a).value()), types[i]);
                } else if (a instanceof retrofit2.http.Query) {
                    List<String> values = req.qAll(((retrofit2.http.Query) a).value());
                    if (types[i] instanceof ParameterizedType && ((ParameterizedType) types[i]).getRawType() == List.class) {
                        Type element = ((ParameterizedType) types[i]).getActualTypeArguments()[0];
                        List<Object> list = new ArrayList<>();
                        for (String v : values) {
                            for (String piece : v.split(",")) {
                                list.add(convert(piece, element));
                            }
                        }
                        args[i] = list.isEmpty() ? null : list;
                    } else {
                        args[i] = values.isEmpty() ? null : convert(values.get(0), types[i]);
                    }
                } else if (a instanceof retrofit2.http.Body) {
                    String text = req.text();
                    args[i] = text.isBlank() ? null : clikGson.fromJson(text, types[i]);
                }
            }
        }
        return args;
    }

    private Object convert(String value, Type type) {
        if (value == null) {
            return null;
        }
        if (type == String.class) {
            return value;
        }
        if (type == Boolean.class || type == boolean.class) {
            return Boolean.valueOf(value);
        }
        Object converted = clikGson.fromJson(new JsonPrimitive(value), type);
        if (converted == null) {
            throw new IllegalArgumentException("invalid value \"" + value + "\" for " + type.getTypeName());
        }
        return converted;
    }

    /**
     * The entry and entry collection tables are created empty up front (reflectively, best
     * effort).
     */
    @SuppressWarnings("unchecked")
    private static void createTables(Object mock) {
        try {
            java.lang.reflect.Field mandants = mock.getClass().getDeclaredField("mandants");
            mandants.setAccessible(true);
            for (Object store : ((Map<String, Object>) mandants.get(mock)).values()) {
                java.lang.reflect.Field tables = store.getClass().getDeclaredField("tables");
                tables.setAccessible(true);
                Map<String, Object> map = (Map<String, Object>) tables.get(store);
                for (String name : new String[] {"entry", "entryCollection"}) {
                    map.putIfAbsent(name, new java.util.HashMap<String, byte[]>());
                }
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // another store: leave it as it is
        }
    }

    /**
     * Enumerators the project's test data lacks: absence types with their entry constraints (the app
     * offers them for absence requests), currencies (a server account's amounts take theirs) and a
     * trip expense type of the entertainment category (it asks for hospitality).
     */
    @SuppressWarnings("unchecked")
    private static void addEnumerators(Object mock) {
        String[][] types = {{"11", "Vacation", "vacation"}, {"12", "Sickness", "sickness"}};
        try {
            java.lang.reflect.Field mandants = mock.getClass().getDeclaredField("mandants");
            mandants.setAccessible(true);
            for (Object store : ((Map<String, Object>) mandants.get(mock)).values()) {
                Gson gson = (Gson) store.getClass().getField("gson").get(store);
                Map<Object, Map<String, Object>> enumerations = (Map<Object, Map<String, Object>>) store.getClass().getField("enumerations").get(store);
                Map<Object, Map<String, Object>> constraints = (Map<Object, Map<String, Object>>) store.getClass().getField("enumerationConstraints").get(store);
                Class<?> typeClass = (Class<?>) ((ParameterizedType) store.getClass().getField("enumerations").getGenericType()).getActualTypeArguments()[0];
                Object absenceType = typeClass.getMethod("fromValue", String.class).invoke(null, "absence_type");
                Class<?> enumerator = Class.forName(typeClass.getPackage().getName() + ".Enumerator");
                for (String[] t : types) {
                    enumerations.get(absenceType).putIfAbsent(t[0], gson.fromJson("{\"id\":\"" + t[0] + "\",\"type\":\"absence_type\",\"label\":\""
                            + t[1] + "\",\"subType\":\"" + t[2] + "\"}", enumerator));
                    constraints.get(absenceType).putIfAbsent(t[0], gson.fromJson("{\"enumeratorType\":\"absence_type\",\"enumeratorId\":\"" + t[0]
                            + "\",\"entrySchema\":{}}",
                            Class.forName(typeClass.getPackage().getName() + ".EnumeratorConstraints")));
                }
                for (String code : new String[] {"CHF", "EUR", "USD"}) {
                    enumerations.get(typeClass.getMethod("fromValue", String.class).invoke(null, "currency")).putIfAbsent(code, gson.fromJson("{\"id\":\""
                            + code + "\",\"type\":\"currency\",\"label\":\"" + java.util.Currency.getInstance(code).getDisplayName(Locale.ENGLISH) + "\"}", enumerator));
                }
                enumerations.get(typeClass.getMethod("fromValue", String.class).invoke(null, "trip_expense_type")).putIfAbsent("21", gson.fromJson(
                        "{\"id\":\"21\",\"type\":\"trip_expense_type\",\"label\":\"Business dinner\",\"categories\":[\"entertainment\"]}", enumerator));
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // another store: leave it as it is
        }
    }

    /**
     * The client's approver decides on a trip that waits for approval: it gets the given status
     * ("approved" or "rejected"). False when the mandant's clik store holds no such trip.
     */
    @SuppressWarnings("unchecked")
    boolean decide(int mandant, String id, String status) throws ReflectiveOperationException {
        Object mock = mocks.get(mandant);
        if (mock == null) {
            return false;
        }
        java.lang.reflect.Field mandants = mock.getClass().getDeclaredField("mandants");
        mandants.setAccessible(true);
        for (Object store : ((Map<String, Object>) mandants.get(mock)).values()) {
            java.lang.reflect.Field tables = store.getClass().getDeclaredField("tables");
            tables.setAccessible(true);
            Map<String, byte[]> trips = ((Map<String, Map<String, byte[]>>) tables.get(store)).get("entryCollection");
            byte[] data = trips != null ? trips.get(id) : null;
            JsonObject trip = data != null ? com.google.gson.JsonParser.parseString(new String(data, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject() : null;
            if (trip != null && "approval_pending".equals(Http.str(trip, "status"))) {
                trip.addProperty("status", status);
                trips.put(id, trip.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
                return true;
            }
        }
        return false;
    }

    /** The entries and entry collections the mandant's clik store holds (empty before its first request). */
    JsonObject snapshot(int mandant) {
        JsonObject o = new JsonObject();
        o.add("entries", new JsonArray());
        o.add("entryCollections", new JsonArray());
        Object mock = mocks.get(mandant);
        if (mock == null || !loadClik()) {
            return o;
        }
        for (String name : new String[] {"listEntries", "listEntryCollections"}) {
            for (Method m : mock.getClass().getMethods()) {
                if (m.getName().equals(name)) {
                    try {
                        Object[] args = new Object[m.getParameterCount()];
                        args[0] = Integer.toString(mandant);
                        Object body = ((retrofit2.Call<?>) m.invoke(mock, args)).execute().body();
                        o.add(name.equals("listEntries") ? "entries" : "entryCollections", clikGson.toJsonTree(body));
                    } catch (ReflectiveOperationException | java.io.IOException | RuntimeException e) {
                        o.addProperty(name, String.valueOf(e));
                    }
                }
            }
        }
        return o;
    }

    /** Finds ClikApi, its routes and the app's JSON setup; false (with the reason kept) if absent. */
    private boolean loadClik() {
        if (routes != null) {
            return true;
        }
        if (clikUnavailable != null) {
            return false;
        }
        try {
            Class<?> api = Class.forName(clikApiClass);
            Class.forName(mockClass);
            clikGson = ((GsonBuilder) Class.forName(jsonClass).getMethod("createGson").invoke(null)).create();
            List<Route> found = new ArrayList<>();
            for (Method m : api.getMethods()) {
                for (Annotation a : m.getAnnotations()) {
                    if (a instanceof retrofit2.http.GET) {
                        found.add(new Route("GET", ((retrofit2.http.GET) a).value(), m));
                    } else if (a instanceof retrofit2.http.POST) {
                        found.add(new Route("POST", ((retrofit2.http.POST) a).value(), m));
                    } else if (a instanceof retrofit2.http.PUT) {
                        found.add(new Route("PUT", ((retrofit2.http.PUT) a).value(), m));
                    } else if (a instanceof retrofit2.http.DELETE) {
                        found.add(new Route("DELETE", ((retrofit2.http.DELETE) a).value(), m));
                    }
                }
            }
            // literal segments before variables, so "entries/{id}" never shadows a fixed name
            found.sort(Comparator.comparingInt((Route r) -> {
                int vars = 0;
                for (String s : r.segments) {
                    vars += s.startsWith("{") ? 1 : 0;
                }
                return vars;
            }));
            routes = found;
            return true;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            clikUnavailable = e.toString();
            return false;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // proj-employee v1

    private Http.Res proj(Http.Req req, String rest) {
        String[] p = rest.split("/");
        if (p.length != 5 || !"mandants".equals(p[0]) || !"employees".equals(p[2])) {
            return Http.Res.json(404, AuthModule.problem("no such resource"));
        }
        if (!"GET".equals(req.method)) {
            return Http.Res.empty(405);
        }
        synchronized (world) {
            Http.Res denied = checkAccess(req, p[1]);
            if (denied != null) {
                return denied;
            }
            World.Grant g = world.access(req.bearer());
            Tenant t = world.tenantFor(g, p[1]);
            if (!Integer.toString(g.user.employeeNr).equals(p[3])) {
                return Http.Res.json(403, AuthModule.problem("employee " + p[3] + " is not the signed-in user"));
            }
            t.processPayments();
            switch (p[4]) {
                case "entries":
                    return entries(req, t, p[3]);
                case "balances":
                    return balances(req, t, g.user);
                case "reports":
                    return report(req, t, g.user);
                default:
                    return Http.Res.json(404, AuthModule.problem("no such resource"));
            }
        }
    }

    private List<JsonObject> periods(Tenant t, String employeeNr, Date from, Date to, Date modifiedSince, boolean deleted) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject tp : t.timePeriods.values()) {
            Date start = World.parseRfc3339(Http.str(tp, "start"));
            if (!employeeNr.equals(Http.str(tp, "employeeNr"))
                    || (from != null && (start == null || start.before(from)))
                    || (to != null && (start == null || !start.before(to)))
                    || (modifiedSince != null && tp.get("_modified").getAsLong() < modifiedSince.getTime())
                    || (!deleted && tp.has("deleted") && tp.get("deleted").getAsBoolean())) {
                continue;
            }
            JsonObject copy = tp.deepCopy();
            copy.remove("_modified");
            out.add(copy);
        }
        out.sort(Comparator.comparing((JsonObject o) -> Http.str(o, "start")));
        return out;
    }

    private Http.Res entries(Http.Req req, Tenant t, String employeeNr) {
        Date from = World.parseRfc3339(req.q("from"));
        Date to = World.parseRfc3339(req.q("to"));
        Date modified = World.parseRfc3339(req.q("modifiedSince"));
        if ((req.q("from") != null && from == null) || (req.q("to") != null && to == null)
                || (req.q("modifiedSince") != null && modified == null)) {
            return Http.Res.json(400, AuthModule.problem("from, to and modifiedSince must be RFC 3339 date-times"));
        }
        return Http.Res.json(World.array(periods(t, employeeNr, from, to, modified, "true".equals(req.q("includeDeleted")))));
    }

    /** Hours worked in closed periods from "from" (inclusive) to "to" (exclusive). */
    private double hours(List<JsonObject> periods) {
        double h = 0;
        for (JsonObject tp : periods) {
            Date s = World.parseRfc3339(Http.str(tp, "start"));
            Date e = World.parseRfc3339(Http.str(tp, "end"));
            if (s != null && e != null) {
                h += (e.getTime() - s.getTime()) / 3600000.0;
            }
        }
        return h;
    }

    private Http.Res balances(Http.Req req, Tenant t, World.User u) {
        Date day = req.q("date") != null ? World.parseRfc3339(req.q("date")) : new Date();
        if (day == null) {
            return Http.Res.json(400, AuthModule.problem("date must be yyyy-MM-dd"));
        }
        Calendar c = Calendar.getInstance();
        c.setTime(day);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, 1);
        Date end = c.getTime();
        c.add(Calendar.DAY_OF_MONTH, -1);
        int workdays = 0;
        Calendar d = (Calendar) c.clone();
        d.set(Calendar.DAY_OF_MONTH, 1);
        Date monthStart = d.getTime();
        while (!d.after(c)) {
            int dow = d.get(Calendar.DAY_OF_WEEK);
            workdays += dow != Calendar.SATURDAY && dow != Calendar.SUNDAY ? 1 : 0;
            d.add(Calendar.DAY_OF_MONTH, 1);
        }
        double target = workdays * 8.4;
        double worked = hours(periods(t, Integer.toString(u.employeeNr), monthStart, end, null, false));
        int vacationDays = 0;
        for (JsonObject a : t.approvals.getOrDefault(u.guid, Map.of()).values()) {
            if ("vacation".equals(Http.str(a, "approvalType")) && "approved".equals(Http.str(a, "approvalState"))) {
                Date s = World.parsePadTime(Http.str(a, "startDate"));
                Date e = World.parsePadTime(Http.str(a, "endDate"));
                vacationDays += s != null && e != null ? (int) ((e.getTime() - s.getTime()) / 86400000L) + 1 : 1;
            }
        }
        JsonObject b = new JsonObject();
        b.addProperty("state", "Ok");
        b.addProperty("employeeNr", u.employeeNr);
        b.addProperty("datePer", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime()));
        b.addProperty("targetHours", num(target));
        b.addProperty("workHours", num(worked));
        b.addProperty("flexTimeBalance", num(worked - target));
        b.addProperty("extraHoursBalance", num(0));
        b.addProperty("overTimeBalance", num(0));
        b.addProperty("holidayCarryOver", num(27));
        b.addProperty("holidayValue", num(vacationDays));
        b.addProperty("holidayBalance", num(27 - vacationDays));
        b.addProperty("holidayValueYearEnd", num(vacationDays));
        b.addProperty("holidayBalanceYearEnd", num(27 - vacationDays));
        JsonObject o = new JsonObject();
        o.addProperty("holidayUnit", "d");
        o.addProperty("holidayUnitDescription", "days");
        o.addProperty("overTimeActive", false);
        o.addProperty("hasAbsenceReport", true);
        o.addProperty("hasTimeReport", true);
        JsonArray list = new JsonArray();
        list.add(b);
        o.add("balances", list);
        return Http.Res.json(o);
    }

    private Http.Res report(Http.Req req, Tenant t, World.User u) {
        Date from = World.parseRfc3339(req.q("from"));
        Date to = World.parseRfc3339(req.q("to"));
        if (from == null || to == null || to.before(from)) {
            return Http.Res.json(400, AuthModule.problem("from and to (yyyy-MM-dd, from <= to) are required"));
        }
        Calendar c = Calendar.getInstance();
        c.setTime(to);
        c.add(Calendar.DAY_OF_MONTH, 1);
        List<JsonObject> list = periods(t, Integer.toString(u.employeeNr), from, c.getTime(), null, false);
        Pdf pdf = new Pdf("Time report").line("Time report " + u.fullName + " (" + u.employeeNr + "), client " + t.mandant)
                .line("From " + req.q("from") + " to " + req.q("to")).line("");
        for (JsonObject tp : list) {
            pdf.line(Http.str(tp, "start") + "  -  " + (Http.str(tp, "end") != null ? Http.str(tp, "end") : "open")
                    + (Http.str(tp, "location") != null ? "  " + Http.str(tp, "location") : ""));
        }
        pdf.line("").line("Total hours: " + num(hours(list)));
        return Http.Res.bytes("application/pdf", pdf.build());
    }

    private static String num(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }
}
