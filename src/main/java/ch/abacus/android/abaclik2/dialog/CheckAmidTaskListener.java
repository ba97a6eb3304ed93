/*
 * Callback for an AMID check result; null clears the dialog's status icon.
 */
package ch.abacus.android.abaclik2.dialog;

public interface CheckAmidTaskListener {
    void onCheckedAmid(Boolean result);
}
