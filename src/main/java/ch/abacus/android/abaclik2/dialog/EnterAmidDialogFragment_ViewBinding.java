/*
 * Wires the enter-AMID dialog's views to its fragment. The constructor finds the connect button,
 * the AMID field and the cancel button in source, stores the first two in the fragment's fields,
 * and routes clicks, editor actions and text changes to the fragment's handlers. unbind reverses
 * this, clearing the fragment's fields and detaching each listener, and may run only once.
 */
package ch.abacus.android.abaclik2.dialog;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;

public class EnterAmidDialogFragment_ViewBinding implements Unbinder {
  private EnterAmidDialogFragment target;

  private View buttonConnectView;

  private View editAmidView;

  private TextWatcher editAmidTextWatcher;

  private View buttonCancelView;

  public EnterAmidDialogFragment_ViewBinding(final EnterAmidDialogFragment target, View source) {
    this.target = target;

    View view;
    // The description string names what needed this id and is used in the error raised when the
    // view is missing from source.
    view = Utils.findRequiredView(source, R.id.button_connect, "field 'buttonConnect' and method 'onClickButtonConnect'");
    target.buttonConnect = Utils.castView(view, R.id.button_connect, "field 'buttonConnect'", Button.class);
    buttonConnectView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not connect twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickButtonConnect();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_amid, "field 'editAmid', method 'onEditAmid', and method 'onChangeAmid'");
    target.editAmid = Utils.castView(view, R.id.edit_amid, "field 'editAmid'", EditText.class);
    editAmidView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.onEditAmid(p1, p2);
      }
    });
    // The watcher is kept in a field because removeTextChangedListener in unbind needs the same
    // instance; only onTextChanged forwards, passing the full current text.
    editAmidTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onChangeAmid(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(editAmidTextWatcher);
    view = Utils.findRequiredView(source, R.id.button_cancel, "method 'onClickButtonCancel'");
    buttonCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickButtonCancel();
      }
    });
  }

  @Override
  public void unbind() {
    EnterAmidDialogFragment target = this.target;
    // A second unbind fails here, since target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonConnect = null;
    target.editAmid = null;

    buttonConnectView.setOnClickListener(null);
    buttonConnectView = null;
    ((TextView) editAmidView).setOnEditorActionListener(null);
    ((TextView) editAmidView).removeTextChangedListener(editAmidTextWatcher);
    editAmidTextWatcher = null;
    editAmidView = null;
    buttonCancelView.setOnClickListener(null);
    buttonCancelView = null;
  }
}
