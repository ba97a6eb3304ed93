package ch.abacus.android.abaclik2.job;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import ch.abacus.android.abaclik2.AppLauncher;
import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.application.AbaClikApplicationModule;
import ch.abacus.android.abaclik2.sync.AbacusSyncWorker;
import ch.abacus.android.auth.authenticator.activity.AuthFlowActivity;
import ch.abacus.android.auth.authenticator.activity.AuthenticationWebViewActivity;

import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stubs.server.LocalServers;

/**
 * The stand-in server of a job test and a server account on it, connected from the app's start the way a
 * person does it. Its start and the browser's part of sign-in also serve AppWalk.
 */
public final class ServerAccount {

    /** An AMID as long as the field takes. */
    static final String AMID = "LOCAL";

    private ServerAccount() {
    }

    /** Starts the stand-in server (waiting while another run holds its fixed ports) and points the app at it. */
    public static LocalServers start() throws Exception {
        return start(new LocalServers.Options());
    }

    /** The same with the given options, for the client with the AMID. */
    static LocalServers start(LocalServers.Options options) throws Exception {
        for (int i = 0; ; i++) {
            try {
                final LocalServers server = LocalServers.start(options.amid(AMID, LocalServers.DEFAULT_MANDANT));
                server.installTrust();
                final Context context = RuntimeEnvironment.getApplication();
                AbaClikApplicationModule.getAbaCliKPreferenceManagerInstance(context).putString(
                        R.string.pref_key_abasky_environment, context.getString(R.string.pref_value_abasky_environment_mock));
                return server;
            } catch (java.io.IOException busy) {
                if (i == 300) {
                    throw busy;
                }
                Thread.sleep(1000);
            }
        }
    }

    /** Waits up to 30 s for the condition while the main looper runs. */
    static void await(LocalServers server, String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            AppLauncher.idle();
        }
        assertTrue("timed out waiting for " + what + " " + server.requestLog(), condition.getAsBoolean());
    }

    /** Lets the background syncs end: no sync pass runs on any thread and the server heard nothing new for a while. */
    static void drain(LocalServers server) throws InterruptedException {
        for (int i = 0, n = -1; i < 40 && (n != server.requestLog().size() || syncing()); i++) {
            n = server.requestLog().size();
            Thread.sleep(1500);
            AppLauncher.idle();
        }
    }

    static boolean syncing() {
        return Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().equals(AbacusSyncWorker.class.getName())));
    }

    /**
     * From the app's start: add account, connect with the AMID, sign in (the browser's part: the
     * authorization page redirects to the app), accept. The account's first sync then runs in the background.
     */
    static void connect(LocalServers server) throws Exception {
        final Activity add = AppLauncher.next(AppLauncher.launch());
        add.findViewById(R.id.connect_to_abacus_button).performClick();
        AppLauncher.idle();
        ((EditText) add.findViewById(R.id.edit_amid)).setText(AMID);
        await(server, "AMID check", () -> server.requestLog().stream().anyMatch(l -> l.contains("/clients/" + AMID)));
        add.findViewById(R.id.buttonContinue).performClick();
        final Activity details = AppLauncher.next(add);
        final TextView lookup = details.findViewById(R.id.status_text);
        await(server, "lookup", () -> server.requestLog().stream().anyMatch(l -> l.contains("openid-configuration"))
                && !lookup.getText().toString().equals(details.getString(R.string.status_connecting)));
        details.findViewById(R.id.oauth_start_button).performClick();
        await(server, "sign-in page", details::isFinishing);
        final Activity flow = AppLauncher.over(details, signIn(add, shadowOf(details).getNextStartedActivity()));
        await(server, "tokens", flow::isFinishing);
        final Activity connected = AppLauncher.next(flow);
        final TextView status = connected.findViewById(R.id.status_text);
        await(server, "connected", () -> status.getText().toString().equals(connected.getString(R.string.status_connected)));
        AppLauncher.menu(connected, R.string.action_accept);
        await(server, "saved", connected::isFinishing);
    }

    /**
     * The browser's part of sign-in, for an intent that opens the stand-in's authorization page (in a browser
     * or the app's web view): the page's redirect, handed to the app's redirect activity; null for other intents.
     */
    public static Intent signIn(Context context, Intent page) throws java.io.IOException {
        final Uri url = page.getData() != null ? page.getData() : (Uri) page.getParcelableExtra(AuthenticationWebViewActivity.EXTRA_URL);
        if (url == null || !url.toString().startsWith("https://localhost:")) {
            return null;
        }
        final HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
        c.setInstanceFollowRedirects(false);
        final String location = c.getHeaderField("Location");
        if (location == null || location.startsWith("http")) {
            return null;
        }
        final Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(location));
        redirect.setClassName(context, AuthFlowActivity.class.getName());
        return redirect;
    }
}
