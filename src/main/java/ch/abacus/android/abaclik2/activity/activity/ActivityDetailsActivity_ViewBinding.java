/*
 * Connects ActivityDetailsActivity's view fields and click handlers to its inflated layout, and
 * undoes the connection on unbind. The constructor first lets the base binding do its part. It
 * then looks up each required view by id, assigns it to the activity, and attaches click and
 * long-click listeners that forward to the activity's handler methods. unbind clears this class's
 * fields and listeners before calling the base class, and may run only once.
 */
package ch.abacus.android.abaclik2.activity.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding;

public class ActivityDetailsActivity_ViewBinding extends AbaCliKActivity_ViewBinding {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private ActivityDetailsActivity target;

  /**
   * The four clickable views are kept so that unbind can remove their listeners.
   */
  private View view7f0a0116;

  private View view7f0a0119;

  private View view7f0a011b;

  private View view7f0a011c;

  /**
   * Uses the window's decor view as the search root, so the activity's content view must already
   * be set or the required-view lookups fail.
   */
  public ActivityDetailsActivity_ViewBinding(ActivityDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ActivityDetailsActivity_ViewBinding(final ActivityDetailsActivity target, View source) {
    // The base binding runs first, so inherited fields and listeners are in place before this
    // class's own.
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws an IllegalStateException naming the given field when the id is not
    // found. The typed variant also throws when the view is not of the requested class.
    target.barcodeRow = Utils.findRequiredView(source, R.id.barcode_row, "field 'barcodeRow'");
    target.barcodeText = Utils.findRequiredViewAsType(source, R.id.barcode_text, "field 'barcodeText'", TextView.class);
    target.attachmentsLayout = Utils.findRequiredViewAsType(source, R.id.attachments, "field 'attachmentsLayout'", ViewGroup.class);
    target.attachmentsList = Utils.findRequiredViewAsType(source, R.id.attachmentsList, "field 'attachmentsList'", RecyclerView.class);
    target.quantityRow = Utils.findRequiredViewAsType(source, R.id.quantity_row, "field 'quantityRow'", LinearLayout.class);
    target.backgroundView = Utils.findRequiredViewAsType(source, R.id.backgroundView, "field 'backgroundView'", LinearLayout.class);
    // hourlyRateRow is bound to the rate_text id as a plain View.
    target.hourlyRateRow = Utils.findRequiredView(source, R.id.rate_text, "field 'hourlyRateRow'");
    target.flipper1 = Utils.findRequiredViewAsType(source, R.id.flipper_1, "field 'flipper1'", ViewFlipper.class);
    target.flipper2 = Utils.findRequiredViewAsType(source, R.id.flipper_2, "field 'flipper2'", ViewFlipper.class);
    target.flipper3 = Utils.findRequiredViewAsType(source, R.id.flipper_3, "field 'flipper3'", ViewFlipper.class);
    target.flipper4 = Utils.findRequiredViewAsType(source, R.id.flipper_4, "field 'flipper4'", ViewFlipper.class);
    target.timer = Utils.findRequiredViewAsType(source, R.id.timer_text, "field 'timer'", TextView.class);
    target.totalAmount = Utils.findRequiredViewAsType(source, R.id.total_amount, "field 'totalAmount'", TextView.class);
    target.currencySpinner = Utils.findRequiredViewAsType(source, R.id.currency_spinner, "field 'currencySpinner'", TextView.class);
    target.totalDuration = Utils.findRequiredViewAsType(source, R.id.total_duration, "field 'totalDuration'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_pause, "method 'onClickButtonPause'");
    view7f0a0116 = view;
    // DebouncingOnClickListener ignores clicks that follow too quickly after the previous one, so
    // a rapid double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickButtonPause();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_scan, "method 'onClickButtonScan' and method 'onLongClickScan'");
    view7f0a0119 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickButtonScan();
      }
    });
    // The handler's boolean return decides whether the long press is consumed. When it returns
    // true, the platform does not also deliver a normal click.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongClickScan();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_start, "method 'onClickButtonStart'");
    view7f0a011b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickButtonStart();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_stop, "method 'onClickButtonStop'");
    view7f0a011c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickButtonStop();
      }
    });
  }

  @Override
  public void unbind() {
    ActivityDetailsActivity target = this.target;
    // A second unbind fails here rather than clearing an activity that is already detached.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.barcodeRow = null;
    target.barcodeText = null;
    target.attachmentsLayout = null;
    target.attachmentsList = null;
    target.quantityRow = null;
    target.backgroundView = null;
    target.hourlyRateRow = null;
    target.flipper1 = null;
    target.flipper2 = null;
    target.flipper3 = null;
    target.flipper4 = null;
    target.timer = null;
    target.totalAmount = null;
    target.currencySpinner = null;
    target.totalDuration = null;

    // Removing the listeners drops the views' references to the activity held by the handler
    // closures.
    view7f0a0116.setOnClickListener(null);
    view7f0a0116 = null;
    view7f0a0119.setOnClickListener(null);
    view7f0a0119.setOnLongClickListener(null);
    view7f0a0119 = null;
    view7f0a011b.setOnClickListener(null);
    view7f0a011b = null;
    view7f0a011c.setOnClickListener(null);
    view7f0a011c = null;

    // The base class is unbound last, the reverse of the constructor's order.
    super.unbind();
  }
}
