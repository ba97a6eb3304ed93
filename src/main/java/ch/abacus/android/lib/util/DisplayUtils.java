/*
 * Reads metrics from the system-wide Resources, so no Context is needed.
 */
package ch.abacus.android.lib.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Display metrics of the device's default display.
 */
public class DisplayUtils {

    private DisplayUtils() {
    }

    private static DisplayMetrics getDisplayMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    /**
     * Converts density-independent pixels to pixels.
     */
    public static float dpToPx(float dp) {
        // Scales by the display density; for example, 10 dp at density 2.0 gives 20 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics());
    }

    public static int getDisplayWidthPx() {
        return getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeightPx() {
        return getDisplayMetrics().heightPixels;
    }

}
