package ch.abacus.android.abaclik2.restriction;

import android.app.Activity;

/**
 * Sends the app restrictions to another device using an NFC beam.
 */
public interface RestrictionBeamer {
    void beam(Activity activity);
}
