package ch.abacus.android.abaclik2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Starts the app under Robolectric from the manifest's launcher and prints what each screen shows.
 * Run: mvn -q test -Dtest=AppWalk [-Dsteps="Text of a view to tap;type:some text;back"]
 * Each step taps the visible view with that text (or content description), types into the focused or
 * first empty field ("type:"), or presses back; a started activity is then shown. Where Robolectric's
 * native graphics run, each screen is also saved as target/screen-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppWalk {

    private int screen;
    /** The activities below the one shown, which it returns to when it finishes. */
    private final Deque<Activity> stack = new ArrayDeque<>();

    @Test
    public void walk() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = start(launch);
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("> " + step);
            if (step.equals("back")) {
                activity.onBackPressed();
            } else if (step.startsWith("type:")) {
                EditText field = findField(activity.getWindow().getDecorView());
                if (field == null) {
                    throw new AssertionError("no field to type into");
                }
                field.setText(step.substring(5));
            } else {
                View view = find(activity.getWindow().getDecorView(), step);
                if (view == null) {
                    throw new AssertionError("nothing visible shows \"" + step + "\"");
                }
                view.performClick();
            }
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                stack.push(activity);
                activity = start(next);
            } else {
                while (activity.isFinishing() && !stack.isEmpty()) {
                    activity = stack.pop();
                }
                show(activity);
            }
        }
    }

    private Activity start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && next.getComponent() != null && activity.isFinishing()) {
            return start(next);
        }
        if (next != null) {
            shadowOf(activity).getNextStartedActivity();
            System.out.println("(" + activity.getClass().getSimpleName() + " started " + next + ")");
            show(activity);
            if (next.getComponent() == null) {
                return activity;
            }
            stack.push(activity);
            return start(next);
        }
        show(activity);
        return activity;
    }

    private void show(Activity activity) {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName() + "  title: " + activity.getTitle());
        print(root, "  ");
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
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String kind = view instanceof EditText ? "field" : view instanceof Button || view.isClickable() ? "button" : "text";
            CharSequence shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText() : "(" + text.getHint() + ")";
            if (shown != null && shown.length() > 0) {
                System.out.println(indent + "[" + kind + "] " + shown);
            }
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

    private View find(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if ((view instanceof TextView && label.contentEquals(((TextView) view).getText()))
                || (view.getContentDescription() != null && label.contentEquals(view.getContentDescription()))) {
            View clickable = view;
            while (!clickable.isClickable() && clickable.getParent() instanceof View) {
                clickable = (View) clickable.getParent();
            }
            return clickable.isClickable() ? clickable : view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private EditText findField(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof EditText && (view.isFocused() || ((EditText) view).getText().length() == 0)) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findField(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
