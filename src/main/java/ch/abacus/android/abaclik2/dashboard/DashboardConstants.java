/*
 * Drag and animation values shared across the dashboard; the drag elevation is 5 dp converted to
 * pixels.
 */
package ch.abacus.android.abaclik2.dashboard;

import ch.abacus.android.lib.util.DisplayUtils;

public interface DashboardConstants {

    int ANIMATION_DURATION = 400;

    float DRAG_SCALE = 1.1f;
    float DRAG_ELEVATION = DisplayUtils.dpToPx(5.0f);
}
