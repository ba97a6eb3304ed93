package ch.abacus.android.abaclik2.manager.AbaClikBadge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the launcher badgers: remembers the count last set. Subclasses pass the count on to their
 * launcher and use {@link #getLauncherClassName()} to name the badged activity.
 */
public class BaseBadger {

    private final Context context;

    protected Integer count;

    public BaseBadger(Context context) {
        this.context = context;
    }

    public void setBadge(Integer count) {
        this.count = count;
    }

    public void clearBadge() {
        this.setBadge(0);
    }

    /**
     * Returns the class name of the app's launcher activity, or null if the app has none.
     */
    protected String getLauncherClassName() {
        final Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null) {
            return null;
        }
        final ComponentName component = launchIntent.getComponent();
        return component != null ? component.getClassName() : null;
    }

}
