package ch.abacus.android.abaclik2.manager.AbaClikBadge;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

/**
 * Sets the badge through the content provider of the Huawei launcher.
 */
public class HuaweiBadger extends BaseBadger
{
    private static final Uri CONTENT_URI = Uri.parse("content://com.huawei.android.launcher.settings/badge/");

    private Context context;

    public HuaweiBadger(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void setBadge(Integer count) {

        super.setBadge(count);

        Bundle extras = new Bundle();
        extras.putString("package", this.context.getPackageName());
        extras.putString("class", this.getLauncherClassName());
        extras.putInt("badgenumber", count);

        // Launchers other than Huawei's have no such provider; the call fails there.
        this.context.getContentResolver().call(CONTENT_URI, "change_badge", null, extras);
    }

    @Override
    public void clearBadge() {
        this.setBadge(0);
    }

}
