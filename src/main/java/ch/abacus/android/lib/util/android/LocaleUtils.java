package ch.abacus.android.lib.util.android;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import java.util.Locale;

/**
 * Locale helpers.
 */
public class LocaleUtils {

    private LocaleUtils() {
    }

    /**
     * Returns the primary locale the resources of the context are resolved with.
     */
    public static Locale getPrimaryResourceLocale(Context context) {
        final Configuration configuration = context.getResources().getConfiguration();
        if (!configuration.getLocales().isEmpty()) {
            return configuration.getLocales().get(0);
        }
        return Locale.getDefault();
    }

    /**
     * True if the layout direction of the context's configuration is right-to-left.
     */
    public static boolean isRTL(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

}
