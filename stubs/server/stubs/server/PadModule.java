// Local stand-in for the app's servers, for tests and tries on this machine; it is not part of the app.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Local stand-in for the app's servers, for tests and tries on this machine (not app code): the
 * "pad" protocol at {account path}/pad. Every request is a form POST whose "command" field names
 * the command; "init" opens a session (user/password or the HMAC from the token endpoint),
 * "close" ends it. Failures are reported in the X-Server-Error, -Reason and -Message headers;
 * an unknown session answers "session_invalid", so the app signs in again. A request with
 * polling=1 is first answered with an x-job-id header, and the result comes when the app polls
 * with that jobId (as many rounds as configured).
 */
final class PadModule implements Http.Module {

    private final World world;
    private final String path;
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final Map<String, Job> jobs = new LinkedHashMap<>();

    static final class Session {
        final String id;
        final World.User user;
        final Tenant tenant;

        Session(String id, World.User user, Tenant tenant) {
            this.id = id;
            this.user = user;
            this.tenant = tenant;
        }
    }

    private static final class Job {
        final Http.Res result;
        final boolean download;
        int remaining;

        Job(Http.Res result, boolean download, int remaining) {
            this.result = result;
            this.download = download;
            this.remaining = remaining;
        }
    }

    /** A command that cannot be carried out; becomes the error headers of the answer. */
    private static final class PadError extends Exception {
        final String code;

        PadError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    PadModule(World world) {
        this.world = world;
        this.path = world.options.accountPath + "/pad";
    }

    @Override
    public Http.Res handle(Http.Req req) throws Exception {
        if (!req.path.equals(path)) {
            return null;
        }
        if (!"POST".equals(req.method)) {
            return Http.Res.empty(405);
        }
        synchronized (world) {
            Http.Form f = req.form();
            String command = f.text("command");
            if ("init".equals(command)) {
                return init(req, f);
            }
            if ("close".equals(command)) {
                Session s = sessions.remove(f.text("session"));
                return Http.Res.json(ok(s));
            }
            Session s = sessions.get(f.text("session"));
            if (s == null) {
                JsonObject o = new JsonObject();
                o.addProperty("result", "credentials");
                return Http.Res.json(o).header("X-Server-Error", "credentials")
                        .header("X-Server-Error-Reason", "Unknown").header("X-Server-Error-Message", "session_invalid");
            }
            String jobId = f.text("jobId");
            if (jobId != null) {
                Job job = jobs.get(jobId);
                if (job == null) {
                    return failure(s, new PadError("unknown_job", "no running job " + jobId), false);
                }
                if (--job.remaining > 0) {
                    return running(s, jobId, job.download);
                }
                jobs.remove(jobId);
                return job.result;
            }
            boolean download = "direct-fetch-view".equals(command);
            Http.Res res;
            try {
                String mandant = f.text("mandant");
                if (mandant != null && !mandant.equals(Integer.toString(s.tenant.mandant))) {
                    throw new PadError("mandant", "session is for client " + s.tenant.mandant + ", not " + mandant);
                }
                res = command(s, command == null ? "" : command, f);
            } catch (PadError e) {
                return failure(s, e, download);
            }
            if ("1".equals(f.text("polling")) && world.options.jobPollRounds > 0) {
                String id = World.newId();
                jobs.put(id, new Job(res, download, world.options.jobPollRounds));
                return running(s, id, download);
            }
            return res;
        }
    }

    private Http.Res command(Session s, String command, Http.Form f) throws Exception {
        switch (command) {
            case "list-categories":
                return listCategories(s);
            case "messagingresponse":
                return messaging(s, f, payload(f, "response"));
            case "approvalresponse":
                return approvals(s, payload(f, "response"));
            case "processresponse":
                return processes(s, payload(f, "response"));
            case "ess-browse-dossier-list":
                return dossierList(s);
            case "ess-browse-dossier":
                return dossierBrowse(s, payload(f, "options"));
            case "ess-fetch-dossier-document":
                return dossierFetch(s, f.text("sid"), f.text("did"));
            case "create-snapshot":
                return createSnapshot(s, payload(f, "options"));
            case "browse-snapshot":
                return browseSnapshot(s, f.text("snapshot"), payload(f, "options"));
            case "direct-fetch-view":
                return directFetchView(s, f);
            case "upload":
                return upload(s, f);
            default:
                throw new PadError("unknown_command", "unknown command: " + command);
        }
    }

    private static JsonObject payload(Http.Form f, String field) throws PadError {
        String text = f.text(field);
        if (text == null || text.isBlank()) {
            return new JsonObject();
        }
        try {
            JsonElement e = JsonParser.parseString(text);
            if (!e.isJsonObject()) {
                throw new PadError("invalid_request", field + " is not a JSON object");
            }
            return e.getAsJsonObject();
        } catch (RuntimeException e) {
            throw new PadError("invalid_request", field + " is no valid JSON: " + e.getMessage());
        }
    }

    private static JsonObject ok(Session s) {
        JsonObject o = new JsonObject();
        if (s != null) {
            o.addProperty("session", s.id);
        }
        o.addProperty("result", "ok");
        return o;
    }

    private static Http.Res failure(Session s, PadError e, boolean download) {
        JsonObject o = ok(s);
        o.addProperty("result", "error");
        Http.Res res = download ? Http.Res.empty(200) : Http.Res.json(o);
        return res.header("X-Server-Error", e.code).header("X-Server-Error-Reason", "Unknown")
                .header("X-Server-Error-Message", e.getMessage());
    }

    private static Http.Res running(Session s, String jobId, boolean download) {
        Http.Res res = download ? Http.Res.empty(200) : Http.Res.json(ok(s));
        return res.header("x-job-id", jobId);
    }

    // ---------------------------------------------------------------------------------------------
    // init

