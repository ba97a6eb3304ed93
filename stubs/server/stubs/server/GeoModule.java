// Local stand-in for the app's servers, for tests and tries on this machine; it is not part of the app.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Local stand-in for the app's servers, for tests and tries on this machine (not app code): the
 * geo services, answered from a small gazetteer. Nominatim ("/nominatim/reverse", "/nominatim/search")
 * and the Google proxy ("/googleproxy/maps/api/place/autocomplete|details/json",
 * "/googleproxy/maps/api/directions/json") match the query against the gazetteer; directions are
 * straight-line routes with a road factor.
 */
final class GeoModule implements Http.Module {

    /** One gazetteer entry; kind and type are Nominatim's class and type. */
    static final class Place {
        final String name;
        final String kind;
        final String type;
        final String street;
        final String houseNumber;
        final String postcode;
        final String city;
        final String country;
        final String countryCode;
        final double lat;
        final double lon;

        Place(String name, String kind, String type, String street, String houseNumber, String postcode, String city,
              String country, String countryCode, double lat, double lon) {
            this.name = name;
            this.kind = kind;
            this.type = type;
            this.street = street;
            this.houseNumber = houseNumber;
            this.postcode = postcode;
            this.city = city;
            this.country = country;
            this.countryCode = countryCode;
            this.lat = lat;
            this.lon = lon;
        }

        String id() {
            return "local-" + GAZETTEER.indexOf(this);
        }

        String address() {
            return street + (houseNumber.isEmpty() ? "" : " " + houseNumber) + ", " + postcode + " " + city + ", " + country;
        }

        String display() {
            return name + ", " + address();
        }
    }

    static final List<Place> GAZETTEER = List.of(
            new Place("Office Zürich", "office", "company", "Bahnhofstrasse", "1", "8001", "Zürich", "Schweiz", "ch", 47.3667, 8.5394),
            new Place("Office St. Gallen", "office", "company", "St. Leonhard-Strasse", "20", "9000", "St. Gallen", "Schweiz", "ch", 47.4232, 9.3701),
            new Place("Warehouse Wil", "office", "company", "Toggenburgerstrasse", "10", "9500", "Wil", "Schweiz", "ch", 47.4613, 9.0452),
            new Place("Zürich Hauptbahnhof", "railway", "station", "Bahnhofplatz", "", "8001", "Zürich", "Schweiz", "ch", 47.3779, 8.5403),
            new Place("St. Gallen Bahnhof", "railway", "station", "Bahnhofplatz", "1", "9000", "St. Gallen", "Schweiz", "ch", 47.4233, 9.3696),
            new Place("Basel SBB", "railway", "station", "Centralbahnplatz", "", "4051", "Basel", "Schweiz", "ch", 47.5476, 7.5896),
            new Place("Luzern Bahnhof", "railway", "station", "Zentralstrasse", "1", "6003", "Luzern", "Schweiz", "ch", 47.0502, 8.3102),
            new Place("Bundesplatz", "place", "square", "Bundesplatz", "", "3011", "Bern", "Schweiz", "ch", 46.9469, 7.4443),
            new Place("Restaurant Seeblick", "amenity", "restaurant", "Seestrasse", "50", "8002", "Zürich", "Schweiz", "ch", 47.3590, 8.5380),
            new Place("Hotel Alpenblick", "tourism", "hotel", "Bahnhofstrasse", "5", "3800", "Interlaken", "Schweiz", "ch", 46.6863, 7.8632),
            new Place("Marktstätte", "place", "square", "Marktstätte", "", "78462", "Konstanz", "Deutschland", "de", 47.6596, 9.1758),
            new Place("Stephansplatz", "place", "square", "Stephansplatz", "", "1010", "Wien", "Österreich", "at", 48.2085, 16.3721));

    private final World world;

    GeoModule(World world) {
        this.world = world;
    }

