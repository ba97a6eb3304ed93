// Local stand-in for the app's servers, for tests and tries on this machine; it is not part of the app.
package stubs.server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Local stand-in for the app's servers, for tests and tries on this machine; it is not part of the
 * app. It listens on this machine only, on the ports the app's mock environment names
 * (CommonEnvironmentConfiguration):
 * <ul>
 * <li>https://localhost:10443 (and http on 10080): the directory at /directory/v1, sign-in at
 * /abalogin/v3, Nominatim at /nominatim and the Google proxy at /googleproxy;</li>
 * <li>https://localhost:20443 (and http on 20080): the customer server the directory points at,
 * with its account URL https://localhost:20443/abacus: sign-in (/.well-known/openid-configuration,
 * /oauth/...), API discovery (/api/discovery/v1/apis), the pad protocol (/pad), clik v2.1
 * (/api/clik/v2.1) and v1 (/api/clik/v1) and proj-employee v1 (/api/proj-employee/v1);</li>
 * <li>https://localhost:5000/signing/v1beta3: the signing service.</li>
 * </ul>
 * Use from a test: {@code LocalServers s = LocalServers.start(); s.installTrust(); ... s.stop();}.
 * By default it knows the AMID {@value #DEFAULT_AMID} (mandant {@value #DEFAULT_MANDANT}) and the
 * user {@value #DEFAULT_USER} (password {@value #DEFAULT_PASSWORD}). The certificate for
 * "localhost" is made with keytool on first start and kept in {@link Options#workDir}.
 */
public final class LocalServers implements AutoCloseable {

    public static final int DIRECTORY_HTTPS_PORT = 10443;
    public static final int DIRECTORY_HTTP_PORT = 10080;
    public static final int CUSTOMER_HTTPS_PORT = 20443;
    public static final int CUSTOMER_HTTP_PORT = 20080;
    public static final int SIGNING_PORT = 5000;

    public static final String DEFAULT_AMID = "LOCALTEST";
    public static final int DEFAULT_MANDANT = 7777;
    public static final String DEFAULT_USER = "tester";
    public static final String DEFAULT_PASSWORD = "tester";

    /** Password of the generated key store and trust store. */
    public static final String STORE_PASSWORD = "changeit";

    /** What to start; every field has a default matching the app's mock environment. */
    public static final class Options {
        public String bindAddress = "127.0.0.1";
        public int directoryPort = DIRECTORY_HTTPS_PORT;
        /** Plain HTTP twin of the directory server; 0 or less for none. */
        public int directoryHttpPort = DIRECTORY_HTTP_PORT;
        public int customerPort = CUSTOMER_HTTPS_PORT;
        /** Plain HTTP twin of the customer server; 0 or less for none. */
        public int customerHttpPort = CUSTOMER_HTTP_PORT;
        public int signingPort = SIGNING_PORT;
        /** Path of the account URL on the customer server. */
        public String accountPath = "/abacus";
        /** AMID to mandant; empty means {@value #DEFAULT_AMID} = {@value #DEFAULT_MANDANT}. */
        public final Map<String, Integer> amids = new LinkedHashMap<>();
        /** User name to password; empty means {@value #DEFAULT_USER} / {@value #DEFAULT_PASSWORD}. */
        public final Map<String, String> users = new LinkedHashMap<>();
        /** How often a pad request with polling=1 is answered "still running" (x-job-id); 0 for never. */
        public int jobPollRounds = 1;
        /** How long an uploaded entry stays "pending" before it is processed. */
        public long padProcessingMillis = 0;
        /** Processing time of clik v2.1 entries (passed to MockClikApi). */
        public long clikProcessingMillis = 0;
        /**
         * Whether the ESS overview record's address names the process that edits it (its schema's
         * SystemProcessEdit), as newer servers do; the app then edits from the record instead of
         * offering its own choice of processes.
         */
        public boolean essEditOnRecord = false;
        /** The key the Google proxy accepts (the app's R.string.key_googleproxy). */
        public String googleKey = "local-test-key";
        /** Where the certificate is kept; default: the temp dir's "local-stand-in-servers". */
        public File workDir;

        public Options amid(String amid, int mandant) {
            amids.put(amid, mandant);
            return this;
        }

        public Options user(String name, String password) {
            users.put(name, password);
            return this;
        }

        /** The account URL the directory hands out, e.g. "https://localhost:20443/abacus". */
        public String accountUrl() {
            return "https://localhost:" + customerPort + accountPath;
        }
    }

    private final Options options;
    private final World world;
    private final SigningModule signing;
    private AuthModule customerAuth;
    private RestModule clik;
    private final List<HttpServer> servers = new ArrayList<>();
    private final ExecutorService executor;
    private final File trustStore;
    private final SSLContext clientContext;
    private final List<String> requestLog = Collections.synchronizedList(new ArrayList<>());

    private LocalServers(Options options) throws Exception {
        if (options.amids.isEmpty()) {
            options.amid(DEFAULT_AMID, DEFAULT_MANDANT);
        }
        if (options.users.isEmpty()) {
            options.user(DEFAULT_USER, DEFAULT_PASSWORD);
        }
        if (options.workDir == null) {
            options.workDir = new File(System.getProperty("java.io.tmpdir"), "local-stand-in-servers");
        }
        this.options = options;
        this.world = new World(options);
        this.signing = new SigningModule(world);
        File keyStore = ensureKeyStore(options.workDir);
        this.trustStore = new File(options.workDir, "localhost-trust.p12");
        ensureTrustStore(keyStore, trustStore);
        this.clientContext = trustingContext(trustStore);
        SSLContext serverContext = serverContext(keyStore);
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-stand-in-server");
            t.setDaemon(true);
            return t;
        });
        try {
            List<Http.Module> directory = List.of(new AuthModule(world, List.of(AuthModule.LOGIN_BASE), true), new GeoModule(world));
            customerAuth = new AuthModule(world, List.of(options.accountPath), false);
            clik = new RestModule(world);
            List<Http.Module> customer = List.of(customerAuth, new PadModule(world), clik,
                    new RestModule(world, "v1", RestModule.CLIK_V1_PATH, false));
            List<Http.Module> sign = List.of(signing);
            listen(options.directoryPort, serverContext, directory);
            listen(options.directoryHttpPort, null, directory);
            listen(options.customerPort, serverContext, customer);
            listen(options.customerHttpPort, null, customer);
            listen(options.signingPort, serverContext, sign);
        } catch (IOException | RuntimeException e) {
            stop();
            throw e;
        }
    }

    /** Starts with the defaults (ports of the app's mock environment, one AMID, one user). */
    public static LocalServers start() throws Exception {
        return start(new Options());
    }

    public static LocalServers start(Options options) throws Exception {
        return new LocalServers(options);
    }

    public void stop() {
        for (HttpServer s : servers) {
            s.stop(0);
        }
        servers.clear();
        executor.shutdownNow();
    }

    @Override
    public void close() {
        stop();
    }

    public Options options() {
        return options;
    }

    /** The account URL the directory hands out, e.g. "https://localhost:20443/abacus". */
    public String accountUrl() {
        return options.accountUrl();
    }

    /** The directory URL of the app's mock environment, "https://localhost:10443/directory/v1". */
    public String directoryUrl() {
        return "https://localhost:" + options.directoryPort + AuthModule.DIRECTORY_BASE;
    }

    public String signingUrl() {
        return "https://localhost:" + options.signingPort + SigningModule.BASE;
    }

    /** PKCS12 trust store (the JDK's CAs plus the localhost certificate), password {@value #STORE_PASSWORD}. */
    public File trustStore() {
        return trustStore;
    }

    /** An SSLContext that trusts the JDK's CAs and this server's certificate. */
    public SSLContext sslContext() {
        return clientContext;
    }

    /**
     * Makes this JVM trust the server: SSLContext default, HttpsURLConnection's default socket
     * factory (Spring's RestTemplate) and the javax.net.ssl.trustStore properties (OkHttp clients
     * built afterwards take their trust manager from them).
     */
    public void installTrust() {
        installTrust(trustStore);
    }

    /**
     * The same for a trust store written by an earlier start (e.g. a server run with main() in
     * another process; its trust store is "localhost-trust.p12" in the work directory).
     */
    public static void installTrust(File trustStore) {
        try {
            SSLContext context = trustingContext(trustStore);
            SSLContext.setDefault(context);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (Exception e) {
            throw new IllegalStateException("cannot read trust store " + trustStore, e);
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /**
     * The one-time onboarding code an invitation e-mail carries for the user to the client of the
     * AMID; the app exchanges it at the account's sign-in for the tokens.
     */
    public String onboardingCode(String user, String amid) {
        synchronized (world) {
            World.User u = world.users.get(user);
            Tenant t = world.tenantsByAmid.get(amid);
            if (u == null || t == null) {
                throw new IllegalArgumentException("unknown user " + user + " or AMID " + amid);
            }
            return customerAuth.onboardingCode(u, t);
        }
    }

    /**
     * The approver of the AMID's client decides on a trip the app uploaded and that waits for
     * approval: status "approved" or "rejected". False when there is no such trip.
     */
    public boolean decideTrip(String amid, String tripId, String status) throws ReflectiveOperationException {
        synchronized (world) {
            return clik.decide(world.tenantsByAmid.get(amid).mandant, tripId, status);
        }
    }

    /** "METHOD path -> status" of every request so far, oldest first. */
    public List<String> requestLog() {
        synchronized (requestLog) {
            return new ArrayList<>(requestLog);
        }
    }

    /**
     * Everything the stand-in holds, as JSON: per client the uploaded entries (with state and
     * document parts), presence periods, mailboxes, absence requests, decisions, process
     * instances, device records and the clik v2.1 entries and entry collections; and the signing
     * service's objects.
     */
    public String snapshotJson() {
        synchronized (world) {
            JsonObject o = new JsonObject();
            JsonArray tenants = new JsonArray();
            for (Tenant t : world.tenantsByAmid.values()) {
                t.processPayments();
                JsonObject x = new JsonObject();
                x.addProperty("amid", t.amid);
                x.addProperty("mandant", t.mandant);
                JsonArray payments = new JsonArray();
                for (Tenant.Payment p : t.payments.values()) {
                    JsonObject pj = p.toState();
                    pj.add("payment", p.json);
                    JsonObject parts = new JsonObject();
                    p.parts.forEach((k, v) -> parts.addProperty(k, v.length));
                    pj.add("parts", parts);
                    payments.add(pj);
                }
                x.add("payments", payments);
                x.add("timePeriods", World.array(t.timePeriods.values()));
                JsonObject boxes = new JsonObject();
                for (Map.Entry<String, List<Tenant.Msg>> e : t.mailboxes.entrySet()) {
                    JsonArray items = new JsonArray();
                    e.getValue().forEach(m -> {
                        JsonObject item = m.toItem();
                        item.addProperty("type", m.type);
                        items.add(item);
                    });
                    World.Person p = t.persons.get(e.getKey().replace("sent:", ""));
                    boxes.add((e.getKey().startsWith("sent:") ? "sent:" : "") + (p != null ? p.name : e.getKey()), items);
                }
                x.add("mailboxes", boxes);
                JsonObject approvals = new JsonObject();
                t.approvals.forEach((k, v) -> approvals.add(t.persons.get(k).name, World.array(v.values())));
                x.add("approvals", approvals);
                x.add("decisions", World.array(t.decisions));
                JsonArray instances = new JsonArray();
                t.instances.values().forEach(i -> instances.add(i.item));
                x.add("processInstances", instances);
                JsonObject records = new JsonObject();
                t.deviceRecords.forEach(records::add);
                x.add("deviceRecords", records);
                x.add("clik", clik.snapshot(t.mandant));
                tenants.add(x);
            }
            o.add("tenants", tenants);
            o.add("signing", signing.snapshot());
            return new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(o);
        }
    }

    // ---------------------------------------------------------------------------------------------

    private void listen(int port, SSLContext tls, List<Http.Module> modules) throws IOException {
        if (port <= 0) {
            return;
        }
        List<InetAddress> addresses = new ArrayList<>();
        addresses.add(InetAddress.getByName(options.bindAddress));
        if (InetAddress.getByName(options.bindAddress).isLoopbackAddress()) {
            // "localhost" may resolve to ::1 first
            addresses.add(InetAddress.getByName("::1"));
        }
        for (int i = 0; i < addresses.size(); i++) {
            HttpServer server;
            try {
                if (tls != null) {
                    HttpsServer https = HttpsServer.create(new InetSocketAddress(addresses.get(i), port), 64);
                    https.setHttpsConfigurator(new HttpsConfigurator(tls));
                    server = https;
                } else {
                    server = HttpServer.create(new InetSocketAddress(addresses.get(i), port), 64);
                }
            } catch (IOException e) {
                if (i == 0) {
                    throw new IOException("cannot listen on " + addresses.get(i) + ":" + port + ": " + e.getMessage(), e);
                }
                continue; // no IPv6 loopback here
            }
            String scheme = tls != null ? "https" : "http";
            server.createContext("/", exchange -> dispatch(exchange, scheme, modules));
            server.setExecutor(executor);
            server.start();
            servers.add(server);
        }
    }

    private void dispatch(HttpExchange exchange, String scheme, List<Http.Module> modules) throws IOException {
        Http.Res res = null;
        String line = exchange.getRequestMethod() + " " + scheme + ":" + exchange.getLocalAddress().getPort() + exchange.getRequestURI();
        try {
            Http.Req req = new Http.Req(exchange, scheme);
            for (Http.Module m : modules) {
                res = m.handle(req);
                if (res != null) {
                    break;
                }
            }
            if (res == null) {
                res = Http.Res.json(404, AuthModule.problem("nothing at " + req.path));
            }
        } catch (Exception | LinkageError e) {
            e.printStackTrace();
            res = Http.Res.json(500, AuthModule.problem(e.toString()));
        }
        requestLog.add(line + " -> " + res.status);
        Http.send(exchange, res);
    }

    // ---------------------------------------------------------------------------------------------
    // certificate

    /** The key store with a self-signed certificate for localhost, made with keytool if missing or expiring. */
    private static synchronized File ensureKeyStore(File dir) throws Exception {
        Files.createDirectories(dir.toPath());
        File ks = new File(dir, "localhost.p12");
        if (ks.isFile()) {
            try {
                KeyStore store = load(ks);
                X509Certificate cert = (X509Certificate) store.getCertificate("localhost");
                cert.checkValidity(new java.util.Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30)));
                return ks;
            } catch (Exception e) {
                // unreadable or expiring: make a new one
            }
        }
        File tmp = new File(dir, "localhost-" + ProcessHandle.current().pid() + ".p12");
        Files.deleteIfExists(tmp.toPath());
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1,ip:0:0:0:0:0:0:0:1",
                "-keystore", tmp.getPath(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD,
                "-noprompt").redirectErrorStream(true).start();
        String out = new String(Http.readAll(p.getInputStream()), StandardCharsets.UTF_8);
        if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) {
            throw new IllegalStateException("keytool failed: " + out);
        }
        Files.move(tmp.toPath(), ks.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        return ks;
    }

    /** Writes the trust store: the JDK's CAs plus the localhost certificate. */
    private static synchronized void ensureTrustStore(File keyStore, File trustStore) throws Exception {
        X509Certificate cert = (X509Certificate) load(keyStore).getCertificate("localhost");
        if (trustStore.isFile()) {
            try {
                if (cert.equals(load(trustStore).getCertificate("localhost-stand-in"))) {
                    return;
                }
            } catch (Exception e) {
                // rewrite
            }
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        File cacerts = new File(System.getProperty("java.home"), "lib/security/cacerts");
        if (cacerts.isFile()) {
            KeyStore jdk = KeyStore.getInstance(KeyStore.getDefaultType());
            try (InputStream in = new FileInputStream(cacerts)) {
                jdk.load(in, null);
            }
            for (Enumeration<String> aliases = jdk.aliases(); aliases.hasMoreElements(); ) {
                String alias = aliases.nextElement();
                if (jdk.isCertificateEntry(alias)) {
                    trust.setCertificateEntry(alias, jdk.getCertificate(alias));
                }
            }
        }
        trust.setCertificateEntry("localhost-stand-in", cert);
        File tmp = new File(trustStore.getParentFile(), "trust-" + ProcessHandle.current().pid() + ".p12");
        try (OutputStream out = new FileOutputStream(tmp)) {
            trust.store(out, STORE_PASSWORD.toCharArray());
        }
        Files.move(tmp.toPath(), trustStore.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    private static KeyStore load(File file) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, STORE_PASSWORD.toCharArray());
        }
        return store;
    }

    private static SSLContext serverContext(File keyStore) throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(load(keyStore), STORE_PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** An SSLContext trusting the certificates of a PKCS12 trust store such as {@link #trustStore()}. */
    public static SSLContext trustingContext(File trustStore) throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(load(trustStore));
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, tmf.getTrustManagers(), null);
        return ctx;
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * Runs the stand-in until killed. Arguments: --amid AMID=MANDANT, --user NAME:PASSWORD (both
     * repeatable), --bind ADDRESS, --poll-rounds N, --processing-ms N, --work-dir DIR, --no-http.
     */
    public static void main(String[] args) throws Exception {
        Options o = new Options();
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            String v = i + 1 < args.length ? args[i + 1] : null;
            switch (a) {
                case "--amid":
                    o.amid(v.substring(0, v.indexOf('=')), Integer.parseInt(v.substring(v.indexOf('=') + 1)));
                    i++;
                    break;
                case "--user":
                    o.user(v.substring(0, v.indexOf(':')), v.substring(v.indexOf(':') + 1));
                    i++;
                    break;
                case "--bind":
                    o.bindAddress = v;
                    i++;
                    break;
                case "--poll-rounds":
                    o.jobPollRounds = Integer.parseInt(v);
                    i++;
                    break;
                case "--processing-ms":
                    o.padProcessingMillis = Long.parseLong(v);
                    o.clikProcessingMillis = Long.parseLong(v);
                    i++;
                    break;
                case "--work-dir":
                    o.workDir = new File(v);
                    i++;
                    break;
                case "--no-http":
                    o.directoryHttpPort = 0;
                    o.customerHttpPort = 0;
                    break;
                default:
                    System.err.println("unknown argument " + a);
                    System.err.println("usage: LocalServers [--amid AMID=MANDANT]... [--user NAME:PASSWORD]... [--bind ADDRESS]"
                            + " [--poll-rounds N] [--processing-ms N] [--work-dir DIR] [--no-http]");
                    System.exit(2);
            }
        }
        LocalServers s = start(o);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Local stand-in servers running (stop with Ctrl-C)");
        System.out.println("  directory  " + s.directoryUrl());
        System.out.println("  account    " + s.accountUrl() + "  (pad: " + s.accountUrl() + "/pad)");
        System.out.println("  signing    " + s.signingUrl());
        System.out.println("  AMIDs      " + o.amids + ", users " + o.users.keySet());
        System.out.println("  trust store " + s.trustStore() + " (PKCS12, password " + STORE_PASSWORD + ")");
        Thread.currentThread().join();
    }
}
