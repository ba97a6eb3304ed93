// Local stand-in for the app's servers, for tests and tries on this machine; it is not part of the app.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Local stand-in for the app's servers, for tests and tries on this machine (not app code): the
 * data of one client (AMID / mandant). It starts with a little master data (address book, a few
 * messages and a task, dossiers, process definitions, geo zones, countries, allowances, cards) and
 * keeps everything the app sends: messages, task and approval answers, absence requests, process
 * steps, uploaded entries with their documents, and the presence periods these become.
 */
final class Tenant {

    /** Attachment types as the app stores them (AttachmentType db values). */
    static final int ATT_MESSAGE = 0;
    static final int ATT_TASK = 1;
    static final int ATT_PDF = 2;
    static final int ATT_DOCUMENTS_LINK = 3;
    static final int ATT_FILE = 5;
    static final int ATT_VISUM = 8;
    static final int ATT_APPROVAL = 16;
    static final int ATT_TEXT = 20;
    static final int ATT_JPEG = 21;
    static final int ATT_PNG = 27;

    /** Message flags (allow reply 1, delete 2, forward 4, complete 8, reject 16, accept 32). */
    static final int FLAGS_MESSAGE = 1 | 2 | 4;
    static final int FLAGS_TASK = 1 | 2 | 8 | 16 | 32;
    /** Every user's address until the change-of-address process stores another. */
    static final String[][] ADDRESS = {{"Street", "Bahnhofstrasse 1"}, {"Zip", "8001"}, {"City", "Zürich"}, {"Country", "CH"}};

    final World world;
    final String amid;
    final int mandant;
    final String description;

    final Map<String, World.Person> persons = new LinkedHashMap<>();
    final Map<String, List<Msg>> mailboxes = new LinkedHashMap<>();
    final Map<String, Doc> archive = new LinkedHashMap<>();
    final Map<String, Map<String, JsonObject>> approvals = new LinkedHashMap<>();
    final List<JsonObject> decisions = new ArrayList<>();
    final List<JsonObject> processDefinitions = new ArrayList<>();
    final Map<String, JsonObject> deviceRecords = new LinkedHashMap<>();
    final Map<String, Instance> instances = new LinkedHashMap<>();
    final Map<String, Dossier> dossiers = new LinkedHashMap<>();
    final Map<String, Snapshot> snapshots = new LinkedHashMap<>();
    final Map<String, Payment> payments = new LinkedHashMap<>();
    final Map<String, JsonObject> timePeriods = new LinkedHashMap<>();
    final Map<String, View> views = new LinkedHashMap<>();
    /** The clik v2.1 settings (readSettings), which the project's mock does not answer. */
    final Map<String, String> clikSettings = new LinkedHashMap<>();

    /** A message or task in one person's mailbox; the item holds the MessagingItem fields. */
    static final class Msg {
        final String id;
        final String type;
        final JsonObject item;
        final List<Att> attachments = new ArrayList<>();

        Msg(String id, String type, JsonObject item) {
            this.id = id;
            this.type = type;
            this.item = item;
        }

        /** The MessagingItem the app lists, with the attachment headers. */
        JsonObject toItem() {
            JsonObject o = item.deepCopy();
            JsonArray atts = new JsonArray();
            for (int i = 0; i < attachments.size(); i++) {
                JsonObject a = new JsonObject();
                a.addProperty("name", attachments.get(i).name);
                a.addProperty("type", attachments.get(i).type);
                a.addProperty("index", i);
                atts.add(a);
            }
            o.add("attachments", atts);
            return o;
        }
    }

    static final class Att {
        final String name;
        final int type;
        final byte[] data;

        Att(String name, int type, byte[] data) {
            this.name = name;
            this.type = type;
            this.data = data;
        }
    }

    static final class Doc {
        final String name;
        final byte[] data;

        Doc(String name, byte[] data) {
            this.name = name;
            this.data = data;
        }
    }

    /** A process instance the user started; step is the current "next_step" or null when done. */
    static final class Instance {
        final String owner;
        final JsonObject item;
        final JsonObject definition;
        final Map<String, String> variables;

        Instance(String owner, JsonObject item, JsonObject definition, Map<String, String> variables) {
            this.owner = owner;
            this.item = item;
            this.definition = definition;
            this.variables = variables;
        }
    }

    static final class Dossier {
        final JsonObject item;
        final Map<String, JsonObject> documents = new LinkedHashMap<>();
        final Map<String, byte[]> contents = new LinkedHashMap<>();

