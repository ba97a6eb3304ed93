package ch.abacus.android.abaclik2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import ch.abacus.android.abaclik2.application.AbaClikApplicationModule;
import ch.abacus.android.abaclik2.dashboard.DashboardTile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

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

    /** Taps the shown options menu entry with the given title, in the menu the activity builds and prepares. */
    public static void menu(Activity activity, int title) {
        idle();
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        String text = activity.getString(title);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (text.contentEquals(item.getTitle()) && item.isVisible()) {
                activity.onOptionsItemSelected(item);
                idle();
                return;
            }
        }
        throw new AssertionError("no shown menu entry " + text + " in " + activity);
    }

    /** The dashboard tile with the given id on the home screen. */
    public static View tile(Activity home, String id) {
        View view = findTile(home.getWindow().getDecorView(), id);
        if (view == null) {
            throw new AssertionError("no tile " + id);
        }
        return view;
    }

    /** The dashboard tile with the given id under the view, or null. */
    public static View findTile(View view, String id) {
        if (view.getTag() instanceof DashboardTile && id.equals(((DashboardTile) view.getTag()).getId())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findTile(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
