/*
 * Connects a trip row holder to its layout views and click handlers. The constructor finds each
 * required view in the source view and assigns it to the matching holder field. For the slider and
 * its five buttons it also keeps the view here and installs a click listener that calls the
 * holder's handler method. unbind clears the holder's fields, then detaches those six listeners
 * and drops the kept views, so it must follow construction and may run only once.
 */
package ch.abacus.android.abaclik2.activity.trip;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public class TripListAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder receiving the bound views; unbind sets it to null, which is how a second unbind call is
   * detected.
   */
  private TripListAdapter.ItemViewHolder target;

  /**
   * Each of these six fields keeps a view that got a click listener, so unbind can still remove
   * the listener after the holder's own fields are nulled.
   */
  private View sliderClickListenerView;

  private View sliderButtonMailView;

  private View sliderButtonSynchronizeView;

  private View sliderButtonEditView;

  private View sliderButtonUnflagView;

  private View sliderButtonDeleteView;

  /**
   * target is final so the anonymous listeners can capture it and call its handlers directly,
   * independent of this binding's target field.
   */
  public TripListAdapter$ItemViewHolder_ViewBinding(final TripListAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    target.account = Utils.findRequiredViewAsType(source, R.id.account, "field 'account'", TextView.class);
    target.approvalDenied = Utils.findRequiredView(source, R.id.approvalDenied, "field 'approvalDenied'");
    target.approvalGranted = Utils.findRequiredView(source, R.id.approvalGranted, "field 'approvalGranted'");
    target.dayFrom1 = Utils.findRequiredViewAsType(source, R.id.dayFrom1, "field 'dayFrom1'", TextView.class);
    target.dayFrom2 = Utils.findRequiredViewAsType(source, R.id.dayFrom2, "field 'dayFrom2'", TextView.class);
    target.dayTo1 = Utils.findRequiredViewAsType(source, R.id.dayTo1, "field 'dayTo1'", TextView.class);
    target.dayTo2 = Utils.findRequiredViewAsType(source, R.id.dayTo2, "field 'dayTo2'", TextView.class);
    View view;
    // The slider is fetched once as a plain View and then cast, so one instance serves as both the
    // holder field and the click source; the description names both field and method for the
    // lookup's error message.
    view = Utils.findRequiredView(source, R.id.slider, "field 'slider' and method 'onClick'");
    target.slider = Utils.castView(view, R.id.slider, "field 'slider'", LayerSliderLayout.class);
    sliderClickListenerView = view;
    // DebouncingOnClickListener forwards clicks to doClick but suppresses repeated clicks in quick
    // succession; the clicked view argument is ignored because each handler reads its trip from
    // the holder.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    // The five slider buttons repeat the same steps: look up, store on the holder, keep locally,
    // attach a listener forwarding to one handler.
    view = Utils.findRequiredView(source, R.id.sliderButtonMail, "field 'sliderButtonMail' and method 'onClickMail'");
    target.sliderButtonMail = view;
    sliderButtonMailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMail();
      }
    });
    view = Utils.findRequiredView(source, R.id.sliderButtonSynchronize, "field 'sliderButtonSynchronize' and method 'onClickSynchronize'");
    target.sliderButtonSynchronize = view;
    sliderButtonSynchronizeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSynchronize();
      }
    });
    view = Utils.findRequiredView(source, R.id.sliderButtonEdit, "field 'sliderButtonEdit' and method 'onClickEdit'");
    target.sliderButtonEdit = view;
    sliderButtonEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEdit();
      }
    });
    view = Utils.findRequiredView(source, R.id.sliderButtonUnflag, "field 'sliderButtonUnflag' and method 'onClickUnflag'");
    target.sliderButtonUnflag = view;
    sliderButtonUnflagView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickUnflag();
      }
    });
    view = Utils.findRequiredView(source, R.id.sliderButtonDelete, "field 'sliderButtonDelete' and method 'onClickDelete'");
    target.sliderButtonDelete = view;
    sliderButtonDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDelete();
      }
    });
    target.synchronizationMessage = Utils.findRequiredView(source, R.id.synchronizationMessage, "field 'synchronizationMessage'");
    target.synchronizationMessageBody = Utils.findRequiredViewAsType(source, R.id.synchronizationMessageBody, "field 'synchronizationMessageBody'", TextView.class);
    target.synchronizationMessageHeader = Utils.findRequiredViewAsType(source, R.id.synchronizationMessageHeader, "field 'synchronizationMessageHeader'", TextView.class);
    target.wasSynchronized = Utils.findRequiredView(source, R.id.wasSynchronized, "field 'wasSynchronized'");
    target.validationMessage = Utils.findRequiredView(source, R.id.validationMessage, "field 'validationMessage'");
    target.validationMessageBody = Utils.findRequiredViewAsType(source, R.id.validationMessageBody, "field 'validationMessageBody'", TextView.class);
    // The three label views form one array in the order tripLabel1, tripLabel2, tripLabel3, which
    // bind relies on; arrayFilteringNull drops null entries.
    target.labels = Utils.arrayFilteringNull(Utils.<TextView>findRequiredViewAsType(source, R.id.tripLabel1, "field 'labels'", TextView.class), Utils.<TextView>findRequiredViewAsType(source, R.id.tripLabel2, "field 'labels'", TextView.class), Utils.<TextView>findRequiredViewAsType(source, R.id.tripLabel3, "field 'labels'", TextView.class));
  }

  @Override
  public void unbind() {
    TripListAdapter.ItemViewHolder target = this.target;
    // Reading and clearing target first makes a repeated unbind throw instead of clearing the
    // holder twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.account = null;
    target.approvalDenied = null;
    target.approvalGranted = null;
    target.dayFrom1 = null;
    target.dayFrom2 = null;
    target.dayTo1 = null;
    target.dayTo2 = null;
    target.slider = null;
    target.sliderButtonMail = null;
    target.sliderButtonSynchronize = null;
    target.sliderButtonEdit = null;
    target.sliderButtonUnflag = null;
    target.sliderButtonDelete = null;
    target.synchronizationMessage = null;
    target.synchronizationMessageBody = null;
    target.synchronizationMessageHeader = null;
    target.wasSynchronized = null;
    target.validationMessage = null;
    target.validationMessageBody = null;
    target.labels = null;

    // Listeners are removed through the locally kept views because the holder's fields were
    // already cleared above.
    sliderClickListenerView.setOnClickListener(null);
    sliderClickListenerView = null;

    sliderButtonMailView.setOnClickListener(null);
    sliderButtonMailView = null;

    sliderButtonSynchronizeView.setOnClickListener(null);
    sliderButtonSynchronizeView = null;

    sliderButtonEditView.setOnClickListener(null);
    sliderButtonEditView = null;

    sliderButtonUnflagView.setOnClickListener(null);
    sliderButtonUnflagView = null;

    sliderButtonDeleteView.setOnClickListener(null);
    sliderButtonDeleteView = null;
  }
}
