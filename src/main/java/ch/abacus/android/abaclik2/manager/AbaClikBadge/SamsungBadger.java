/*
 * After the base class's setBadge runs, this badger broadcasts BADGE_COUNT_UPDATE carrying the
 * count, this app's package name and the launcher class name; clearing sends a count of zero.
 */
package ch.abacus.android.abaclik2.manager.AbaClikBadge;

import android.content.Context;
import android.content.Intent;

public class SamsungBadger extends BaseBadger
{
    private Context context;

    public SamsungBadger(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void setBadge(Integer count) {

        // Call set badge in Base Class
        super.setBadge(count);

        // Create Intent for Samsung Badger
        Intent samsungBadge = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        samsungBadge.putExtra("badge_count", count);
        samsungBadge.putExtra("badge_count_package_name", this.context.getPackageName());
        samsungBadge.putExtra("badge_count_class_name", this.getLauncherClassName());

        // Send
        this.context.sendBroadcast(samsungBadge);
    }

    @Override
    public void clearBadge() {
        // Clearing reuses setBadge, so both the base class step and the broadcast run with 0.
        this.setBadge(0);
    }

}
