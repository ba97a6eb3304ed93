/*
 * Reads the link in an activity's launch intent through Firebase Dynamic Links. When the link path
 * ends with the onboarding operation's path, it opens OnboardingActivity with the whole link as an
 * extra. Both listeners are scoped to the activity, and failures are only logged.
 */
package ch.abacus.android.abaclik2.activity.link;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import ch.abacus.android.abaclik2.activity.onboarding.OnboardingActivity;
import ch.abacus.android.abaclik2.activity.onboarding.OnboardingExtra;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

public class LinkHandler {
    private static final String TAG = LinkHandler.class.getName();

    public static void handle(Activity activity) {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(activity.getIntent())
                .addOnFailureListener(activity, e -> Log.wtf(TAG, e))
                .addOnSuccessListener(activity, data -> {
                    if (data == null) return;

                    final String path = data.getLink().getPath();
                    if (path == null) return;

                    // This is a suffix match, so any prefix is accepted, and a path that matches
                    // no operation is ignored.
                    if (path.endsWith(LinkOperation.ONBOARDING.path)) {
                        doOnboarding(activity, data.getLink());
                    }
                });
    }

    private static void doOnboarding(Activity activity, Uri link) {
        final Intent onboardingIntent = new Intent(activity, OnboardingActivity.class);
        onboardingIntent.putExtra(OnboardingExtra.LINK.key, link);
        activity.startActivity(onboardingIntent);

        // Only a dedicated LinkActivity closes; any other caller stays beneath the onboarding
        // screen.
        if (activity instanceof LinkActivity) {
            activity.finish();
        }
    }
}
