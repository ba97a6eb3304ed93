/*
 * Connects the location permission dialog's no and on buttons to its cancel and request-permission
 * handlers through debounced click listeners; unbind detaches both and may run only once.
 */
package ch.abacus.android.abaclik2.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;

public class LocationPermissionDialogFragment_ViewBinding implements Unbinder {
  private LocationPermissionDialogFragment target;

  private View noButtonView;

  private View onButtonView;

  public LocationPermissionDialogFragment_ViewBinding(final LocationPermissionDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // Both button ids must exist in source; no fragment fields are assigned here, only listeners.
    view = Utils.findRequiredView(source, R.id.noButton, "method 'onClickButtonCancel'");
    noButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickButtonCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.onButton, "method 'onClickButtonRequestPermission'");
    onButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickButtonRequestPermission();
      }
    });
  }

  @Override
  public void unbind() {
    // Checking and clearing target first makes a repeated unbind throw before it touches the
    // already cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    noButtonView.setOnClickListener(null);
    noButtonView = null;
    onButtonView.setOnClickListener(null);
    onButtonView = null;
  }
}
