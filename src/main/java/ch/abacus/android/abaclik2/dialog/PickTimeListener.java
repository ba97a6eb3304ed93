package ch.abacus.android.abaclik2.dialog;

/**
 * callback interface for PickTimeDialogFragment
 *
 */
public interface PickTimeListener {
    /**
     * called when all four digits of the time have been entered
     * @param time the time as String "hh:mm"
     */
    void onSetTime(String time);
}
