/*
 * Input filter that accepts typed or pasted text only when every inserted character is a letter or
 * digit, and rejects the whole insertion otherwise.
 */
package ch.abacus.android.abaclik2.activity.account;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;

class VerificationCodeInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        for (int i = start; i < end; i++) {
            // One bad character discards the entire insertion: pasting "AB-12" inserts nothing.
            // Returning null instead keeps the source as typed.
            if (!Character.isLetterOrDigit(source.charAt(i))) {
                if (source instanceof Spanned) {
                    return new SpannableString("");
                } else {
                    return "";
                }
            }
        }

        return null;
    }
}