        Dossier(JsonObject item) {
            this.item = item;
        }
    }

    /** A prepared snapshot: field descriptions and the rows it was taken from. */
    static final class Snapshot {
        final JsonArray fields;
        final List<JsonObject> rows;

        Snapshot(JsonArray fields, List<JsonObject> rows) {
            this.fields = fields;
            this.rows = rows;
        }
    }

    /** An uploaded entry ("payment") with its state and the document parts that came with it. */
    static final class Payment {
        final String identifier;
        JsonObject json;
        String state = "pending";
        String message;
        long acceptedAt;
        String uploader;
        final Map<String, byte[]> parts = new LinkedHashMap<>();
        JsonArray documentStates = new JsonArray();

        Payment(String identifier) {
            this.identifier = identifier;
        }

        JsonObject toState() {
            JsonObject o = new JsonObject();
            o.addProperty("identifier", identifier);
            o.addProperty("state", state);
            if (message != null) {
                o.addProperty("message", message);
            }
            o.add("documentStates", documentStates.deepCopy());
            return o;
        }
    }

    /** Rows of a direct-fetch view; columns are "NAME TYPE" as in CREATE TABLE. */
    static final class View {
        final List<String> columns;
        final List<Object[]> rows = new ArrayList<>();

        View(String... columns) {
            this.columns = List.of(columns);
        }

        View row(Object... values) {
            rows.add(values);
            return this;
        }
    }

    Tenant(World world, String amid, int mandant, String description) {
        this.world = world;
        this.amid = amid;
        this.mandant = mandant;
        this.description = description;
        for (World.User u : world.users.values()) {
            persons.put(u.guid, u);
        }
        addPerson("Anna Muster", 2001);
        addPerson("Beat Beispiel", 2002);
        addPerson("Carla Test", 2003);
        seed();
        clikSettings.put("client", Integer.toString(mandant));
        clikSettings.put("clientName", description);
        clikSettings.put("currency", "CHF");
        clikSettings.put("language", "de");
        clikSettings.put("timeZone", "Europe/Zurich");
    }

    private World.Person addPerson(String fullName, long number) {
        String name = fullName.split(" ")[0].toLowerCase(Locale.ROOT);
        World.Person p = new World.Person(java.util.UUID.nameUUIDFromBytes(("person:" + mandant + ":" + name)
                .getBytes(StandardCharsets.UTF_8)).toString(), name, fullName, number);
        persons.put(p.guid, p);
        return p;
    }

    World.Person personByName(String name) {
        for (World.Person p : persons.values()) {
            if (p.name.equals(name)) {
                return p;
            }
        }
        return null;
    }

    List<Msg> mailbox(String guid) {
        return mailboxes.computeIfAbsent(guid, g -> new ArrayList<>());
    }

    /** A new message item from a person, received now. */
    JsonObject newItem(String id, World.Person from, List<World.Person> to, String subject, String body, int flags) {
        JsonObject o = new JsonObject();
        o.addProperty("mandant", mandant);
        o.addProperty("id", id);
        o.addProperty("subject", subject);
        o.addProperty("body", body);
        String now = World.padTime(new Date());
        o.addProperty("received", now);
        o.addProperty("sent", now);
        o.addProperty("state", 0);
        o.addProperty("flags", flags);
        o.addProperty("priority", "Normal");
        o.add("from", from.toAddressItem());
        JsonArray rec = new JsonArray();
        for (World.Person p : to) {
            rec.add(p.toAddressItem());
        }
        o.add("recipients", rec);
        return o;
    }

