/*
 * Host callback that receives the entered four-character card number.
 */
package ch.abacus.android.abaclik2.dialog;

public interface PickCardNumberListener {
    void onSetCardNumber(String number);
}
