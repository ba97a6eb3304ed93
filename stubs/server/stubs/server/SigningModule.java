// Local stand-in for the app's servers, for tests and tries on this machine; it is not part of the app.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Local stand-in for the app's servers, for tests and tries on this machine (not app code): the
 * signing service v1beta3 under "/signing/v1beta3". Each call names its user in the
 * X-Abacus-UserId header and may only use that user's objects.
 * <ul>
 * <li>POST storage/upload_token?md5sum&amp;mime&amp;name: a new storage object; its credentials
 * field is the URL to PUT the file to, its url where it can be read.</li>
 * <li>PUT storage/blobs/{id}?token: the file; Content-MD5 must match the announced and the actual
 * checksum.</li>
 * <li>POST storage/build_pdf {pages, attachments}: a PDF with one page per JPEG (other pages as
 * text) and the attachments embedded; 503 while an object is not uploaded yet.</li>
 * <li>POST signing/timestamp?id: a time-stamped copy of a built PDF.</li>
 * <li>POST storage/persist?id: keeps a document for good; GET storage/files/{id} reads it.</li>
 * </ul>
 */
final class SigningModule implements Http.Module {

    static final String BASE = "/signing/v1beta3";

    private final World world;
    private final Map<String, Blob> blobs = new LinkedHashMap<>();
    private final Map<String, Built> documents = new LinkedHashMap<>();
    private final Map<String, Stored> files = new LinkedHashMap<>();

    private static final class Blob {
        String owner;
        String name;
        String mime;
        String md5;
        String token;
        byte[] data;
    }

    private static final class Built {
        String owner;
        List<String> pages;
        List<String> attachments;
        Date timestamp;
        byte[] pdf;
    }

    private static final class Stored {
        final String mime;
        final byte[] data;

        Stored(String mime, byte[] data) {
            this.mime = mime;
            this.data = data;
        }
    }

    SigningModule(World world) {
        this.world = world;
    }

    @Override
    public Http.Res handle(Http.Req req) throws Exception {
        if (!req.under(BASE)) {
            return null;
        }
        String rest = req.rest(BASE);
        synchronized (world) {
            if (rest.startsWith("storage/files/") && "GET".equals(req.method)) {
                String id = rest.substring("storage/files/".length());
                Stored s = files.get(id);
                if (s == null) {
                    Blob b = blobs.get(id);
                    s = b != null && b.data != null ? new Stored(b.mime, b.data) : null;
                }
                return s == null ? notFound(id) : Http.Res.bytes(s.mime, s.data);
            }
            if (rest.startsWith("storage/blobs/") && "PUT".equals(req.method)) {
                return put(req, rest.substring("storage/blobs/".length()));
            }
            if (!"POST".equals(req.method)) {
                return Http.Res.empty(405);
            }
            String user = req.header("X-Abacus-UserId");
            if (user == null || user.isBlank()) {
                return Http.Res.json(401, AuthModule.problem("X-Abacus-UserId header missing"));
            }
            switch (rest) {
                case "storage/upload_token":
                    return uploadToken(req, user);
                case "storage/build_pdf":
                    return buildPdf(req, user);
                case "signing/timestamp":
                    return timestamp(req, user);
                case "storage/persist":
                    return persist(req, user);
                default:
                    return Http.Res.json(404, AuthModule.problem("no such resource"));
            }
        }
    }

    private Http.Res uploadToken(Http.Req req, String user) {
        if (req.q("md5sum") == null || req.q("mime") == null) {
            return Http.Res.json(400, AuthModule.problem("md5sum and mime are required"));
        }
        Blob b = new Blob();
        b.owner = user;
        b.name = req.q("name");
        b.mime = req.q("mime");
        b.md5 = req.q("md5sum");
        b.token = World.newId();
        String id = World.newId();
        blobs.put(id, b);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("url", req.origin() + BASE + "/storage/files/" + id);
        o.addProperty("credentials", req.origin() + BASE + "/storage/blobs/" + id + "?token=" + b.token);
        return Http.Res.json(o);
    }