    private Http.Res init(Http.Req req, Http.Form f) {
        Tenant t = world.tenantsByAmid.get(f.text("verificationCode"));
        if (t == null || !Integer.toString(t.mandant).equals(f.text("verificationMandant"))) {
            return initFailure("InvalidAmId", "unknown verification code or mandant");
        }
        World.User user;
        String hmac = f.text("hmac");
        if (hmac != null) {
            World.Grant g = world.padTokens.get(hmac);
            if (g == null || !g.hasScope("abacus.client." + t.mandant)) {
                return initFailure("InvalidCredentials", "unknown pad credential or client not granted");
            }
            if (req.bearer() != null) {
                World.Grant bearer = world.access(req.bearer());
                if (bearer == null || bearer.user != g.user) {
                    return initFailure("InvalidCredentials", "bearer token invalid or of another user");
                }
            }
            user = g.user;
        } else {
            user = world.users.get(f.text("id"));
            if (user == null || !user.password.equals(f.text("key"))) {
                return initFailure("InvalidCredentials", "wrong user name or password");
            }
        }
        Session s = new Session(World.newId(), user, t);
        sessions.put(s.id, s);
        JsonObject o = new JsonObject();
        o.addProperty("session", s.id);
        o.addProperty("result", "granted");
        o.addProperty("userid", user.uuid);
        JsonObject features = new JsonObject();
        String[][] flags = {{"Version", "2024.00"}, {"check.supports.abaclick", "true"}, {"check.supports.linked-attachments", "true"},
            {"check.supports.messaging.mandant", "true"}, {"handler.messaging.supports.processengine", "true"},
            {"handler.messaging.supports.supress_main_attachment", "true"}, {"handler.messaging.supports.receive-attachment-json", "true"},
            {"handler.messaging.supports.touchunread", "true"}, {"handler.ess.supported", "true"}, {"handler.ess.enabled_for_user", "true"},
            {"handler.ess.approval.absences", "true"}, {"handler.ess.tile", "true"}, {"handler.upload.supports.sqlite", "true"},
            {"handler.upload.supports.sendtodossier", "true"}, {"handler.snapshots.supports.sqllite", "true"},
            {"proj.support.geozone", "true"}, {"proj.support.trip", "true"}, {"proj.support.trip_tariff", "true"},
            {"proj.support.absences.types", "true"}, {"view.creditcards", "true"}, {"system.max.attachment.size", "10485760"},
            {"user.link.lpe_nr", Integer.toString(user.employeeNr)}};
        for (String[] flag : flags) {
            features.addProperty(flag[0], flag[1]);
        }
        o.add("features", features);
        JsonObject selfService = new JsonObject();
        for (String id : new String[] {"dossier.employee.browse", "upload.receipts.business", "upload.activities", "upload.inOut",
            "employeeData.browse", "employeeData.modify", "inbox.messages.reply", "inbox.messages.create", "inbox.tasks.reply",
            "inbox.tasks.create", "inbox.processes.continue", "inbox.processes.start", "absences.browse", "absences.modify"}) {
            selfService.addProperty(id, "true");
        }
        o.add("selfService", selfService);
        return Http.Res.json(o);
    }

    private static Http.Res initFailure(String reason, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result", "credentials");
        return Http.Res.json(o).header("X-Server-Error", "credentials").header("X-Server-Error-Reason", reason)
                .header("X-Server-Error-Message", message);
    }

    // ---------------------------------------------------------------------------------------------
    // configuration

    private Http.Res listCategories(Session s) {
        JsonObject props = new JsonObject();
        props.addProperty("view.geozonen", true);
        props.addProperty("proj.unit.hour", "h");
        props.addProperty("configuration.grobplan.active", true);
        props.addProperty("handler.ess.active", true);
        props.add("me", s.user.toAddressItem());
        JsonArray addresses = new JsonArray();
        for (World.Person p : s.tenant.persons.values()) {
            addresses.add(p.toAddressItem());
        }
        props.add("recipientAddresses", addresses);
        JsonObject o = ok(s);
        o.add("configurationProperties", props);
        return Http.Res.json(o);
    }

    // ---------------------------------------------------------------------------------------------
    // messaging

    private Http.Res messaging(Session s, Http.Form f, JsonObject rd) throws PadError {
        Tenant t = s.tenant;
        String sub = Http.str(rd, "command");
        switch (sub == null ? "" : sub) {
            case "receive-message-list": {
                String type = Http.str(rd, "messageType");
                List<Tenant.Msg> box = new ArrayList<>(t.mailbox(s.user.guid));
                box.sort(Comparator.comparing((Tenant.Msg m) -> World.parsePadTime(Http.str(m.item, "received")),
                        Comparator.nullsLast(Comparator.reverseOrder())));
                JsonArray items = new JsonArray();
                for (Tenant.Msg m : box) {
                    if (type == null || type.equals(m.type)) {
                        items.add(m.toItem());
                    }
                }
                JsonObject o = ok(s);
                o.add("items", items);
                return Http.Res.json(o);
            }
            case "receive-attachment":
            case "receive-attachment-json": {
                Tenant.Msg m = message(s, Http.str(rd, "id"));
                int index = rd.has("attachmentIndex") ? rd.get("attachmentIndex").getAsInt() : -1;
                if (index < 0 || index >= m.attachments.size()) {
                    throw new PadError("unknown_attachment", "message " + m.id + " has no attachment " + index);
                }
                Tenant.Att a = m.attachments.get(index);
                if ("receive-attachment-json".equals(sub) && a.type != Tenant.ATT_MESSAGE && a.type != Tenant.ATT_TASK
                        && a.type != Tenant.ATT_DOCUMENTS_LINK && a.type != Tenant.ATT_APPROVAL) {
                    JsonObject wrapped = new JsonObject();
                    wrapped.addProperty("objectType", Tenant.objectType(a.type));
                    JsonArray props = new JsonArray();
                    JsonObject name = new JsonObject();
                    name.addProperty("ID", "FileName");
                    name.addProperty("Type", "String");
                    name.addProperty("Value", a.name);
                    props.add(name);
                    wrapped.add("Properties", props);
                    wrapped.addProperty("Base64", java.util.Base64.getEncoder().encodeToString(a.data));
                    return Http.Res.json(wrapped).header("x-documentname", a.name);
                }
                return Http.Res.bytes(Tenant.contentType(a.type), a.data).header("x-documentname", a.name);
            }
            case "receive-archive-document": {
                Tenant.Doc d = t.archive.get(Http.str(rd, "did"));
                if (d == null) {
                    throw new PadError("unknown_document", "no archive document " + Http.str(rd, "did"));
                }
                return Http.Res.bytes("application/pdf", d.data).header("x-documentname", d.name);
            }
            case "new_message":
            case "reply":
            case "forward":
            case "new_task":
                return send(s, f, rd, sub);
            case "complete":
            case "reject":
            case "accept":
                return answerTask(s, f, rd, sub);
            case "touch_unread": {
                Tenant.Msg m = message(s, Http.str(rd, "guid"));
                int state = m.item.get("state").getAsInt();
                int read = "Task".equals(m.type) ? (state == 0 ? 2 : state == 1 ? 3 : state) : (state == 0 ? 1 : state);
                m.item.addProperty("state", read);
                return Http.Res.json(ok(s));
            }
            case "delete": {
                Tenant.Msg m = message(s, Http.str(rd, "guid"));
                t.mailbox(s.user.guid).remove(m);
                return Http.Res.json(ok(s));
            }
            case "request_visum":
            case "reply-to-approval-item":
                return decide(s, rd);
            default:
                throw new PadError("unknown_command", "unknown messaging command: " + sub);
        }
    }

