package ch.abacus.android.abaclik2.util;

import android.content.Context;

import com.bugfender.sdk.Bugfender;

/**
 * Encapsulates all the hassle with BugFender so nobody else will need to.
 */
public class BugFenderHelper {

    /**
     * The readable tag string.
     */
    private static final String TAG = BugFenderHelper.class.getName();

    /**
     * The key required to utilize BugFender services.
     */
    private static final String BUGFENDER_API_KEY_RELEASE = "YOUR_BUGFENDER_APP_KEY";

    /**
     * Makes install run at most once per process. Calls with enabled false do not set it, so a
     * later enabled call still installs.
     */
    private static boolean installed = false;

    public static void install(Context context, boolean enabled) {
        if (enabled && !installed) {
            installed = true;
            Bugfender.init(context, BUGFENDER_API_KEY_RELEASE, false);
            // Also forwards logcat output once installed.
            Bugfender.enableLogcatLogging();
        }
    }

}
