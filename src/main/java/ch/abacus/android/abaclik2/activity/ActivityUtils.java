/*
 * Extends the library activity helpers with app-specific theme and transition handling, passed
 * between activities through intent extras. applyTheme copies the source activity's theme extra
 * into a new intent, or falls back to the source activity's manifest theme when the target
 * declares none. applyTransitionsOnEnter and applyTransitionsOnLeave read an animation id from the
 * extras, defaulting to a fade, and pair it with a matching animation for the other activity.
 * pickTheme maps an item type to a section theme.
 */
package ch.abacus.android.abaclik2.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.Log;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.Item;

public class ActivityUtils extends ch.abacus.android.lib.util.android.ActivityUtils {

    private static final String TAG = ch.abacus.android.abaclik2.activity.ActivityUtils.class.getName();

    public static final String EXTRA_THEME = ActivityUtils.class.getName() + ":theme";
    public static final String EXTRA_TRANSITION_ENTER = ActivityUtils.class.getName() + ":transitionEnter";
    public static final String EXTRA_TRANSITION_LEAVE = ActivityUtils.class.getName() + ":transitionLeave";

    public static void applyTheme(Activity srcActivity, Intent destIntent) {
        // A theme the caller has already set wins and is never overwritten.
        if (destIntent.hasExtra(EXTRA_THEME)) {
            return;
        }
        final int currentTheme = srcActivity.getIntent().getIntExtra(EXTRA_THEME, 0);
        int nextTheme = currentTheme;
        // With no theme extra on the source, the source's manifest theme is used only when the
        // target's manifest theme is 0. A target with its own theme keeps it, and nextTheme stays
        // 0.
        if (nextTheme == 0) {
            try {
                if (destIntent.getComponent() != null) {
                    ActivityInfo nextActivityInfo = srcActivity.getPackageManager().getActivityInfo(destIntent.getComponent(), 0);
                    if (nextActivityInfo != null && nextActivityInfo.theme == 0) {
                        nextActivityInfo = srcActivity.getPackageManager().getActivityInfo(srcActivity.getComponentName(), 0);
                        nextTheme = nextActivityInfo.theme;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "failed to lookup theme resource id", e);
            }
        }
        if (nextTheme != 0) {
            destIntent.putExtra(EXTRA_THEME, nextTheme);
        }
    }

    private static void applyTransitions(Activity activity, int resTransitionIn) {
        // Only these four animation ids are accepted; any other id from the extras throws
        // AssertionError.
        switch (resTransitionIn) {
            // The fade animations pair with force_activity on the opposite side of the transition,
            // incoming for fade-out and outgoing for fade-in.
            case R.anim.fade_activity_in:
                activity.overridePendingTransition(resTransitionIn, R.anim.force_activity);
                break;
            case R.anim.fade_activity_out:
                activity.overridePendingTransition(R.anim.force_activity, resTransitionIn);
                break;
            case R.anim.slide_activity_right_in:
                activity.overridePendingTransition(resTransitionIn, R.anim.slide_activity_right_out);
                break;
            case R.anim.slide_activity_left_in:
                activity.overridePendingTransition(resTransitionIn, R.anim.slide_activity_left_out);
                break;
            default:
                throw new AssertionError();
        }
    }

    public static void applyTransitionsOnEnter(Activity activity, Intent startupIntent) {
        final int resTransitionIn = startupIntent.getIntExtra(EXTRA_TRANSITION_ENTER, R.anim.fade_activity_in);
        applyTransitions(activity, resTransitionIn);
    }

    public static void applyTransitionsOnLeave(Activity resumeActivity) {
        final int resTransitionIn = resumeActivity.getIntent().getIntExtra(EXTRA_TRANSITION_LEAVE, R.anim.fade_activity_out);
        applyTransitions(resumeActivity, resTransitionIn);
    }

    public static int pickTheme(Item.Type type) {
        return pickTheme(type, false);
    }

    public static int pickTheme(Item.Type type, boolean isTimesheets) {
        // A null type selects the base theme.
        if (type == null) {
            return R.style.activityTheme;
        } else {
            switch (type) {
                case PRESENCE:
                    return R.style.activityTheme_section_presence;
                case ACTIVITY:
                    // Only ACTIVITY takes the timesheets flag into account.
                    return isTimesheets
                            ? R.style.activityTheme_section_timesheets
                            : R.style.activityTheme_section_activities;
                case EXPENSE:
                    return R.style.activityTheme_section_expenses;
                case TRIP_EXPENSE:
                    return R.style.activityTheme_section_expenses;
                case DOCUMENTS_ONLY:
                    return R.style.activityTheme_section_documents;
            }
        }
        // Reached only for an enum constant that the switch does not list.
        throw new AssertionError();
    }

}
