package ch.abacus.android.lib.util.android;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Activity helpers.
 */
public class ActivityUtils {

    /**
     * Returns the content view set on the activity (the first child of {@code android.R.id.content}), or null if
     * there is none.
     */
    public static View getContentView(Activity activity) {
        final View content = activity.findViewById(android.R.id.content);
        if (content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0) {
            return ((ViewGroup) content).getChildAt(0);
        }
        return null;
    }

}