    /**
     * The JSON form of a message for receive-attachment-json and forwarded messages: objectType,
     * typed Properties, FromAddress, Recipients and Attachments (files as Base64).
     */
    static JsonObject messageDocument(Msg m) {
        JsonObject o = new JsonObject();
        o.addProperty("objectType", "Task".equals(m.type) ? "Task" : "Message");
        JsonArray props = new JsonArray();
        props.add(typed("Subject", "String", Http.str(m.item, "subject")));
        props.add(typed("Text", "String", Http.str(m.item, "body")));
        Date received = World.parsePadTime(Http.str(m.item, "received"));
        props.add(typed("Received", "DateTime", received != null
                ? new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(received) : null));
        o.add("Properties", props);
        JsonObject from = m.item.getAsJsonObject("from");
        if (from != null) {
            JsonObject f = new JsonObject();
            f.addProperty("FullName", Http.str(from, "fullName"));
            f.addProperty("Name", Http.str(from, "name"));
            o.add("FromAddress", f);
        }
        JsonArray rec = new JsonArray();
        if (m.item.has("recipients")) {
            for (JsonElement r : m.item.getAsJsonArray("recipients")) {
                JsonObject x = new JsonObject();
                x.addProperty("FullName", Http.str(r.getAsJsonObject(), "fullName"));
                rec.add(x);
            }
        }
        o.add("Recipients", rec);
        JsonArray atts = new JsonArray();
        for (Att a : m.attachments) {
            if (a.type == ATT_MESSAGE || a.type == ATT_TASK) {
                atts.add(JsonParser.parseString(new String(a.data, StandardCharsets.UTF_8)));
                continue;
            }
            JsonObject x = new JsonObject();
            x.addProperty("objectType", objectType(a.type));
            JsonArray ap = new JsonArray();
            ap.add(typed("FileName", "String", a.name));
            x.add("Properties", ap);
            x.addProperty("Base64", java.util.Base64.getEncoder().encodeToString(a.data));
            atts.add(x);
        }
        o.add("Attachments", atts);
        return o;
    }

    private static JsonObject typed(String id, String type, String value) {
        JsonObject p = new JsonObject();
        p.addProperty("ID", id);
        p.addProperty("Type", value == null ? "null" : type);
        p.addProperty("Value", value);
        return p;
    }

    static String objectType(int type) {
        switch (type) {
            case ATT_PDF: return "PdfAttachment";
            case ATT_TEXT: return "PlainTextAttachment";
            case ATT_JPEG: return "JPEGAttachment";
            case ATT_PNG: return "PNGAttachment";
            case ATT_DOCUMENTS_LINK: return "DocumentsLink";
            default: return "FileAttachment";
        }
    }

