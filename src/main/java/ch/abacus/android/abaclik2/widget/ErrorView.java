/*
 * Shows an error in a TextView both as its error indicator and its text, and hides the view when
 * the error is null.
 */
package ch.abacus.android.abaclik2.widget;

import android.view.View;
import android.widget.TextView;

public class ErrorView
{
  public static void setError(final TextView view, final CharSequence error)
  {
    view.setError(error, null);
    view.setText(error);
    view.setVisibility(error != null ? View.VISIBLE : View.GONE);
  }
}
