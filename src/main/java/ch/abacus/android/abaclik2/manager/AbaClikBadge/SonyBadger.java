/*
 * Passes each badge count to the Sony launcher as a broadcast that names this app's package and
 * launcher activity, after the base class stores the count.
 */
package ch.abacus.android.abaclik2.manager.AbaClikBadge;

import android.content.Context;
import android.content.Intent;

/**
 * Sets the badge through a broadcast to the Sony launcher; a count of 0 hides the badge.
 */
public class SonyBadger extends BaseBadger
{
    private Context context;

    public SonyBadger(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void setBadge(Integer count) {

        super.setBadge(count);

        Intent sonyBadge = new Intent("com.sonyericsson.home.action.UPDATE_BADGE");
        sonyBadge.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", this.getLauncherClassName());
        // A count of 0 or less hides the badge; the message extra carries the count as text, so 5
        // becomes "5".
        sonyBadge.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", count > 0);
        sonyBadge.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(count));
        sonyBadge.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", this.context.getPackageName());

        this.context.sendBroadcast(sonyBadge);
    }

    @Override
    public void clearBadge() {
        this.setBadge(0);
    }

}