    @Override
    public Http.Res handle(Http.Req req) {
        if (!"GET".equals(req.method)) {
            return null;
        }
        switch (req.path) {
            case "/nominatim/reverse":
                return reverse(req);
            case "/nominatim/search":
                return search(req);
            case "/googleproxy/maps/api/place/autocomplete/json":
                return autocomplete(req);
            case "/googleproxy/maps/api/place/details/json":
                return details(req);
            case "/googleproxy/maps/api/directions/json":
                return directions(req);
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Nominatim

    private Http.Res reverse(Http.Req req) {
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(req.q("lat"));
            lon = Double.parseDouble(req.q("lon"));
        } catch (RuntimeException e) {
            return error400("Parameters lat and lon are required");
        }
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Place p : GAZETTEER) {
            double d = distance(lat, lon, p.lat, p.lon);
            if (d < bestDistance) {
                bestDistance = d;
                best = p;
            }
        }
        // Unlike Nominatim, which looks up the nearest object on its whole map, this stub picks
        // only from its twelve gazetteer places and answers Nominatim's "Unable to geocode" error
        // when the nearest is more than 2 km away.
        if (best == null || bestDistance > 2000) {
            JsonObject o = new JsonObject();
            o.addProperty("error", "Unable to geocode");
            return Http.Res.json(o);
        }
        return Http.Res.json(nominatim(best, !"0".equals(req.q("addressdetails"))));
    }

    private Http.Res search(Http.Req req) {
        String q = req.q("q");
        if (q == null) {
            q = String.join(" ", nonNull(req.q("street")), nonNull(req.q("city")), nonNull(req.q("postalcode")), nonNull(req.q("country")));
        }
        // Nominatim refuses a limit above 40; this stub takes any number, and a zero or negative
        // limit gives an empty list.
        int limit = parseInt(req.q("limit"), 10);
        boolean details = "1".equals(req.q("addressdetails"));
        JsonArray out = new JsonArray();
        for (Place p : match(q, limit)) {
            out.add(nominatim(p, details));
        }
        return Http.Res.json(out);
    }

    private static JsonObject nominatim(Place p, boolean details) {
        JsonObject o = new JsonObject();
        // Nominatim's place_id is its own database id; here it is the gazetteer index plus one, so
        // it changes if entries are reordered.
        o.addProperty("place_id", GAZETTEER.indexOf(p) + 1);
        o.addProperty("lat", Double.toString(p.lat));
        o.addProperty("lon", Double.toString(p.lon));
        o.addProperty("display_name", p.display());
        o.addProperty("class", p.kind);
        o.addProperty("type", p.type);
        // Every result gets the same fixed importance, where Nominatim computes one per place, so
        // sorting by importance changes nothing here.
        o.addProperty("importance", 0.5);
        if (details) {
            JsonObject a = new JsonObject();
            String nameKey = List.of("amenity", "shop", "tourism", "leisure", "building", "office").contains(p.kind) ? p.kind : "name";
            a.addProperty(nameKey, p.name);
            a.addProperty("road", p.street);
            if (!p.houseNumber.isEmpty()) {
                a.addProperty("house_number", p.houseNumber);
            }
            a.addProperty("postcode", p.postcode);
            a.addProperty("city", p.city);
            a.addProperty("country", p.country);
            a.addProperty("country_code", p.countryCode);
            o.add("address", a);
        }
        return o;
    }

    // ---------------------------------------------------------------------------------------------
    // Google proxy

    private boolean keyValid(Http.Req req) {
        return world.options.googleKey.equals(req.q("key"));
    }

    private static JsonObject status(String status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        if (message != null) {
            o.addProperty("error_message", message);
        }
        return o;
    }

    private Http.Res autocomplete(Http.Req req) {
        if (!keyValid(req)) {
            return Http.Res.json(status("REQUEST_DENIED", "The provided API key is invalid."));
        }
        String input = req.q("input");
        if (input == null || input.isBlank()) {
            return Http.Res.json(status("INVALID_REQUEST", "input is required"));
        }
        List<Place> found = match(input, 5);
        JsonObject o = status(found.isEmpty() ? "ZERO_RESULTS" : "OK", null);
        JsonArray predictions = new JsonArray();
        for (Place p : found) {
            // These predictions carry only description, place_id and structured_formatting;
            // Google's also carry fields such as terms, types and matched_substrings.
            JsonObject x = new JsonObject();
            x.addProperty("description", p.display());
            x.addProperty("place_id", p.id());
            JsonObject f = new JsonObject();
            f.addProperty("main_text", p.name);
            f.addProperty("secondary_text", p.address());
            x.add("structured_formatting", f);
            predictions.add(x);
        }
        o.add("predictions", predictions);
        return Http.Res.json(o);
    }

