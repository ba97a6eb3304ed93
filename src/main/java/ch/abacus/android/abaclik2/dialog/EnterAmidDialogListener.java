/*
 * Host callbacks for the AMID dialog: accept an AMID, or check one and report to the given
 * listener.
 */
package ch.abacus.android.abaclik2.dialog;

public interface EnterAmidDialogListener {
    void onSetAmid(String AMID);

    void onCheckAmid(String AMID, CheckAmidTaskListener listener);
}
