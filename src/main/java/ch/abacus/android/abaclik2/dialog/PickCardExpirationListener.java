/*
 * Host callback that receives the picked card expiry as a UTC date.
 */
package ch.abacus.android.abaclik2.dialog;

import java.util.Date;

public interface PickCardExpirationListener {
    void onSetCardExpiration(Date date);
}