    private Http.Res details(Http.Req req) {
        if (!keyValid(req)) {
            return Http.Res.json(status("REQUEST_DENIED", "The provided API key is invalid."));
        }
        Place p = byId(req.q("place_id"));
        if (p == null) {
            return Http.Res.json(status(req.q("place_id") == null ? "INVALID_REQUEST" : "NOT_FOUND", null));
        }
        String fields = req.q("fields");
        // Google's Place Details returns all fields when fields is left out; this stub returns
        // only these four, and it silently skips any requested field it does not know.
        List<String> wanted = fields == null ? List.of("place_id", "name", "formatted_address", "geometry") : List.of(fields.split(","));
        JsonObject r = new JsonObject();
        if (wanted.contains("place_id")) {
            r.addProperty("place_id", p.id());
        }
        if (wanted.contains("name")) {
            r.addProperty("name", p.name);
        }
        if (wanted.contains("formatted_address")) {
            r.addProperty("formatted_address", p.address());
        }
        if (wanted.contains("geometry")) {
            r.add("geometry", geometry(p.lat, p.lon));
        }
        JsonObject o = status("OK", null);
        o.add("result", r);
        return Http.Res.json(o);
    }

    private Http.Res directions(Http.Req req) {
        if (!keyValid(req)) {
            return Http.Res.json(status("REQUEST_DENIED", "The provided API key is invalid."));
        }
        double[] from = locate(req.q("origin"));
        double[] to = locate(req.q("destination"));
        if (from == null || to == null) {
            return Http.Res.json(status(req.q("origin") == null || req.q("destination") == null ? "INVALID_REQUEST" : "NOT_FOUND", null));
        }
        String mode = req.q("mode") == null ? "driving" : req.q("mode");
        // Fixed speeds stand in for Google's road and traffic data: 5, 15, 40 or 60 km/h, with any
        // unknown mode taken as driving, so a 12 km road distance by car gives 720 seconds.
        double kmh = "walking".equals(mode) ? 5 : "bicycling".equals(mode) ? 15 : "transit".equals(mode) ? 40 : 60;
        JsonArray routes = new JsonArray();
        routes.add(route(from, to, null, kmh));
        // Google chooses alternatives from real roads; this stub adds exactly one detour, and only
        // when the straight line is longer than 1 km.
        if ("true".equals(req.q("alternatives")) && distance(from[0], from[1], to[0], to[1]) > 1000) {
            // a detour through a point beside the middle of the straight line
            double[] mid = {(from[0] + to[0]) / 2 + (to[1] - from[1]) * 0.1, (from[1] + to[1]) / 2 - (to[0] - from[0]) * 0.1};
            routes.add(route(from, to, mid, kmh));
        }
        JsonObject o = status("OK", null);
        o.add("routes", routes);
        return Http.Res.json(o);
    }

    private static JsonObject route(double[] from, double[] to, double[] via, double kmh) {
        List<double[]> points = new ArrayList<>();
        if (via == null) {
            interpolate(points, from, to);
        } else {
            interpolate(points, from, via);
            points.remove(points.size() - 1);
            interpolate(points, via, to);
        }
        double meters = 0;
        for (int i = 1; i < points.size(); i++) {
            meters += distance(points.get(i - 1)[0], points.get(i - 1)[1], points.get(i)[0], points.get(i)[1]);
        }
        int roadMeters = (int) Math.round(meters * 1.2);
        int seconds = (int) Math.round(roadMeters / (kmh / 3.6));
        JsonObject leg = new JsonObject();
        leg.add("distance", valueText(roadMeters, String.format(Locale.ROOT, "%.1f km", roadMeters / 1000.0)));
        // Google writes "1 min" and switches to hours past an hour ("1 hour 5 mins"); this stub
        // always writes whole minutes with "mins", rounding down, so 3900 seconds gives "65 mins"
        // and 59 seconds "0 mins".
        leg.add("duration", valueText(seconds, (seconds / 60) + " mins"));
        leg.add("start_location", latLng(from[0], from[1]));
        leg.add("end_location", latLng(to[0], to[1]));
        JsonArray steps = new JsonArray();
        for (int i = 1; i < points.size(); i++) {
            // Steps here hold only start and end points; Google's steps also carry distance,
            // duration, instructions, travel mode and a polyline.
            JsonObject s = new JsonObject();
            s.add("start_location", latLng(points.get(i - 1)[0], points.get(i - 1)[1]));
            s.add("end_location", latLng(points.get(i)[0], points.get(i)[1]));
            steps.add(s);
        }
        leg.add("steps", steps);
        JsonArray legs = new JsonArray();
        legs.add(leg);
        JsonObject r = new JsonObject();
        // Google's summary names the main roads; this stub only says "direct" or "detour".
        r.addProperty("summary", via == null ? "direct" : "detour");
        r.add("legs", legs);
        JsonObject poly = new JsonObject();
        poly.addProperty("points", encodePolyline(points));
        r.add("overview_polyline", poly);
        return r;
    }

