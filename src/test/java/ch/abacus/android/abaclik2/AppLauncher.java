package ch.abacus.android.abaclik2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import ch.abacus.android.abaclik2.application.AbaClikApplicationModule;
import ch.abacus.android.abaclik2.dashboard.DashboardTile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Starts activities the way Android does for the tests: the launcher from the manifest, then whatever
 * activity the app itself starts.
 */
public final class AppLauncher {

    /** The resumed and the stopped activities started here, and the one each was started over. */
    private static final Map<Activity, ActivityController<?>> RESUMED = new WeakHashMap<>();
    private static final Map<Activity, ActivityController<?>> STOPPED = new WeakHashMap<>();
    private static final Map<Activity, Activity> BELOW = new WeakHashMap<>();

    private AppLauncher() {
    }

    /** The manifest's MAIN/LAUNCHER activity, created, started and resumed; the introduction counts as seen. */
    public static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AbaClikApplicationModule.getAbaCliKPreferenceManagerInstance(context).putBoolean(R.string.pref_key_setup_wizard_show_on_start, false);
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Creates, starts and resumes the activity that the intent names; a list shows once its progress bar is gone. */
    public static Activity start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        RESUMED.put(controller.get(), controller);
        idle();
        View progress = controller.get().findViewById(R.id.progressBar);
        for (int i = 0; i < 300 && progress != null && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            idle();
        }
        return controller.get();
    }

    /** The activity that the given one started last (null if none), created, started and resumed over it. */
    public static Activity next(Activity from) throws Exception {
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : over(from, intent);
    }

    /**
     * Starts the intent's activity over the given one (or, if that one finished, over the one it gave way to),
     * as on a device: that one is paused before and stopped after, or destroyed if it finished.
     */
    public static Activity over(Activity from, Intent intent) throws Exception {
        idle();
        Activity below = front(from);
        ActivityController<?> controller = RESUMED.remove(below);
        if (controller != null) {
            controller.pause();
        }
        Activity activity = start(intent);
        if (controller != null && below.isFinishing()) {
            controller.stop().destroy();
        } else if (controller != null) {
            STOPPED.put(below, controller.stop());
        }
        if (!below.isFinishing()) {
            BELOW.put(activity, below);
        }
        return activity;
    }

    /** The activity in front once the given one finished: the first one below it that still runs. */
    public static Activity front(Activity activity) {
        while (activity.isFinishing() && BELOW.containsKey(activity)) {
            activity = BELOW.get(activity);
        }
        return activity;
    }

    /**
     * Runs what the main looper has queued; as on a device, a finished activity gives way to the one below, which
     * gets its result if it asked for one.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Activity top : BELOW.keySet().toArray(new Activity[0])) {
            // this test's activities only: the maps outlive a test
            ActivityController<?> controller = top.isFinishing() && top.getApplication() == RuntimeEnvironment.getApplication()
                    ? RESUMED.remove(top) : null;
            if (controller != null) {
                controller.pause();
                Activity below = front(top);
                ActivityController<?> stopped = STOPPED.remove(below);
                if (stopped != null) {
                    stopped.restart();
                }
                // the one that started it for a result gets that result before it resumes
                if (below == BELOW.get(top) && requestCode(top) >= 0) {
                    shadowOf(below).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                }
                if (stopped != null) {
                    RESUMED.put(below, stopped.resume());
                }
                // what its tasks posted before they ended runs before its destroy, as the device's queue has it first
                controller.stop();
                shadowOf(Looper.getMainLooper()).idle();
                controller.destroy();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** The request code the app started the activity with; -1 if not for a result, or not started by the app. */
    private static int requestCode(Activity activity) {
        Map<Intent.FilterComparison, Object> codes = ReflectionHelpers.getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "intentRequestCodeMap");
        Object code = codes.get(new Intent.FilterComparison(activity.getIntent()));
        return code == null ? -1 : ReflectionHelpers.<Integer>getField(code, "requestCode");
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

    /** A finger's swipe across the row from its end to its start, which slides its buttons out. */
    public static void slide(View row) {
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getWidth() - 10, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10, 0));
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
