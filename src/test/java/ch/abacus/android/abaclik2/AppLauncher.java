package ch.abacus.android.abaclik2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import ch.abacus.android.abaclik2.application.AbaClikApplicationModule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts activities the way Android does for the tests: the launcher from the manifest, then whatever
 * activity the app itself starts.
 */
public final class AppLauncher {

    private AppLauncher() {
    }

    /** The manifest's MAIN/LAUNCHER activity, created, started and resumed; the introduction counts as seen. */
    public static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AbaClikApplicationModule.getAbaCliKPreferenceManagerInstance(context).putBoolean(R.string.pref_key_setup_wizard_show_on_start, false);
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Creates, starts and resumes the activity that the intent names. */
    public static Activity start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The activity that the given one started last (null if none), created, started and resumed. */
    public static Activity next(Activity from) throws Exception {
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /** Runs what the main looper has queued. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
