// Local stand-in for the app's servers, for tests and tries on this machine; it is not part of the app.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Local stand-in for the app's servers, for tests and tries on this machine (not app code): the
 * small HTTP layer the stand-in modules share. A request is read whole into a {@link Req}; a module
 * answers with a {@link Res}, or with null when the path is not its own.
 */
final class Http {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private Http() {
    }

    /**
     * One part of the stand-in: answers the requests whose path it knows, null for all others.
     */
    interface Module {
        Res handle(Req req) throws Exception;
    }

    /**
     * A request, read whole. The path has its repeated slashes collapsed and no trailing slash,
     * so "/a//b/" and "/a/b" are the same route.
     */
    static final class Req {
        final String method;
        final String path;
        final String rawQuery;
        final Map<String, List<String>> query;
        final Map<String, List<String>> headers;
        final byte[] body;
        final String scheme;
        final int port;
        private Form form;

        Req(HttpExchange exchange, String scheme) throws IOException {
            this.method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
            String p = exchange.getRequestURI().getRawPath();
            p = p == null ? "/" : p.replaceAll("/{2,}", "/");
            if (p.length() > 1 && p.endsWith("/")) {
                p = p.substring(0, p.length() - 1);
            }
            this.path = decode(p, StandardCharsets.UTF_8);
            this.rawQuery = exchange.getRequestURI().getRawQuery();
            this.query = parseUrlEncoded(rawQuery, StandardCharsets.UTF_8);
            this.headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
                headers.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue());
            }
            try (InputStream in = exchange.getRequestBody()) {
                this.body = in.readAllBytes();
            }
            this.scheme = scheme;
            this.port = exchange.getLocalAddress().getPort();
        }

        String q(String name) {
            List<String> v = query.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        List<String> qAll(String name) {
            List<String> v = query.get(name);
            return v == null ? Collections.<String>emptyList() : v;
        }

        String header(String name) {
            List<String> v = headers.get(name.toLowerCase(Locale.ROOT));
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        /** The bearer token of the Authorization header, or null. */
        String bearer() {
            String a = header("Authorization");
            return a != null && a.regionMatches(true, 0, "Bearer ", 0, 7) ? a.substring(7).trim() : null;
        }

        String text() {
            return new String(body, charsetOf(header("Content-Type")));
        }

        JsonElement json() {
            String t = text().trim();
            return t.isEmpty() ? null : JsonParser.parseString(t);
        }

        /** The body as a form: url-encoded or multipart, as its content type says. */
        Form form() {
            if (form == null) {
                String ct = header("Content-Type");
                if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                    form = Form.multipart(body, param(ct, "boundary"));
                } else {
                    form = Form.urlEncoded(new String(body, charsetOf(ct)));
                }
            }
            return form;
        }

        /** True when the path is base itself or lies below it; base has no trailing slash. */
        boolean under(String base) {
            return path.equals(base) || path.startsWith(base + "/");
        }

        /** The rest of the path below base, without its leading slash ("" for base itself). */
        String rest(String base) {
            return path.length() <= base.length() ? "" : path.substring(base.length() + 1);
        }

        /** This server's own origin as the client addressed it, e.g. "https://localhost:20443". */
        String origin() {
            return scheme + "://localhost:" + port;
        }
    }

    /** One field of a form; url-encoded fields have neither file name nor content type. */
    static final class Part {
        final String name;
        final String filename;
        final String contentType;
        final byte[] data;

        Part(String name, String filename, String contentType, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }

        String text() {
            return new String(data, charsetOf(contentType));
        }
    }

    /** A form's fields in arrival order; a name may occur several times. */
    static final class Form {
        final List<Part> parts = new ArrayList<>();

        String text(String name) {
            for (Part p : parts) {
                if (p.name.equals(name)) {
                    return p.text();
                }
            }
            return null;
        }

        Part part(String name) {
            for (Part p : parts) {
                if (p.name.equals(name)) {
                    return p;
                }
            }
            return null;
        }

        static Form urlEncoded(String s) {
            Form f = new Form();
            for (Map.Entry<String, List<String>> e : parseUrlEncoded(s, StandardCharsets.UTF_8).entrySet()) {
                for (String v : e.getValue()) {
                    f.parts.add(new Part(e.getKey(), null, null, v.getBytes(StandardCharsets.UTF_8)));
                }
            }
            return f;
        }

        /**
         * Splits a multipart body at its boundary. Each part's Content-Disposition gives name and
         * file name, quoted or not ("name=a.json; filename=I7:A3:0" as the app writes them).
         */
        static Form multipart(byte[] body, String boundary) {
            Form f = new Form();
            if (boundary == null) {
                return f;
            }
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start = skipLineEnd(body, start);
                int next = indexOf(body, delimiter, start);
                if (next < 0) {
                    break;
                }
                int end = next;
                if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                    end -= 2;
                } else if (end >= 1 && body[end - 1] == '\n') {
                    end -= 1;
                }
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int sep = 4;
                if (headerEnd < 0 || headerEnd > end) {
                    headerEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
                    sep = 2;
                }
                if (headerEnd >= 0 && headerEnd <= end) {
                    String head = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                    String disposition = null;
                    String type = null;
                    for (String line : head.split("\r?\n")) {
                        int c = line.indexOf(':');
                        if (c < 0) {
                            continue;
                        }
                        String key = line.substring(0, c).trim().toLowerCase(Locale.ROOT);
                        String value = line.substring(c + 1).trim();
                        if (key.equals("content-disposition")) {
                            disposition = value;
                        } else if (key.equals("content-type")) {
                            type = value;
                        }
                    }
                    int dataStart = headerEnd + sep;
                    byte[] data = new byte[Math.max(0, end - dataStart)];
                    System.arraycopy(body, dataStart, data, 0, data.length);
                    String name = param(disposition, "name");
                    if (name != null) {
                        f.parts.add(new Part(name, param(disposition, "filename"), type, data));
                    }
                }
                pos = next;
            }
            return f;
        }
    }

    /** An answer: status, headers, body. */
    static final class Res {
        int status;
        final Map<String, List<String>> headers = new LinkedHashMap<>();
        byte[] body;

        Res(int status, String contentType, byte[] body) {
            this.status = status;
            this.body = body;
            if (contentType != null) {
                header("Content-Type", contentType);
            }
        }

        Res header(String name, String value) {
            headers.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            return this;
        }

        static Res json(int status, JsonElement json) {
            return new Res(status, "application/json; charset=UTF-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }

        static Res json(JsonElement json) {
            return json(200, json);
        }

        static Res bytes(String contentType, byte[] data) {
            return new Res(200, contentType, data);
        }

        static Res text(int status, String text) {
            return new Res(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Res empty(int status) {
            return new Res(status, null, new byte[0]);
        }

        static Res redirect(String location) {
            return empty(302).header("Location", location);
        }

        /** An OAuth style error body ({"error": ..., "error_description": ...}). */
        static Res oauthError(int status, String error, String description) {
            JsonObject o = new JsonObject();
            o.addProperty("error", error);
            if (description != null) {
                o.addProperty("error_description", description);
            }
            return json(status, o);
        }
    }

    static void send(HttpExchange exchange, Res res) throws IOException {
        for (Map.Entry<String, List<String>> e : res.headers.entrySet()) {
            for (String v : e.getValue()) {
                exchange.getResponseHeaders().add(e.getKey(), v);
            }
        }
        byte[] body = res.body == null ? new byte[0] : res.body;
        boolean noBody = res.status == 204 || res.status == 304 || "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
        exchange.sendResponseHeaders(res.status, noBody ? -1 : (body.length == 0 ? -1 : body.length));
        if (!noBody && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    static Map<String, List<String>> parseUrlEncoded(String s, Charset charset) {
        Map<String, List<String>> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return map;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decodeForm(eq < 0 ? pair : pair.substring(0, eq), charset);
            String v = eq < 0 ? "" : decodeForm(pair.substring(eq + 1), charset);
            map.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return map;
    }

    private static String decodeForm(String s, Charset charset) {
        try {
            return URLDecoder.decode(s, charset);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** Percent-decodes a path ('+' stays '+'). */
    static String decode(String s, Charset charset) {
        return decodeForm(s.replace("+", "%2B"), charset);
    }

    /** A parameter of a header value such as "multipart/form-data; boundary=x" or a disposition. */
    static String param(String headerValue, String name) {
        if (headerValue == null) {
            return null;
        }
        for (String piece : splitParams(headerValue)) {
            int eq = piece.indexOf('=');
            if (eq > 0 && piece.substring(0, eq).trim().equalsIgnoreCase(name)) {
                String v = piece.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1).replace("\\\"", "\"");
                }
                return v;
            }
        }
        return null;
    }

    /** Splits at ';' outside double quotes. */
    private static List<String> splitParams(String s) {
        List<String> out = new ArrayList<>();
        StringBuilder b = new StringBuilder();
        boolean quoted = false;
        for (char c : s.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
            }
            if (c == ';' && !quoted) {
                out.add(b.toString());
                b.setLength(0);
            } else {
                b.append(c);
            }
        }
        out.add(b.toString());
        return out;
    }

    static Charset charsetOf(String contentType) {
        String cs = param(contentType, "charset");
        try {
            return cs != null ? Charset.forName(cs) : StandardCharsets.UTF_8;
        } catch (RuntimeException e) {
            return StandardCharsets.UTF_8;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static int skipLineEnd(byte[] data, int i) {
        if (i < data.length && data[i] == '\r') {
            i++;
        }
        if (i < data.length && data[i] == '\n') {
            i++;
        }
        return i;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** A JSON string member, or null when absent or JSON null. */
    static String str(JsonObject o, String name) {
        if (o == null) {
            return null;
        }
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