    /**
     * An answer to a message offering operations (visum request, approval request): the decision
     * is kept, the message counts as replied, and an approval item gets the approver's decision.
     */
    private Http.Res decide(Session s, JsonObject rd) throws PadError {
        Tenant.Msg m = message(s, Http.str(rd, "reference"));
        JsonObject decision = rd.deepCopy();
        decision.addProperty("by", s.user.guid);
        for (Tenant.Att a : m.attachments) {
            if (a.type == Tenant.ATT_APPROVAL) {
                JsonObject att = JsonParser.parseString(new String(a.data, StandardCharsets.UTF_8)).getAsJsonObject();
                decision.addProperty("approvalId", Http.str(att, "approvalId"));
                decideApproval(s.tenant, Http.str(att, "approvalId"), s.user, Http.str(rd, "action_operation"), Http.str(rd, "text"));
            }
        }
        s.tenant.decisions.add(decision);
        m.item.addProperty("state", 2);
        return Http.Res.json(ok(s));
    }

    private Tenant.Msg message(Session s, String id) throws PadError {
        for (Tenant.Msg m : s.tenant.mailbox(s.user.guid)) {
            if (m.id.equals(id)) {
                return m;
            }
        }
        throw new PadError("unknown_message", "no message " + id + " in the mailbox");
    }

    private List<World.Person> recipients(Tenant t, JsonObject rd) throws PadError {
        List<World.Person> out = new ArrayList<>();
        if (rd.has("recipients") && rd.get("recipients").isJsonArray()) {
            for (JsonElement e : rd.getAsJsonArray("recipients")) {
                World.Person p = t.persons.get(e.getAsString());
                if (p == null) {
                    throw new PadError("unknown_recipient", "no address " + e.getAsString());
                }
                out.add(p);
            }
        }
        return out;
    }

    /** The files announced in attachmentDescriptors, each taken from the part named like it. */
    private List<Tenant.Att> files(Http.Form f, JsonObject rd) throws PadError {
        List<Tenant.Att> out = new ArrayList<>();
        if (rd.has("attachmentDescriptors") && rd.get("attachmentDescriptors").isJsonArray()) {
            for (JsonElement e : rd.getAsJsonArray("attachmentDescriptors")) {
                String name = Http.str(e.getAsJsonObject(), "localName");
                Http.Part part = name != null ? f.part(name) : null;
                if (part == null) {
                    throw new PadError("missing_attachment", "attachment " + name + " was announced but not sent");
                }
                out.add(new Tenant.Att(name, Tenant.typeForName(name), part.data));
            }
        }
        return out;
    }

    private Http.Res send(Session s, Http.Form f, JsonObject rd, String sub) throws PadError {
        Tenant t = s.tenant;
        List<World.Person> to = recipients(t, rd);
        if (to.isEmpty()) {
            throw new PadError("no_recipient", "a message needs at least one recipient");
        }
        boolean task = "new_task".equals(sub);
        List<Tenant.Att> atts = new ArrayList<>();
        if ("reply".equals(sub) || "forward".equals(sub)) {
            Tenant.Msg original = message(s, Http.str(rd, "reference"));
            original.item.addProperty("state", "reply".equals(sub) ? 2 : 3);
            if ("forward".equals(sub)) {
                atts.add(new Tenant.Att(Http.str(original.item, "subject"), "Task".equals(original.type) ? Tenant.ATT_TASK : Tenant.ATT_MESSAGE,
                        Http.GSON.toJson(Tenant.messageDocument(original)).getBytes(StandardCharsets.UTF_8)));
            }
        }
        atts.addAll(files(f, rd));
        String id = Http.str(rd, "guid") != null ? Http.str(rd, "guid") : World.newId();
        int flags = task ? (rd.has("has_to_accept") && rd.get("has_to_accept").getAsBoolean() ? Tenant.FLAGS_TASK : Tenant.FLAGS_TASK & ~32)
                : Tenant.FLAGS_MESSAGE;
        if (rd.has("receiptWhenOpened") && rd.get("receiptWhenOpened").getAsBoolean()) {
            flags |= 128;
        }
        JsonObject item = t.newItem(id, s.user, to, Http.str(rd, "subject"), Http.str(rd, "text"), flags);
        if (task) {
            item.addProperty("startDate", Http.str(rd, "start_date"));
            item.addProperty("dueDate", Http.str(rd, "due_date"));
        }
        for (World.Person p : to) {
            deliver(t, p.guid, id, task ? "Task" : "Message", item, atts);
        }
        if (rd.has("copyToSentItems") && rd.get("copyToSentItems").getAsBoolean()) {
            deliver(t, "sent:" + s.user.guid, id, task ? "Task" : "Message", item, atts);
        }
        return Http.Res.json(ok(s));
    }

    private static void deliver(Tenant t, String box, String id, String type, JsonObject item, List<Tenant.Att> atts) {
        Tenant.Msg m = new Tenant.Msg(id, type, item.deepCopy());
        m.attachments.addAll(atts);
        t.mailbox(box).removeIf(x -> x.id.equals(id));
        t.mailbox(box).add(m);
    }

    private Http.Res answerTask(Session s, Http.Form f, JsonObject rd, String sub) throws PadError {
        Tenant t = s.tenant;
        Tenant.Msg task = message(s, Http.str(rd, "reference"));
        if (!"Task".equals(task.type)) {
            throw new PadError("not_a_task", task.id + " is no task");
        }
        int flags = task.item.get("flags").getAsInt();
        int needed = "complete".equals(sub) ? 8 : "reject".equals(sub) ? 16 : 32;
        if ((flags & needed) == 0) {
            throw new PadError("not_allowed", sub + " is not allowed for task " + task.id);
        }
        if ("accept".equals(sub)) {
            task.item.addProperty("state", 3);
            task.item.addProperty("flags", flags & ~32);
        } else {
            task.item.addProperty("state", "complete".equals(sub) ? 5 : 4);
            task.item.addProperty("flags", flags & ~(8 | 16 | 32));
            task.item.addProperty("completeDate", Http.str(rd, "date") != null ? Http.str(rd, "date") : World.padTime(new Date()));
        }
        List<World.Person> to = recipients(t, rd);
        if (to.isEmpty()) {
            World.Person sender = t.persons.get(Http.str(task.item.getAsJsonObject("from"), "guid"));
            if (sender != null) {
                to.add(sender);
            }
        }
        String label = "complete".equals(sub) ? "Completed" : "reject".equals(sub) ? "Rejected" : "Accepted";
        JsonObject item = t.newItem(World.newId(), s.user, to, label + ": " + Http.str(task.item, "subject"),
                Http.str(rd, "text"), Tenant.FLAGS_MESSAGE);
        List<Tenant.Att> atts = files(f, rd);
        for (World.Person p : to) {
            deliver(t, p.guid, Http.str(item, "id"), "Message", item, atts);
        }
        return Http.Res.json(ok(s));
    }

