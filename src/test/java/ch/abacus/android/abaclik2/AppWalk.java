package ch.abacus.android.abaclik2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import ch.abacus.android.abaclik2.job.ServerAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Starts the app under Robolectric from the manifest's launcher and prints what each screen shows.
 * Run: mvn -q test -Dtest=AppWalk [-Dserver] [-Dsteps="Text of a view to tap;type:some text;swipe;back"]
 * Each step taps the visible view with that text (or content description), also an entry of an open
 * drop-down or popup list; waits for a text to show ("wait:"); types into the focused or first empty
 * field ("type:"); swipes the first pager to its next page ("swipe", or "swipe back"); taps the
 * notification with that title ("notification:"); or presses back. A step waits up to 30 s for what it
 * needs; then a second passes with its frames drawn, and a started activity is shown, the one below it
 * paused and stopped as on a device. With -Dserver the stand-in server runs, the app uses it, and the
 * walk plays the browser's part of sign-in. Where Robolectric's native graphics run, each screen is
 * also saved as target/screen-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppWalk {

    private int screen;
    private int toasts;
    private final boolean server = System.getProperty("server") != null;
    /** The activity shown. */
    private Activity activity;

    @Test
    public void walk() throws Exception {
        if (server) {
            ServerAccount.start();
        }
        Context context = RuntimeEnvironment.getApplication();
        start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("> " + step);
            if (step.equals("back")) {
                activity.onBackPressed();
            } else if (step.startsWith("type:")) {
                ((EditText) await("a field to type into", () -> find(activity, view -> view instanceof EditText
                        && (view.isFocused() || ((EditText) view).getText().length() == 0)))).setText(step.substring(5));
            } else if (step.equals("swipe") || step.equals("swipe back")) {
                swipe(await("a pager", () -> find(activity, view -> view instanceof ViewPager)), step.equals("swipe back"));
            } else if (step.startsWith("notification:")) {
                String title = step.substring(13);
                await("notification " + title, () -> notifications().stream()
                        .filter(n -> title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE))))
                        .findFirst().orElse(null)).contentIntent.send();
            } else {
                String label = step.startsWith("wait:") ? step.substring(5) : step;
                View view = await(label, () -> find(activity, v -> v.isEnabled() && (v instanceof TextView && label.contentEquals(((TextView) v).getText())
                        || v.getContentDescription() != null && label.contentEquals(v.getContentDescription()))));
                if (!step.startsWith("wait:")) {
                    tap(view);
                }
            }
            frames(activity.getWindow().getDecorView());
            follow(true);
        }
    }

    /** What is wanted, waiting up to 30 s (for the app's background work) while following the app's screens. */
    private <T> T await(String what, Supplier<T> wanted) throws Exception {
        T found = wanted.get();
        for (int i = 0; found == null && i < 300; i++) {
            Thread.sleep(100);
            follow(false);
            found = wanted.get();
        }
        if (found == null) {
            show();
            throw new AssertionError("nothing shows " + what);
        }
        return found;
    }

    /** Shows the intent's activity, started over the shown one (if any), and goes on to what it starts itself. */
    private void start(Intent intent) throws Exception {
        activity = activity == null ? AppLauncher.start(intent) : AppLauncher.over(activity, intent);
        Intent next = started();
        if (next == null) {
            activity = AppLauncher.front(activity);
            show();
            return;
        }
        if (next.getComponent() == null || !activity.isFinishing()) {
            shadowOf(activity).getNextStartedActivity();
            System.out.println("(" + activity.getClass().getSimpleName() + " started " + next + ")");
            show();
        }
        if (next.getComponent() != null) {
            start(next);
        }
    }

    /**
     * Runs what the main looper has queued, then goes on to the activity the app started or to the one a
     * finished one gave way to, and shows it (or, if always, the unchanged one).
     */
    private void follow(boolean always) throws Exception {
        AppLauncher.idle();
        Intent next = started();
        if (next != null && next.getComponent() != null) {
            start(next);
            return;
        }
        Activity shown = activity;
        activity = AppLauncher.front(activity);
        if (always || activity != shown) {
            show();
        }
    }

    /** The intent the app started last; with the server, a sign-in page's redirect to the app in its place. */
    private Intent started() throws Exception {
        Intent next = shadowOf(activity).getNextStartedActivity();
        Intent redirect = server && next != null ? ServerAccount.signIn(activity, next) : null;
        return redirect != null ? redirect : next;
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The activity's window and the popups and dialogs opened over it. */
    private static List<View> windows(Activity activity) {
        View root = activity.getWindow().getDecorView();
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        return views.contains(root) ? views.subList(views.indexOf(root), views.size()) : List.of(root);
    }

    /** A finger's swipe across the pager, to its next page (or back). */
    private static void swipe(View pager, boolean back) {
        float from = pager.getWidth() * (back ? 0.1f : 0.9f);
        float to = pager.getWidth() - from;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(time, time + 20 * i, action, from + (to - from) * i / 10, pager.getHeight() / 2f, 0);
            pager.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** A second passes on the main looper, its frames drawn (which runs the views' scrolls). */
    private static void frames(View root) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(new Canvas(bitmap));
        }
    }

    /** Taps the view (a field takes the focus) or the one around it that takes taps; in a list (such as a drop-down's) its entry. */
    private static void tap(View view) {
        if (view instanceof EditText) {
            view.requestFocus();
        }
        View clickable = view;
        while (!clickable.isClickable() && !(clickable.getParent() instanceof AbsListView) && clickable.getParent() instanceof View) {
            clickable = (View) clickable.getParent();
        }
        if (clickable.getParent() instanceof AbsListView) {
            AbsListView list = (AbsListView) clickable.getParent();
            int position = list.getPositionForView(clickable);
            list.performItemClick(clickable, position, list.getItemIdAtPosition(position));
        } else {
            (clickable.isClickable() ? clickable : view).performClick();
        }
    }

    private void show() {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName() + "  title: " + activity.getTitle());
        for (View window : windows(activity)) {
            print(window, "  ");
        }
        for (Notification notification : notifications()) {
            System.out.println("  [notification] " + notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screen-" + (++screen) + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  (picture: " + file + ")");
        } catch (Throwable e) {
            System.out.println("  (no picture: " + e + ")");
        }
    }

    private void print(View view, String indent) {
        if (!shows(view)) {
            return;
        }
        if (view instanceof TextView && (((TextView) view).getText().length() > 0 || view instanceof EditText)) {
            TextView text = (TextView) view;
            String kind = view instanceof EditText ? "field" : view instanceof Button || view.isClickable() ? "button" : "text";
            CharSequence shown = text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")";
            System.out.println(indent + "[" + kind + "] " + shown);
        } else if (view.getContentDescription() != null && view.isClickable()) {
            System.out.println(indent + "[button] " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }

    /** Whether the view shows: visible, and not beside its parent's width (as a pager's other pages are). */
    private static boolean shows(View view) {
        if (view.getVisibility() != View.VISIBLE || !(view.getParent() instanceof ViewGroup)) {
            return view.getVisibility() == View.VISIBLE;
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        return parent.getWidth() == 0 || view.getRight() > parent.getScrollX() && view.getLeft() < parent.getScrollX() + parent.getWidth();
    }

    /** The visible view that is wanted, topmost window first (null if none). */
    private static View find(Activity activity, Predicate<View> wanted) {
        List<View> windows = windows(activity);
        for (int i = windows.size() - 1; i >= 0; i--) {
            View found = find(windows.get(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, Predicate<View> wanted) {
        if (!shows(view)) {
            return null;
        }
        if (wanted.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