    private static void interpolate(List<double[]> out, double[] a, double[] b) {
        int n = (int) Math.max(2, Math.min(50, distance(a[0], a[1], b[0], b[1]) / 1000));
        for (int i = 0; i <= n; i++) {
            double t = (double) i / n;
            out.add(new double[] {a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t});
        }
    }

    /** "lat,lng", a place id ("place_id:local-3") or text matched against the gazetteer. */
    private static double[] locate(String s) {
        if (s == null || s.isBlank()) {
            return null;
        }
        String[] parts = s.split(",");
        if (parts.length == 2) {
            try {
                return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
            } catch (NumberFormatException e) {
                // not coordinates
            }
        }
        Place p = s.startsWith("place_id:") ? byId(s.substring(9)) : null;
        if (p == null) {
            List<Place> found = match(s, 1);
            p = found.isEmpty() ? null : found.get(0);
        }
        return p == null ? null : new double[] {p.lat, p.lon};
    }

    // ---------------------------------------------------------------------------------------------
    // matching and geometry

    private static Place byId(String id) {
        for (Place p : GAZETTEER) {
            if (p.id().equals(id)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Places whose name, street, postcode, city or country contain every word of the query
     * (case and accents ignored); a word that starts a field counts more, so "zür" ranks places in
     * Zürich before places merely mentioning it.
     */
    static List<Place> match(String query, int limit) {
        String[] words = fold(query == null ? "" : query).split("[\\s,]+");
        List<Object[]> scored = new ArrayList<>();
        for (Place p : GAZETTEER) {
            String[] fields = {fold(p.name), fold(p.street + " " + p.houseNumber), fold(p.postcode), fold(p.city), fold(p.country), fold(p.type)};
            int score = 0;
            boolean all = true;
            for (String w : words) {
                if (w.isEmpty()) {
                    continue;
                }
                int best = 0;
                for (int f = 0; f < fields.length; f++) {
                    int idx = fields[f].indexOf(w);
                    if (idx >= 0) {
                        best = Math.max(best, (idx == 0 || fields[f].charAt(idx - 1) == ' ' ? 3 : 1) + (f == 0 ? 1 : 0));
                    }
                }
                if (best == 0) {
                    all = false;
                    break;
                }
                score += best;
            }
            if (all && score > 0) {
                scored.add(new Object[] {score, p});
            }
        }
        scored.sort(Comparator.comparingInt((Object[] a) -> -(Integer) a[0]));
        List<Place> out = new ArrayList<>();
        for (Object[] s : scored) {
            if (out.size() < limit) {
                out.add((Place) s[1]);
            }
        }
        return out;
    }

    private static String fold(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Google's encoded polyline format (1e5 precision, zig-zag, 5-bit chunks). */
    static String encodePolyline(List<double[]> points) {
        StringBuilder b = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            encodeValue(b, lat - lastLat);
            encodeValue(b, lng - lastLng);
            lastLat = lat;
            lastLng = lng;
        }
        return b.toString();
    }

    private static void encodeValue(StringBuilder b, long v) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            b.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        b.append((char) (v + 63));
    }

    private static JsonObject latLng(double lat, double lng) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", lat);
        o.addProperty("lng", lng);
        return o;
    }

    private static JsonObject geometry(double lat, double lng) {
        JsonObject g = new JsonObject();
        g.add("location", latLng(lat, lng));
        return g;
    }

    private static JsonObject valueText(int value, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("value", value);
        o.addProperty("text", text);
        return o;
    }

    private static Http.Res error400(String message) {
        JsonObject o = new JsonObject();
        JsonObject e = new JsonObject();
        e.addProperty("code", 400);
        e.addProperty("message", message);
        o.add("error", e);
        return Http.Res.json(400, o);
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static int parseInt(String s, int dflt) {
        try {
            return s == null ? dflt : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }
}