    // ---------------------------------------------------------------------------------------------
    // absences (approval items)

    private Http.Res approvals(Session s, JsonObject rd) throws PadError {
        Tenant t = s.tenant;
        Map<String, JsonObject> mine = t.approvals.computeIfAbsent(s.user.guid, g -> new LinkedHashMap<>());
        String sub = Http.str(rd, "command");
        switch (sub == null ? "" : sub) {
            case "list-approval-items": {
                JsonObject o = ok(s);
                o.add("items", World.array(mine.values()));
                return Http.Res.json(o);
            }
            case "create-approval-item": {
                String id = Http.str(rd, "approvalId");
                if (id == null || id.isBlank()) {
                    throw new PadError("invalid_request", "approvalId is required");
                }
                JsonObject item = rd.deepCopy();
                item.remove("command");
                item.remove("approvers");
                item.addProperty("approvalState", "none");
                item.addProperty("canRevoke", true);
                JsonArray approvers = new JsonArray();
                List<World.Person> people = new ArrayList<>();
                if (rd.has("approvers") && rd.get("approvers").isJsonArray()) {
                    for (JsonElement e : rd.getAsJsonArray("approvers")) {
                        World.Person p = t.persons.get(e.getAsString());
                        if (p == null) {
                            throw new PadError("unknown_recipient", "no approver " + e.getAsString());
                        }
                        people.add(p);
                        JsonObject a = new JsonObject();
                        a.addProperty("id", p.guid);
                        a.addProperty("name", p.fullName);
                        a.addProperty("decision", "none");
                        approvers.add(a);
                    }
                }
                item.add("approvers", approvers);
                mine.put(id, item);
                // every approver receives the request as a message with an approval attachment
                JsonObject attachment = rd.deepCopy();
                attachment.remove("command");
                attachment.remove("approvers");
                JsonArray ops = new JsonArray();
                for (String[] op : new String[][] {{"approve", "Accept", "Approve"}, {"deny", "Reject", "Deny"}}) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", op[0]);
                    o.addProperty("type", op[1]);
                    o.addProperty("displayButton", op[2]);
                    o.addProperty("recipientType", "None");
                    ops.add(o);
                }
                attachment.add("actionOperations", ops);
                JsonObject msg = t.newItem(World.newId(), s.user, people, "Absence request: " + Http.str(rd, "approvalType"),
                        Http.str(rd, "text"), Tenant.FLAGS_MESSAGE);
                List<Tenant.Att> atts = List.of(new Tenant.Att("Absence", Tenant.ATT_APPROVAL,
                        Http.GSON.toJson(attachment).getBytes(StandardCharsets.UTF_8)));
                for (World.Person p : people) {
                    deliver(t, p.guid, Http.str(msg, "id"), "Message", msg, atts);
                }
                return Http.Res.json(ok(s));
            }
            case "reply-to-approval-item":
                return decide(s, rd);
            case "revoke-approval-item": {
                JsonObject item = mine.get(Http.str(rd, "approvalId"));
                if (item == null) {
                    throw new PadError("unknown_approval", "no approval item " + Http.str(rd, "approvalId"));
                }
                if (!item.get("canRevoke").getAsBoolean()) {
                    throw new PadError("not_allowed", "approval item can no longer be revoked");
                }
                mine.remove(Http.str(rd, "approvalId"));
                return Http.Res.json(ok(s));
            }
            default:
                throw new PadError("unknown_command", "unknown approval command: " + sub);
        }
    }