    /** The attachment type for an uploaded file, by its extension. */
    static int typeForName(String name) {
        String n = name == null ? "" : name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".pdf")) return ATT_PDF;
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return ATT_JPEG;
        if (n.endsWith(".png")) return ATT_PNG;
        if (n.endsWith(".txt")) return ATT_TEXT;
        return ATT_FILE;
    }

    static String contentType(int type) {
        switch (type) {
            case ATT_PDF: return "application/pdf";
            case ATT_JPEG: return "image/jpeg";
            case ATT_PNG: return "image/png";
            case ATT_TEXT: return "text/plain; charset=UTF-8";
            case ATT_MESSAGE:
            case ATT_TASK:
            case ATT_DOCUMENTS_LINK:
            case ATT_VISUM:
            case ATT_APPROVAL: return "application/json; charset=UTF-8";
            default: return "application/octet-stream";
        }
    }

    // ---------------------------------------------------------------------------------------------
    // uploaded entries

    /**
     * Moves entries whose processing time has come from "pending" to "processed" or "failed", and
     * turns processed presence entries into time periods.
     */
    void processPayments() {
        long now = System.currentTimeMillis();
        for (Payment p : payments.values()) {
            if (!"pending".equals(p.state) || p.acceptedAt + world.options.padProcessingMillis > now) {
                continue;
            }
            String problem = validate(p);
            p.state = problem == null ? "processed" : "failed";
            p.message = problem;
            if (problem == null && p.json.has("paymentType") && p.json.get("paymentType").getAsInt() == 3) {
                presenceToTimePeriod(p);
            }
        }
    }

    private String validate(Payment p) {
        JsonObject j = p.json;
        if (World.parsePadTime(Http.str(j, "startDate")) == null) {
            return "startDate missing or not in the form yyyy/MM/dd HH:mm:ss Z";
        }
        int type = j.has("paymentType") ? j.get("paymentType").getAsInt() : -1;
        if (type == 3) {
            JsonArray times = j.has("times") && j.get("times").isJsonArray() ? j.getAsJsonArray("times") : null;
            if (times == null || times.size() == 0 || World.parsePadTime(Http.str(times.get(0).getAsJsonObject(), "start")) == null) {
                return "presence without start time";
            }
        } else if (type == 0 || type == 6) {
            try {
                new BigDecimal(Http.str(j, "amount"));
            } catch (RuntimeException e) {
                return "amount is not a number: " + Http.str(j, "amount");
            }
            if (Http.str(j, "currency") == null || Http.str(j, "currency").isEmpty()) {
                return "currency missing";
            }
        }
        p.documentStates = new JsonArray();
        String failed = null;
        if (j.has("documents") && j.get("documents").isJsonArray()) {
            for (JsonElement e : j.getAsJsonArray("documents")) {
                JsonObject d = e.getAsJsonObject();
                String key = Http.str(d, "parentIdentifier") + ":" + Http.str(d, "identifier");
                boolean content = p.parts.containsKey(key + ":0") || Http.str(d, "externalStorage") != null;
                JsonObject s = new JsonObject();
                s.addProperty("identifier", Http.str(d, "identifier"));
                s.addProperty("state", content ? "processed" : "failed");
                if (!content) {
                    s.addProperty("message", "document content missing");
                    failed = "document " + Http.str(d, "identifier") + " has no content";
                }
                s.addProperty("thumbnail", p.parts.containsKey(key + ":1"));
                p.documentStates.add(s);
            }
        }
        return failed;
    }

    private void presenceToTimePeriod(Payment p) {
        World.User u = world.userByUuid(p.uploader);
        JsonArray times = p.json.getAsJsonArray("times");
        JsonObject first = times.get(0).getAsJsonObject();
        JsonObject last = times.get(times.size() - 1).getAsJsonObject();
        Date start = World.parsePadTime(Http.str(first, "start"));
        Date end = World.parsePadTime(Http.str(last, "end"));
        JsonObject tp = new JsonObject();
        tp.addProperty("uniqueId", p.identifier);
        tp.addProperty("employeeNr", Integer.toString(u != null ? u.employeeNr : 0));
        tp.addProperty("start", World.rfc3339(start));
        if (end != null) {
            tp.addProperty("end", World.rfc3339(end));
        }
        tp.addProperty("location", Http.str(p.json, "poi"));
        tp.addProperty("deleted", false);
        String now = World.rfc3339(new Date());
        tp.add("informationFrom", modification(Http.str(first, "location"), first.has("startedBy") && !first.get("startedBy").isJsonNull()
                ? first.get("startedBy").getAsInt() : 0, u, now));
        if (end != null) {
            tp.add("informationTo", modification(Http.str(last, "locationEnd"), last.has("stoppedBy") && !last.get("stoppedBy").isJsonNull()
                    ? last.get("stoppedBy").getAsInt() : 0, u, now));
        }
        tp.addProperty("_modified", System.currentTimeMillis());
        timePeriods.put(p.identifier.toLowerCase(Locale.ROOT), tp);
    }

    /** ModificationInfo; a manual start (trigger type 0) is source 6, a zone trigger source 7. */
    private static JsonObject modification(String location, int trigger, World.User u, String now) {
        JsonObject m = new JsonObject();
        m.addProperty("location", location);
        m.addProperty("creationTime", now);
        m.addProperty("creationUser", u != null ? u.username : null);
        m.addProperty("modifySource", trigger == 0 ? 6 : 7);
        m.addProperty("modifyTime", now);
        m.addProperty("modifyUser", u != null ? u.username : null);
        m.addProperty("originSource", trigger == 0 ? 6 : 7);
        return m;
    }

    // ---------------------------------------------------------------------------------------------
    // master data

    private void seed() {
        World.Person anna = personByName("anna");
        World.Person beat = personByName("beat");
        World.Person carla = personByName("carla");

        Doc payslip = new Doc("Payslip " + monthLabel(1) + ".pdf", new Pdf("Payslip").line("Payslip " + monthLabel(1))
                .line("Client " + mandant).line("Gross salary 7'200.00 CHF").line("Net salary 6'150.35 CHF").build());
        archive.put("DOC-" + mandant + "-1", payslip);
        Doc certificate = new Doc("Salary certificate.pdf", new Pdf("Salary certificate").line("Salary certificate")
                .line("Client " + mandant).build());
        archive.put("DOC-" + mandant + "-2", certificate);

        for (World.User u : world.users.values()) {
            List<Msg> box = mailbox(u.guid);

            Msg welcome = new Msg(World.newId(), "Message", newItem(null, anna, List.of(u), "Welcome",
                    "Welcome to the local test server. The attached PDF explains nothing at all.", FLAGS_MESSAGE));
            welcome.item.addProperty("id", welcome.id);
            welcome.attachments.add(new Att("Info.pdf", ATT_PDF, new Pdf("Info").line("Information for " + u.fullName).build()));
            box.add(welcome);

            Msg team = new Msg(World.newId(), "Message", newItem(null, anna, List.of(u, beat, carla), "Team meeting",
                    "Shall we meet on Monday?", FLAGS_MESSAGE));
            team.item.addProperty("id", team.id);
            box.add(team);

            Msg salary = new Msg(World.newId(), "Message", newItem(null, beat, List.of(u), "Your salary documents",
                    "Your payslip and salary certificate are ready.", FLAGS_MESSAGE));
            salary.item.addProperty("id", salary.id);
            JsonObject link = new JsonObject();
            JsonArray docs = new JsonArray();
            for (String did : archive.keySet()) {
                JsonObject d = new JsonObject();
                d.addProperty("mandant", mandant);
                d.addProperty("aid", "ARCHIVE-" + mandant);
                d.addProperty("did", did);
                docs.add(d);
            }
            link.add("documents", docs);
            salary.attachments.add(new Att("Documents", ATT_DOCUMENTS_LINK, Http.GSON.toJson(link).getBytes(StandardCharsets.UTF_8)));
            box.add(salary);

            Msg task = new Msg(World.newId(), "Task", newItem(null, anna, List.of(u), "Please check the expenses of March",
                    "Please check and accept or reject.", FLAGS_TASK));
            task.item.addProperty("id", task.id);
            task.item.addProperty("startDate", World.padTime(World.daysAgo(0, 8, 0)));
            task.item.addProperty("dueDate", World.padTime(World.daysAgo(-7, 17, 0)));
            box.add(task);

            // the app offers an attachment's operations on tasks
            Msg approval = new Msg(World.newId(), "Task", newItem(null, carla, List.of(u), "Absence request: vacation",
                    "Carla Test asks for vacation.", FLAGS_MESSAGE));
            approval.item.addProperty("id", approval.id);
            JsonObject att = new JsonObject();
            att.addProperty("approvalId", "APR-" + carla.addressNumber + "-1");
            att.addProperty("approvalType", "vacation");
            att.addProperty("approvalTypeCode", 1);
            att.addProperty("text", "Family holidays");
            att.addProperty("startHalfDay", false);
            att.addProperty("endHalfDay", false);
            att.addProperty("startDate", World.padTime(World.daysAgo(-14, 0, 0)).substring(0, 10));
            att.addProperty("endDate", World.padTime(World.daysAgo(-18, 0, 0)).substring(0, 10));
            att.addProperty("sentDate", World.padTime(new Date()));
            JsonArray ops = new JsonArray();
            ops.add(operation("approve", "Accept", "Approve"));
            ops.add(operation("deny", "Reject", "Deny"));
            // forwarding hands the request on to one of the listed people
            JsonObject forward = operation("forward", "Forward", "Forward");
            forward.addProperty("recipientType", "SingleRecipient");
            JsonObject next = new JsonObject();
            next.addProperty("id", beat.guid);
            next.addProperty("displayInfo", beat.fullName);
            forward.add("recipients", new JsonArray());
            forward.getAsJsonArray("recipients").add(next);
            ops.add(forward);
            att.add("actionOperations", ops);
            approval.attachments.add(new Att("Absence", ATT_APPROVAL, Http.GSON.toJson(att).getBytes(StandardCharsets.UTF_8)));
            box.add(approval);

            // the user's own absence request, still waiting for approval, so it can be revoked
            JsonObject own = att.deepCopy();
            own.remove("actionOperations");
            own.addProperty("approvalId", "APR-" + u.addressNumber + "-1");
            own.addProperty("text", "Dentist");
            own.addProperty("approvalState", "none");
            own.addProperty("canRevoke", true);
            own.add("approvers", new JsonArray());
            approvals.computeIfAbsent(u.guid, g -> new LinkedHashMap<>()).put(Http.str(own, "approvalId"), own);

            // an invoice waiting for the user's visum; its operations become the task's menu
            Msg visum = new Msg(World.newId(), "Task", newItem(null, beat, List.of(u), "Visum: invoice 4711",
                    "Please approve the invoice of Office Supplies Ltd.", FLAGS_MESSAGE));
            visum.item.addProperty("id", visum.id);
            JsonObject invoice = new JsonObject();
            invoice.addProperty("invoiceNr", 4711);
            invoice.addProperty("supplierName", "Office Supplies Ltd.");
            invoice.addProperty("currency", "CHF");
            invoice.addProperty("amount", new BigDecimal("1250.40"));
            invoice.addProperty("dueDate", World.padTime(World.daysAgo(-30, 0, 0)));
            invoice.addProperty("assignedTime", World.padTime(new Date()));
            JsonArray visumOps = new JsonArray();
            visumOps.add(operation("approve", "Accept", "Approve"));
            visumOps.add(operation("deny", "Reject", "Deny"));
            invoice.add("actionOperations", visumOps);
            visum.attachments.add(new Att("Invoice 4711", ATT_VISUM, Http.GSON.toJson(invoice).getBytes(StandardCharsets.UTF_8)));
            box.add(visum);

            seedTimePeriod(u);
        }

        // storage ids are numbers (the app keeps them as Long)
        Dossier pay = new Dossier(dossierItem(mandant + "01", "Payslips", "Payroll"));
        for (int m = 1; m <= 3; m++) {
            addDossierDocument(pay, "Payslip " + monthLabel(m), World.daysAgo(m * 30, 9, 0));
        }
        dossiers.put(Http.str(pay.item, "sid"), pay);
        Dossier cert = new Dossier(dossierItem(mandant + "02", "Certificates", "HR"));
        addDossierDocument(cert, "Work certificate", World.daysAgo(200, 9, 0));
        dossiers.put(Http.str(cert.item, "sid"), cert);

        processDefinitions.add(definition("PD-" + mandant + "-ADDR", "Change address", "ESS_EditAddress", List.of("LOAD", "SAVE"), null));
        processDefinitions.add(definition("PD-" + mandant + "-OVERVIEW", "My data", "ESS_Overview", List.of("LOAD", "REPORT"), null));
        JsonArray vars = new JsonArray();
        vars.add(variable("Amount", "Number", true));
        vars.add(variable("Reason", "String", false));
        processDefinitions.add(definition("PD-" + mandant + "-ADVANCE", "Request an advance", null, List.of(), vars));
        JsonObject accident = definition("PD-" + mandant + "-ACCIDENT", "Report an accident", null, List.of(), null);
        accident.add("steps", World.array(List.of(
                step("ShowMessage", "Accident", null, ui("Type", "information", "Title", "Report an accident",
                        "Message", "Report an accident at work or on the way.")),
                step("EditDataRecord", "Details", null, record("Accident", new String[][] {{"Place", ""}, {"Date", ""}})))));
        processDefinitions.add(accident);

        // each user's workflow process waits at its first step: prompt list, then message, data
        // record, branch, report and pause
        JsonObject expense = definition("PD-" + mandant + "-EXPENSE", "Expense report March", null, List.of(), null);
        expense.addProperty("context", "atk-workflow");
        expense.add("steps", World.array(List.of(
                step("ShowPromptList", "Country", new String[][] {{"SELECT", "Select", "false", "false"}}, ui("SnapshotId", "Countries")),
                step("ShowMessage", "Expense report", null, ui("Type", "information", "Title", "Expense report March",
                        "Message", "Beat Beispiel submitted 3 receipts, CHF 245.50.")),
                step("EditDataRecord", "Comment", new String[][] {{"ok", "OK", "false", "true"}, {"cancel", "Cancel", "true", "false"}},
                        record("Expense", new String[][] {{"Comment", ""}})),
                step("Branch", "Decision", new String[][] {{"approve", "Approve", "false", "false"}, {"reject", "Reject", "false", "false"}},
                        ui("Title", "Decision")),
                step("RunAbaReportViewer", "Report", null, ui("Title", "Report")),
                step("Pause", "Paused", null, ui("Title", "Paused")))));
        expense.getAsJsonArray("steps").get(4).getAsJsonObject().addProperty("pdf", "Expense report March: 3 receipts");
        for (World.User u : world.users.values()) {
            JsonObject item = PadModule.instanceItem(this, u, expense);
            item.addProperty("starter", beat.fullName);
            PadModule.enterStep(item, expense.getAsJsonArray("steps").get(0).getAsJsonObject());
            instances.put(Http.str(item, "id"), new Instance(u.guid, item, expense, new LinkedHashMap<>()));
        }

        views.put("laender", new View("LAND_Code TEXT", "LAND_Name TEXT")
                .row("CH", "Schweiz").row("DE", "Deutschland").row("AT", "Österreich").row("FR", "Frankreich")
                .row("IT", "Italien").row("LI", "Liechtenstein"));
        views.put("reise_tagespauschale", new View("NTEA_AllowanceId TEXT", "NTEA_Region TEXT", "NTEA_Country TEXT")
                .row("T-CH", "", "Schweiz").row("T-DE", "", "Deutschland").row("T-DE-MUC", "München", "Deutschland")
                .row("T-AT", "", "Österreich"));
        View cards = new View("PKK_Guid TEXT", "PKK_Owner TEXT", "PKK_CreditCardType INTEGER", "PKK_LastDigits TEXT",
                "PKK_ExpirationDate TEXT", "PKK_Currency TEXT", "PKK_BankId INTEGER", "ZFI_Name TEXT");
        for (World.User u : world.users.values()) {
            cards.row(java.util.UUID.nameUUIDFromBytes(("card:visa:" + mandant + u.username).getBytes(StandardCharsets.UTF_8)).toString(),
                    u.fullName, 5, "4242", (Calendar.getInstance().get(Calendar.YEAR) + 2) + "-12-31", "CHF", 1, "Local Bank");
            cards.row(java.util.UUID.nameUUIDFromBytes(("card:master:" + mandant + u.username).getBytes(StandardCharsets.UTF_8)).toString(),
                    u.fullName, 6, "5555", (Calendar.getInstance().get(Calendar.YEAR) + 1) + "-06-30", "EUR", 2, "Other Bank");
        }
        views.put("kreditkarten", cards);
        View zones = new View("PGZ_ID TEXT", "PGZ_BEZEICHNUNG TEXT", "PGZ_BEMERKUNG TEXT", "PGZ_ENABLED INTEGER",
                "PGZ_DURATIONMIN TEXT", "PGZ_DURATIONMAX TEXT", "PGZ_SORTNR INTEGER");
        View triggers = new View("PGR_TRIGGERID TEXT", "PGR_ZONEID TEXT", "PGR_BEZEICHNUNG TEXT", "PGR_TRIGGERTYPE INTEGER",
                "PGR_ACTION INTEGER", "PGR_ENABLED INTEGER", "PGR_BARCODEID TEXT", "PGR_LATITUDE REAL", "PGR_LONGITUDE REAL",
                "PGR_RADIUS INTEGER", "PGR_NFCID TEXT");
        int order = 0;
        for (GeoModule.Place place : GeoModule.GAZETTEER) {
            if (!"office".equals(place.kind)) {
                continue;
            }
            order++;
            String zoneId = "Z" + order;
            zones.row(zoneId, place.name, place.street + " " + place.houseNumber + ", " + place.city, 1,
                    order == 1 ? "00:05:00.000" : null, order == 1 ? "12:00:00.000" : null, order);
            triggers.row(zoneId + "-IN", zoneId, place.name + " entry", 3, 0, 1, null, place.lat, place.lon, 150, null);
            triggers.row(zoneId + "-OUT", zoneId, place.name + " exit", 3, 1, 1, null, place.lat, place.lon, 150, null);
            if (order == 1) {
                triggers.row(zoneId + "-BC", zoneId, place.name + " door", 1, 0, 1, "ZONE-" + zoneId + "-DOOR", null, null, null, null);
                triggers.row(zoneId + "-NFC", zoneId, place.name + " tag", 2, 1, 1, null, null, null, null, "04A2243A5B2C80");
            }
        }
        views.put("geozone", zones);
        views.put("geozone_trigger", triggers);
    }

    private static JsonObject operation(String id, String type, String button) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("type", type);
        o.addProperty("displayButton", button);
        o.addProperty("displayInfo", button);
        o.addProperty("recipientType", "None");
        o.addProperty("mandatoryReplyText", "deny".equals(id));
        return o;
    }

    private void seedTimePeriod(World.User u) {
        JsonObject tp = new JsonObject();
        String id = "tp-erp-" + mandant + "-" + u.employeeNr;
        tp.addProperty("uniqueId", id);
        tp.addProperty("employeeNr", Integer.toString(u.employeeNr));
        tp.addProperty("start", World.rfc3339(World.daysAgo(1, 8, 0)));
        tp.addProperty("end", World.rfc3339(World.daysAgo(1, 12, 0)));
        tp.addProperty("location", "Office");
        tp.addProperty("deleted", false);
        JsonObject m = new JsonObject();
        m.addProperty("creationTime", World.rfc3339(World.daysAgo(1, 12, 5)));
        m.addProperty("creationUser", "erp");
        m.addProperty("modifySource", 1);
        m.addProperty("modifyTime", World.rfc3339(World.daysAgo(1, 12, 5)));
        m.addProperty("modifyUser", "erp");
        m.addProperty("originSource", 1);
        tp.add("informationFrom", m);
        tp.add("informationTo", m.deepCopy());
        tp.addProperty("_modified", World.daysAgo(1, 12, 5).getTime());
        timePeriods.put(id, tp);
    }

    private static JsonObject dossierItem(String sid, String name, String application) {
        JsonObject o = new JsonObject();
        o.addProperty("sid", sid);
        o.addProperty("name", name);
        o.addProperty("application", application);
        o.addProperty("comment", name + " of the employee");
        return o;
    }

    void addDossierDocument(Dossier dossier, String name, Date created) {
        String sid = Http.str(dossier.item, "sid");
        String did = sid + "-D" + (dossier.documents.size() + 1);
        byte[] pdf = new Pdf(name).line(name).line("Dossier " + Http.str(dossier.item, "name")).build();
        JsonObject d = new JsonObject();
        d.addProperty("did", did);
        d.addProperty("name", name + ".pdf");
        d.addProperty("sid", sid);
        d.addProperty("type", ATT_PDF);
        d.addProperty("subType", 0);
        d.addProperty("size", pdf.length);
        d.addProperty("creationDate", World.padTime(created));
        d.addProperty("modificationDate", World.padTime(created));
        dossier.documents.put(did, d);
        dossier.contents.put(did, pdf);
    }

    private JsonObject definition(String id, String name, String systemProcess, List<String> operations, JsonArray variables) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        o.addProperty("description", name);
        o.addProperty("mandant", mandant);
        o.addProperty("systemProcess", systemProcess);
        o.addProperty("context", "atk-mobile_device");
        o.add("variables", variables != null ? variables : new JsonArray());
        JsonArray ops = new JsonArray();
        operations.forEach(ops::add);
        o.add("operations", ops);
        if ("ESS_EditAddress".equals(systemProcess)) {
            o.add("datarecord", record("Address", ADDRESS));
        } else if ("ESS_Overview".equals(systemProcess)) {
            JsonObject overview = record("Overview", new String[][] {{"Name", ""}, {"EmployeeNr", ""}, {"EntryDate", "2020-01-01"}});
            // the address as a child record; newer servers name the process that edits it
            JsonObject address = record("Address", ADDRESS);
            if (world.options.essEditOnRecord) {
                JsonObject edit = new JsonObject();
                edit.addProperty("ID", "SystemProcessEdit");
                edit.addProperty("Value", "ESS_EditAddress");
                JsonArray properties = new JsonArray();
                properties.add(edit);
                address.getAsJsonObject("Schema").add("Properties", properties);
            }
            JsonArray childSchemas = new JsonArray();
            childSchemas.add(address.get("Schema"));
            overview.getAsJsonObject("Schema").add("ChildSchemas", childSchemas);
            JsonArray childValues = new JsonArray();
            childValues.add(address.get("Values"));
            overview.getAsJsonObject("Values").add("ChildValues", childValues);
            o.add("datarecord", overview);
        }
        return o;
    }

    /** A ProcessDataRecord with one schema of string fields and their values. */
    static JsonObject record(String id, String[][] fields) {
        JsonObject schema = new JsonObject();
        schema.addProperty("ID", id);
        schema.addProperty("DisplayName", id);
        JsonArray infos = new JsonArray();
        JsonArray values = new JsonArray();
        for (String[] f : fields) {
            JsonObject info = new JsonObject();
            info.addProperty("ID", f[0]);
            info.addProperty("Type", "String");
            info.addProperty("Length", 60);
            info.addProperty("Visible", true);
            info.addProperty("DisplayName", f[0]);
            infos.add(info);
            JsonObject v = new JsonObject();
            v.addProperty("ID", f[0]);
            v.addProperty("Type", "String");
            v.addProperty("Value", f[1]);
            values.add(v);
        }
        schema.add("Fields", infos);
        JsonObject vals = new JsonObject();
        vals.addProperty("ID", id);
        vals.add("Fields", values);
        JsonObject r = new JsonObject();
        r.addProperty("Version", 1);
        r.add("Schema", schema);
        r.add("Values", vals);
        return r;
    }

    /** A process step: its kind, title, actions ({id, caption, isCancel, isValidationEnabled}) and mobile UI entry. */
    private static JsonObject step(String kind, String title, String[][] actions, JsonObject ui) {
        JsonObject o = new JsonObject();
        o.addProperty("step", kind);
        o.addProperty("title", title);
        if (actions != null) {
            o.add("actions", Http.GSON.toJsonTree(actions));
        }
        o.add("ui", ui);
        return o;
    }

    private static JsonObject ui(String... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.addProperty(pairs[i], pairs[i + 1]);
        }
        return o;
    }

    private static JsonObject variable(String name, String type, boolean required) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("type", type);
        o.addProperty("required", required);
        return o;
    }

    private static String monthLabel(int monthsAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -monthsAgo);
        return String.format(Locale.ROOT, "%tY-%tm", c, c);
    }
}