    private Http.Res put(Http.Req req, String id) throws Exception {
        Blob b = blobs.get(id);
        if (b == null) {
            return notFound(id);
        }
        if (!b.token.equals(req.q("token"))) {
            return Http.Res.json(403, AuthModule.problem("upload token invalid"));
        }
        String actual = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(req.body));
        String header = req.header("Content-MD5");
        if (!actual.equals(b.md5) || (header != null && !actual.equals(header))) {
            return Http.Res.json(400, AuthModule.problem("checksum mismatch: content has " + actual + ", announced " + b.md5));
        }
        b.data = req.body;
        return Http.Res.empty(200);
    }

    private Http.Res buildPdf(Http.Req req, String user) {
        JsonElement body = req.json();
        if (body == null || !body.isJsonObject()) {
            return Http.Res.json(400, AuthModule.problem("a JSON body with pages and attachments is required"));
        }
        Built d = new Built();
        d.owner = user;
        d.pages = ids(body.getAsJsonObject(), "pages");
        d.attachments = ids(body.getAsJsonObject(), "attachments");
        if (d.pages.isEmpty() && d.attachments.isEmpty()) {
            return Http.Res.json(400, AuthModule.problem("nothing to build"));
        }
        for (String id : concat(d.pages, d.attachments)) {
            Blob b = blobs.get(id);
            if (b == null || !b.owner.equals(user)) {
                return notFound(id);
            }
            if (b.data == null) {
                return Http.Res.json(503, AuthModule.problem("document " + id + " not available yet"));
            }
        }
        d.pdf = render(d);
        String id = World.newId();
        documents.put(id, d);
        return Http.Res.json(reference(id));
    }

    private Http.Res timestamp(Http.Req req, String user) {
        Built source = documents.get(req.q("id"));
        if (source == null || !source.owner.equals(user)) {
            return notFound(req.q("id"));
        }
        Built d = new Built();
        d.owner = user;
        d.pages = source.pages;
        d.attachments = source.attachments;
        d.timestamp = new Date();
        d.pdf = render(d);
        String id = World.newId();
        documents.put(id, d);
        return Http.Res.json(reference(id));
    }

    private Http.Res persist(Http.Req req, String user) {
        Built d = documents.get(req.q("id"));
        if (d == null || !d.owner.equals(user)) {
            return notFound(req.q("id"));
        }
        String id = World.newId();
        files.put(id, new Stored("application/pdf", d.pdf));
        JsonObject o = reference(id);
        o.addProperty("url", req.origin() + BASE + "/storage/files/" + id);
        return Http.Res.json(o);
    }

    private byte[] render(Built d) {
        Pdf pdf = new Pdf("Signed receipt");
        for (String id : d.pages) {
            Blob b = blobs.get(id);
            if (!pdf.jpeg(b.data, b.name)) {
                pdf.newPage().line("Page: " + b.name + " (" + b.mime + ", " + b.data.length + " bytes), embedded");
                pdf.attach(b.name == null ? id : b.name, b.data);
            }
        }
        pdf.newPage().line("Receipt of " + d.owner);
        for (String id : d.attachments) {
            Blob b = blobs.get(id);
            pdf.line("Attachment: " + b.name + " (" + b.mime + ", MD5 " + b.md5 + ")");
            pdf.attach(b.name == null ? id : b.name, b.data);
        }
        if (d.timestamp != null) {
            pdf.line("").line("Timestamp: " + World.rfc3339(d.timestamp));
        }
        return pdf.build();
    }

    private static List<String> ids(JsonObject o, String name) {
        List<String> out = new ArrayList<>();
        if (o.has(name) && o.get(name).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(name)) {
                out.add(e.getAsString());
            }
        }
        return out;
    }

    private static List<String> concat(List<String> a, List<String> b) {
        List<String> out = new ArrayList<>(a);
        out.addAll(b);
        return out;
    }

    private static JsonObject reference(String id) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        return o;
    }

    private static Http.Res notFound(String id) {
        return Http.Res.json(404, AuthModule.problem("no document " + id));
    }

    /** For {@link LocalServers#snapshot()}: what the signing service holds. */
    JsonObject snapshot() {
        JsonObject o = new JsonObject();
        JsonArray b = new JsonArray();
        for (Map.Entry<String, Blob> e : blobs.entrySet()) {
            JsonObject x = new JsonObject();
            x.addProperty("id", e.getKey());
            x.addProperty("owner", e.getValue().owner);
            x.addProperty("name", e.getValue().name);
            x.addProperty("mime", e.getValue().mime);
            x.addProperty("uploaded", e.getValue().data != null);
            b.add(x);
        }
        o.add("storage", b);
        o.addProperty("documents", documents.size());
        JsonArray f = new JsonArray();
        files.keySet().forEach(f::add);
        o.add("persisted", f);
        return o;
    }
}