    /** Records an approver's decision on an approval item, and the item's state once all decided. */
    private static void decideApproval(Tenant t, String approvalId, World.Person approver, String operation, String text) {
        for (Map<String, JsonObject> items : t.approvals.values()) {
            JsonObject item = items.get(approvalId);
            if (item == null) {
                continue;
            }
            String decision = "approve".equals(operation) ? "approved" : "deny".equals(operation) ? "denied" : operation;
            boolean allApproved = true;
            for (JsonElement e : item.getAsJsonArray("approvers")) {
                JsonObject a = e.getAsJsonObject();
                if (approver.guid.equals(Http.str(a, "id"))) {
                    a.addProperty("decision", decision);
                    a.addProperty("decisionText", text);
                    a.addProperty("decisionDate", World.padTime(new Date()));
                }
                allApproved &= "approved".equals(Http.str(a, "decision"));
            }
            item.addProperty("approvalState", "denied".equals(decision) ? "denied" : allApproved ? "approved" : "none");
            item.addProperty("canRevoke", false);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // processes

    private Http.Res processes(Session s, JsonObject rd) throws Exception {
        Tenant t = s.tenant;
        String sub = Http.str(rd, "command");
        switch (sub == null ? "" : sub) {
            case "download-startable-processes": {
                List<String> contexts = new ArrayList<>();
                if (rd.has("context") && rd.get("context").isJsonArray()) {
                    rd.getAsJsonArray("context").forEach(e -> contexts.add(e.getAsString()));
                }
                JsonArray items = new JsonArray();
                for (JsonObject d : t.processDefinitions) {
                    if (contexts.isEmpty() || contexts.contains(Http.str(d, "context"))) {
                        items.add(d.deepCopy());
                    }
                }
                JsonObject o = ok(s);
                o.add("items", items);
                return Http.Res.json(o);
            }
            case "list-owned-processes": {
                JsonArray items = new JsonArray();
                for (Tenant.Instance i : t.instances.values()) {
                    if (i.owner.equals(s.user.guid) && i.item.get("visible").getAsBoolean()) {
                        items.add(i.item.deepCopy());
                    }
                }
                JsonObject o = ok(s);
                o.add("items", items);
                return Http.Res.json(o);
            }
            case "start-process":
                return startProcess(s, rd);
            case "continue-process": {
                Tenant.Instance i = instance(s, Http.str(rd, "id"));
                if (!i.item.get("can_continue").getAsBoolean()) {
                    throw new PadError("not_waiting", "process " + Http.str(rd, "id") + " is not waiting");
                }
                String action = Http.str(rd, "action");
                JsonObject chosen = null;
                for (JsonElement e : i.item.getAsJsonArray("continue_actions")) {
                    if (e.getAsJsonObject().get("id").getAsString().equals(action)) {
                        chosen = e.getAsJsonObject();
                    }
                }
                if (chosen == null) {
                    throw new PadError("unknown_action", "process step offers no action " + action);
                }
                boolean cancel = chosen.get("isCancel").getAsBoolean();
                // every answer is kept; a definition with steps goes on with its next step
                JsonObject answer = new JsonObject();
                answer.addProperty("step", Http.str(i.item, "next_step"));
                answer.addProperty("action", action);
                answer.add("form_data", rd.get("form_data"));
                if (!i.item.has("answers")) {
                    i.item.add("answers", new JsonArray());
                }
                i.item.getAsJsonArray("answers").add(answer);
                JsonArray steps = i.definition.getAsJsonArray("steps");
                int next = i.item.get("execution_counter").getAsInt();
                if (!cancel && steps != null && next < steps.size()) {
                    enterStep(i.item, steps.get(next).getAsJsonObject());
                    i.item.addProperty("execution_counter", next + 1);
                    i.item.addProperty("read", false);
                    return Http.Res.json(merge(ok(s), i.item));
                }
                i.item.addProperty("status", "Finished");
                i.item.addProperty("status_displayname", cancel ? "Cancelled" : "Finished");
                i.item.addProperty("can_continue", false);
                i.item.add("next_step", null);
                i.item.add("next_step_displayname", null);
                i.item.addProperty("execution_counter", i.item.get("execution_counter").getAsInt() + 1);
                i.item.addProperty("read", false);
                if (rd.has("form_data")) {
                    i.item.add("form_data", rd.get("form_data"));
                }
                return Http.Res.json(merge(ok(s), i.item));
            }
            case "download-process-resource": {
                Tenant.Instance i = instance(s, Http.str(rd, "id"));
                if (!String.valueOf(Http.str(rd, "continue-id")).equals(Http.str(i.item, "continue_id"))) {
                    throw new PadError("unknown_resource", "the process has no resource " + Http.str(rd, "continue-resource-id"));
                }
                return Http.Res.bytes("application/zip", pdz(i));
            }
            case "mark-as-read": {
                instance(s, Http.str(rd, "id")).item.addProperty("read", true);
                return Http.Res.json(ok(s));
            }
            case "get-process-status":
                return Http.Res.json(merge(ok(s), instance(s, Http.str(rd, "id")).item));
            case "start-device-process":
                return deviceProcess(s, rd);
            default:
                throw new PadError("unknown_command", "unknown process command: " + sub);
        }
    }

    private static JsonObject merge(JsonObject base, JsonObject item) {
        JsonObject o = item.deepCopy();
        for (Map.Entry<String, JsonElement> e : base.entrySet()) {
            o.add(e.getKey(), e.getValue());
        }
        return o;
    }

    private Tenant.Instance instance(Session s, String id) throws PadError {
        Tenant.Instance i = s.tenant.instances.get(id);
        if (i == null || !i.owner.equals(s.user.guid)) {
            throw new PadError("unknown_process", "no process instance " + id);
        }
        return i;
    }

    private JsonObject definition(Tenant t, String id) throws PadError {
        for (JsonObject d : t.processDefinitions) {
            if (Http.str(d, "id").equals(id)) {
                return d;
            }
        }
        throw new PadError("unknown_process", "no process definition " + id);
    }

    private Http.Res startProcess(Session s, JsonObject rd) throws PadError {
        Tenant t = s.tenant;
        JsonObject def = definition(t, Http.str(rd, "id"));
        Map<String, String> vars = new LinkedHashMap<>();
        if (rd.has("variables") && rd.get("variables").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : rd.getAsJsonObject("variables").entrySet()) {
                vars.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
            }
        }
        String missing = null;
        for (JsonElement v : def.getAsJsonArray("variables")) {
            JsonObject var = v.getAsJsonObject();
            if (var.get("required").getAsBoolean() && vars.get(Http.str(var, "name")) == null) {
                missing = Http.str(var, "name");
            }
        }
        JsonObject item = instanceItem(t, s.user, def);
        if (missing != null) {
            item.addProperty("status", "FinishedWithError");
            item.addProperty("status_displayname", "Failed");
            item.addProperty("last_error", "required variable missing: " + missing);
            item.addProperty("can_continue", false);
            item.add("continue_actions", new JsonArray());
        } else if (def.has("steps")) {
            enterStep(item, def.getAsJsonArray("steps").get(0).getAsJsonObject());
        } else {
            JsonObject step = new JsonObject();
            step.addProperty("step", "ShowMessage");
            step.addProperty("title", "Confirm");
            enterStep(item, step);
            item.addProperty("status_displayname", "Waiting for confirmation");
            item.addProperty("next_step_progress_text", "1/2");
        }
        t.instances.put(Http.str(item, "id"), new Tenant.Instance(s.user.guid, item, def, vars));
        return Http.Res.json(merge(ok(s), item));
    }

    /** A new instance of the definition, started by the user now (status and step still to set). */
    static JsonObject instanceItem(Tenant t, World.User user, JsonObject def) {
        JsonObject item = new JsonObject();
        item.addProperty("id", World.newId());
        item.addProperty("mandant", t.mandant);
        item.addProperty("current_mandant", t.mandant);
        item.addProperty("process", Http.str(def, "id"));
        item.addProperty("read", false);
        item.addProperty("visible", true);
        item.addProperty("can_accept", false);
        item.addProperty("subject", Http.str(def, "name"));
        item.addProperty("received", World.padTime(new Date()));
        item.addProperty("owner", user.guid);
        item.addProperty("starter", user.fullName);
        item.addProperty("startdate", World.padTime(new Date()));
        item.addProperty("execution_counter", 1);
        return item;
    }

    /**
     * The instance waits at the step: a new continue id and resource, the step's kind and title, and
     * its actions ({id, caption, isCancel, isValidationEnabled}; OK and Cancel when it names none).
     */
    static void enterStep(JsonObject item, JsonObject step) {
        item.addProperty("status", "Waiting");
        item.addProperty("status_displayname", "Waiting");
        item.addProperty("continue_id", World.newId());
        item.addProperty("continue_resource_id", World.newId());
        item.addProperty("continue_resource_type", "pdz");
        item.addProperty("can_continue", true);
        item.addProperty("next_step", Http.str(step, "step"));
        item.addProperty("next_step_displayname", Http.str(step, "title"));
        item.addProperty("next_step_progress_text", Http.str(step, "progress"));
        JsonArray actions = new JsonArray();
        JsonArray given = step.has("actions") ? step.getAsJsonArray("actions") : Http.GSON.toJsonTree(
                new String[][] {{"ok", "OK", "false", "false"}, {"cancel", "Cancel", "true", "false"}}).getAsJsonArray();
        for (JsonElement e : given) {
            JsonArray a = e.getAsJsonArray();
            JsonObject o = new JsonObject();
            o.addProperty("id", a.get(0).getAsString());
            o.addProperty("caption", a.get(1).getAsString());
            o.addProperty("isCancel", Boolean.parseBoolean(a.get(2).getAsString()));
            o.addProperty("isValidationEnabled", Boolean.parseBoolean(a.get(3).getAsString()));
            actions.add(o);
        }
        item.add("continue_actions", actions);
    }

    /** The resource of a process step: a zip with a "Content" entry naming the mobile UI entry. */
    private static byte[] pdz(Tenant.Instance i) throws IOException {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> v : i.variables.entrySet()) {
            text.append(v.getKey()).append(": ").append(v.getValue()).append('\n');
        }
        JsonObject content = new JsonObject();
        content.addProperty("count", 1);
        content.addProperty("base", "mobile.json");
        content.addProperty("mobile", "mobile.json");
        JsonObject ui = new JsonObject();
        ui.addProperty("Type", i.item.get("can_continue").getAsBoolean() ? "Question" : "Info");
        ui.addProperty("Title", Http.str(i.item, "subject"));
        ui.addProperty("Message", (i.item.get("can_continue").getAsBoolean() ? "Please confirm.\n" : "Done.\n") + text);
        ui.addProperty("Code", 0);
        // a step of the definition brings its own mobile UI entry (and a report PDF)
        JsonArray steps = i.definition.getAsJsonArray("steps");
        JsonObject step = steps != null && i.item.get("can_continue").getAsBoolean()
                ? steps.get(i.item.get("execution_counter").getAsInt() - 1).getAsJsonObject() : null;
        if (step != null) {
            ui = step.getAsJsonObject("ui");
            if (step.has("pdf")) {
                content.addProperty("pdf", "report.pdf");
                content.addProperty("pdfType", "pdf");
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("Content"));
            zip.write(Http.GSON.toJson(content).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("mobile.json"));
            zip.write(Http.GSON.toJson(ui).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            if (step != null && step.has("pdf")) {
                zip.putNextEntry(new ZipEntry("report.pdf"));
                zip.write(new Pdf(Http.str(step, "title")).line(Http.str(step, "pdf")).build());
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    /**
     * ESS device processes: LOAD answers the record kept for the user (seeded from the definition),
     * REPORT a PDF of it, any other offered operation stores the record sent. The overview's address
     * child is the address record the change-of-address process keeps for the user.
     */
    private Http.Res deviceProcess(Session s, JsonObject rd) throws PadError {
        Tenant t = s.tenant;
        JsonObject def = definition(t, Http.str(rd, "id"));
        JsonObject input = rd.has("input") && rd.get("input").isJsonObject() ? rd.getAsJsonObject("input") : new JsonObject();
        String operation = Http.str(input, "operation");
        JsonObject result = ok(s);
        result.addProperty("id", World.newId());
        boolean offered = false;
        for (JsonElement e : def.getAsJsonArray("operations")) {
            offered |= e.getAsString().equals(operation);
        }
        if (Http.str(def, "systemProcess") == null || !offered) {
            result.addProperty("status", "FinishedWithError");
            result.addProperty("last_error", "operation " + operation + " is not offered by " + Http.str(def, "id"));
            return Http.Res.json(result);
        }
        String key = s.user.guid + "|" + Http.str(def, "id");
        JsonObject record = t.deviceRecords.get(key);
        if (record == null) {
            record = def.getAsJsonObject("datarecord").deepCopy();
            for (JsonElement e : record.getAsJsonObject("Values").getAsJsonArray("Fields")) {
                JsonObject field = e.getAsJsonObject();
                if ("Name".equals(Http.str(field, "ID"))) {
                    field.addProperty("Value", s.user.fullName);
                } else if ("EmployeeNr".equals(Http.str(field, "ID"))) {
                    field.addProperty("Value", Integer.toString(s.user.employeeNr));
                }
            }
            t.deviceRecords.put(key, record);
        }
        JsonObject address = t.deviceRecords.get(s.user.guid + "|PD-" + t.mandant + "-ADDR");
        if ("ESS_Overview".equals(Http.str(def, "systemProcess")) && address != null) {
            record.getAsJsonObject("Values").getAsJsonArray("ChildValues").set(0, address.get("Values").deepCopy());
        }
        if ("REPORT".equals(operation)) {
            Pdf pdf = new Pdf(Http.str(def, "name")).line(Http.str(def, "name") + " - " + s.user.fullName).line("");
            for (JsonElement e : record.getAsJsonObject("Values").getAsJsonArray("Fields")) {
                pdf.line(Http.str(e.getAsJsonObject(), "ID") + ": " + Http.str(e.getAsJsonObject(), "Value"));
            }
            return Http.Res.bytes("application/pdf", pdf.build());
        }
        if (!"LOAD".equals(operation)) {
            if (!input.has("datarecord") || !input.get("datarecord").isJsonObject()) {
                result.addProperty("status", "FinishedWithError");
                result.addProperty("last_error", "operation " + operation + " needs a datarecord");
                return Http.Res.json(result);
            }
            record = input.getAsJsonObject("datarecord").deepCopy();
            t.deviceRecords.put(key, record);
        }
        result.addProperty("status", "Finished");
        JsonObject output = new JsonObject();
        output.add("datarecord", record.deepCopy());
        result.add("output", output);
        return Http.Res.json(result);
    }

    // ---------------------------------------------------------------------------------------------
    // dossiers

    private Http.Res dossierList(Session s) {
        JsonArray items = new JsonArray();
        for (Tenant.Dossier d : s.tenant.dossiers.values()) {
            items.add(d.item.deepCopy());
        }
        JsonObject o = ok(s);
        o.add("items", items);
        return Http.Res.json(o);
    }

    private Http.Res dossierBrowse(Session s, JsonObject options) throws PadError {
        JsonArray docs = new JsonArray();
        if (options.has("storageIds") && options.get("storageIds").isJsonArray()) {
            for (JsonElement e : options.getAsJsonArray("storageIds")) {
                Tenant.Dossier d = s.tenant.dossiers.get(e.getAsString());
                if (d == null) {
                    throw new PadError("unknown_dossier", "no dossier " + e.getAsString());
                }
                d.documents.values().forEach(x -> docs.add(x.deepCopy()));
            }
        }
        JsonObject o = ok(s);
        o.add("documents", docs);
        return Http.Res.json(o);
    }

    private Http.Res dossierFetch(Session s, String sid, String did) throws PadError {
        Tenant.Dossier d = sid != null ? s.tenant.dossiers.get(sid) : null;
        byte[] data = d != null && did != null ? d.contents.get(did) : null;
        if (data == null) {
            throw new PadError("unknown_document", "no document " + did + " in dossier " + sid);
        }
        return Http.Res.bytes("application/pdf", data).header("x-documentname", Http.str(d.documents.get(did), "name"));
    }

    // ---------------------------------------------------------------------------------------------
    // snapshots

    private Http.Res createSnapshot(Session s, JsonObject options) throws PadError {
        String name = Http.str(options, "Snapshot");
        List<JsonObject> rows = new ArrayList<>();
        JsonArray fields = new JsonArray();
        if ("Countries".equalsIgnoreCase(name)) {
            fields.add(field("Code", "Code", 0, 3));
            fields.add(field("Name", "Name", 1, 60));
            for (Object[] r : s.tenant.views.get("laender").rows) {
                JsonObject o = new JsonObject();
                o.addProperty("Code", (String) r[0]);
                o.addProperty("Name", (String) r[1]);
                rows.add(o);
            }
        } else if ("Addresses".equalsIgnoreCase(name)) {
            fields.add(field("Guid", "Guid", 0, 36));
            fields.add(field("Name", "Name", 1, 30));
            fields.add(field("FullName", "Full name", 2, 60));
            fields.add(field("AddressNumber", "Number", 3, 10));
            for (World.Person p : s.tenant.persons.values()) {
                JsonObject o = new JsonObject();
                o.addProperty("Guid", p.guid);
                o.addProperty("Name", p.name);
                o.addProperty("FullName", p.fullName);
                o.addProperty("AddressNumber", p.addressNumber);
                rows.add(o);
            }
        } else {
            throw new PadError("unknown_snapshot", "no snapshot " + name);
        }
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).addProperty("rowid", i + 1);
        }
        String id = World.newId();
        s.tenant.snapshots.put(id, new Tenant.Snapshot(fields, rows));
        JsonObject o = ok(s);
        o.addProperty("snapshot", id);
        o.add("fields", fields);
        return Http.Res.json(o);
    }

    private static JsonObject field(String name, String display, int column, int length) {
        JsonObject f = new JsonObject();
        f.addProperty("name", name);
        f.addProperty("displayName", display);
        f.addProperty("type", "String");
        f.addProperty("length", length);
        f.addProperty("column", column);
        f.addProperty("postDecPlaces", 0);
        f.addProperty("visible", true);
        return f;
    }

    /** Filters (contains, case-insensitive), orders and pages the snapshot's rows. */
    private Http.Res browseSnapshot(Session s, String id, JsonObject options) throws PadError {
        Tenant.Snapshot snap = id != null ? s.tenant.snapshots.get(id) : null;
        if (snap == null) {
            throw new PadError("unknown_snapshot", "no snapshot session " + id);
        }
        List<JsonObject> rows = new ArrayList<>(snap.rows);
        if (options.has("filters") && options.get("filters").isJsonArray()) {
            for (JsonElement e : options.getAsJsonArray("filters")) {
                String fieldName = Http.str(e.getAsJsonObject(), "name");
                String value = Http.str(e.getAsJsonObject(), "value");
                if (fieldName != null && value != null) {
                    String v = value.toLowerCase(Locale.ROOT);
                    rows.removeIf(r -> Http.str(r, fieldName) == null || !Http.str(r, fieldName).toLowerCase(Locale.ROOT).contains(v));
                }
            }
        }
        if (options.has("orderBy") && options.get("orderBy").isJsonArray()) {
            Comparator<JsonObject> order = null;
            for (JsonElement e : options.getAsJsonArray("orderBy")) {
                String fieldName = Http.str(e.getAsJsonObject(), "name");
                boolean asc = !e.getAsJsonObject().has("ascending") || e.getAsJsonObject().get("ascending").getAsBoolean();
                Comparator<JsonObject> c = Comparator.comparing((JsonObject r) -> String.valueOf(Http.str(r, fieldName)));
                c = asc ? c : c.reversed();
                order = order == null ? c : order.thenComparing(c);
            }
            if (order != null) {
                rows.sort(order);
            }
        }
        JsonObject browse = options.has("browse") && options.get("browse").isJsonObject() ? options.getAsJsonObject("browse") : new JsonObject();
        int offset = browse.has("offset") ? browse.get("offset").getAsInt() : 0;
        int limit = browse.has("limit") && browse.get("limit").getAsInt() > 0 ? browse.get("limit").getAsInt() : rows.size();
        JsonArray records = new JsonArray();
        for (int i = Math.max(0, offset); i < Math.min(rows.size(), offset + limit); i++) {
            // a record holds its values by column number ("0", "1", ...), as the fields name them
            JsonObject record = new JsonObject();
            for (JsonElement field : snap.fields) {
                JsonObject fo = field.getAsJsonObject();
                record.add(fo.get("column").getAsString(), rows.get(i).get(Http.str(fo, "name")));
            }
            records.add(record);
        }
        JsonObject o = ok(s);
        o.add("records", records);
        return Http.Res.json(o);
    }

    // ---------------------------------------------------------------------------------------------
    // direct-fetch-view

    private Http.Res directFetchView(Session s, Http.Form f) throws Exception {
        String name = f.text("view");
        Tenant.View view = name != null ? s.tenant.views.get(name) : null;
        if (view == null) {
            throw new PadError("unknown_view", "no view " + name);
        }
        if (!"sqlite_strguid".equals(f.text("outputformat"))) {
            throw new PadError("unknown_format", "unsupported output format " + f.text("outputformat"));
        }
        List<Object[]> rows = new ArrayList<>(view.rows);
        // extra form fields filter the rows by the column whose name ends with "_" + field name
        List<String> protocol = List.of("session", "command", "mandant", "version", "view", "polling", "outputformat",
                "clientPlatform", "clientVersion", "clientType", "jobId");
        for (Http.Part p : f.parts) {
            if (protocol.contains(p.name)) {
                continue;
            }
            for (int c = 0; c < view.columns.size(); c++) {
                String column = view.columns.get(c).split(" ")[0].toLowerCase(Locale.ROOT);
                if (column.endsWith("_" + p.name.toLowerCase(Locale.ROOT))) {
                    int col = c;
                    String value = p.text();
                    rows.removeIf(r -> !value.equals(String.valueOf(r[col])));
                }
            }
        }
        return Http.Res.bytes("application/x-sqlite3", sqlite(view.columns, rows));
    }

    private static final String NULL_MARK = "\u0001NULL\u0001";

    /**
     * Writes the rows as table T1 of a new SQLite file with the sqlite3 command line tool: the
     * values travel as CSV data through ".import", never as SQL text.
     */
    static byte[] sqlite(List<String> columns, List<Object[]> rows) throws Exception {
        Path dir = Files.createTempDirectory("stand-in-view");
        try {
            Path db = dir.resolve("view.sqlite");
            Path csv = dir.resolve("rows.csv");
            StringBuilder b = new StringBuilder();
            for (Object[] row : rows) {
                for (int i = 0; i < row.length; i++) {
                    String v = row[i] == null ? NULL_MARK : String.valueOf(row[i]);
                    b.append(i > 0 ? "," : "").append('"').append(v.replace("\"", "\"\"")).append('"');
                }
                b.append("\r\n");
            }
            Files.write(csv, b.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder script = new StringBuilder("CREATE TABLE T1(").append(String.join(", ", columns)).append(");\n");
            script.append(".mode csv\n.import '").append(csv.toString().replace("'", "''")).append("' T1\n");
            for (String c : columns) {
                String col = c.split(" ")[0];
                script.append("UPDATE T1 SET ").append(col).append(" = NULL WHERE ").append(col).append(" = '").append(NULL_MARK).append("';\n");
            }
            ProcessBuilder pb = new ProcessBuilder("sqlite3", "-bail", db.toString()).redirectErrorStream(true);
            Process p;
            try {
                p = pb.start();
            } catch (IOException e) {
                throw new PadError("view_unavailable", "sqlite3 is not installed: " + e.getMessage());
            }
            try (OutputStream in = p.getOutputStream()) {
                in.write(script.toString().getBytes(StandardCharsets.UTF_8));
            }
            String output = new String(Http.readAll(p.getInputStream()), StandardCharsets.UTF_8);
            if (!p.waitFor(30, TimeUnit.SECONDS) || p.exitValue() != 0) {
                p.destroy();
                throw new PadError("view_failed", "sqlite3 failed: " + output.trim());
            }
            return Files.readAllBytes(db);
        } finally {
            File[] files = dir.toFile().listFiles();
            if (files != null) {
                for (File file : files) {
                    Files.deleteIfExists(file.toPath());
                }
            }
            Files.deleteIfExists(dir);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // upload

    private Http.Res upload(Session s, Http.Form f) throws PadError {
        Tenant t = s.tenant;
        if (!t.amid.equals(f.text("verificationCode"))) {
            throw new PadError("invalid_request", "verificationCode does not belong to the session");
        }
        if (!"abaclik".equals(f.text("handler"))) {
            throw new PadError("unknown_handler", "no upload handler " + f.text("handler"));
        }
        String payload = f.text("payload");
        JsonArray states = new JsonArray();
        if ("entry".equals(payload)) {
            List<Tenant.Payment> uploaded = new ArrayList<>();
            for (Http.Part p : f.parts) {
                boolean json = (p.contentType != null && p.contentType.toLowerCase(Locale.ROOT).startsWith("application/json"))
                        || p.name.endsWith(".json");
                if (!json) {
                    continue;
                }
                JsonObject wrapper;
                try {
                    wrapper = JsonParser.parseString(p.text()).getAsJsonObject();
                } catch (RuntimeException e) {
                    throw new PadError("invalid_request", "part " + p.name + " is no JSON object");
                }
                if (!wrapper.has("payments") || !wrapper.get("payments").isJsonArray()) {
                    throw new PadError("invalid_request", "part " + p.name + " has no payments");
                }
                for (JsonElement e : wrapper.getAsJsonArray("payments")) {
                    JsonObject pay = e.getAsJsonObject();
                    String id = Http.str(pay, "identifier");
                    if (id == null || id.isBlank()) {
                        throw new PadError("invalid_request", "payment without identifier");
                    }
                    Tenant.Payment rec = new Tenant.Payment(id);
                    rec.json = pay;
                    rec.acceptedAt = System.currentTimeMillis();
                    rec.uploader = s.user.uuid;
                    t.payments.put(id.toLowerCase(Locale.ROOT), rec);
                    uploaded.add(rec);
                }
            }
            // document parts are named by file name "<item>:<attachment>:<order>"
            for (Http.Part p : f.parts) {
                String file = p.filename;
                if (file != null && file.split(":").length == 3) {
                    Tenant.Payment rec = t.payments.get(file.split(":")[0].toLowerCase(Locale.ROOT));
                    if (rec != null) {
                        rec.parts.put(file, p.data);
                    }
                }
            }
            t.processPayments();
            for (Tenant.Payment rec : uploaded) {
                states.add(rec.toState());
            }
        } else if ("state".equals(payload)) {
            // the app names the part "ids.json" in its Content-Disposition (map key "ids")
            Http.Part ids = f.part("ids.json") != null ? f.part("ids.json") : f.part("ids");
            if (ids == null) {
                throw new PadError("invalid_request", "state upload without ids");
            }
            t.processPayments();
            JsonObject wrapper = JsonParser.parseString(ids.text()).getAsJsonObject();
            for (Iterator<JsonElement> it = wrapper.getAsJsonArray("states").iterator(); it.hasNext(); ) {
                String id = it.next().getAsString();
                Tenant.Payment rec = t.payments.get(id.toLowerCase(Locale.ROOT));
                if (rec != null) {
                    states.add(rec.toState());
                } else {
                    JsonObject unknown = new JsonObject();
                    unknown.addProperty("identifier", id);
                    unknown.addProperty("state", "unknown");
                    states.add(unknown);
                }
            }
        } else {
            throw new PadError("invalid_request", "unknown payload " + payload);
        }
        JsonObject o = ok(s);
        o.add("states", states);
        return Http.Res.json(o);
    }
}
