/*
 * Connects the views of the zone details layout to the fields of ZoneDetailsActivity and sends
 * clicks on the entry and exit trigger rows to its onClickTriggers. The constructor looks up every
 * view at once. unbind clears the activity fields and both click listeners and then hands over to
 * the parent binding. The target reference works as a flag, so unbind can succeed only once for
 * each binding.
 */
package ch.abacus.android.abaclik2.activity.zone;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding;

/**
 * Both trigger rows share one click handler, which tells entry from exit by the clicked view's id.
 */
public class ZoneDetailsActivity_ViewBinding extends AbaCliKActivity_ViewBinding {
  /**
   * This holds the activity until unbind. The null value afterwards marks the binding as cleared.
   */
  private ZoneDetailsActivity target;

  private View entryTriggerRowView;

  private View exitTriggerRowView;

  public ZoneDetailsActivity_ViewBinding(ZoneDetailsActivity target) {
    // Binds against the window decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public ZoneDetailsActivity_ViewBinding(final ZoneDetailsActivity target, View source) {
    // The parent binds its own fields first, before this class binds the zone-specific views.
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType fails at once if the id is missing from the layout or the view has
    // another type. A broken layout therefore shows up when the screen opens, not on first use.
    target.minimumTimeRow = Utils.findRequiredViewAsType(source, R.id.minimumTimeRow, "field 'minimumTimeRow'", LinearLayout.class);
    target.maximumTimeRow = Utils.findRequiredViewAsType(source, R.id.maximumTimeRow, "field 'maximumTimeRow'", LinearLayout.class);
    target.beaconUUIdText = Utils.findRequiredViewAsType(source, R.id.beaconUUIdText, "field 'beaconUUIdText'", TextView.class);
    target.beaconUUIdDescription = Utils.findRequiredViewAsType(source, R.id.beaconUUIdDescription, "field 'beaconUUIdDescription'", TextView.class);
    target.beaconMajorDescription = Utils.findRequiredViewAsType(source, R.id.beaconMajorDescription, "field 'beaconMajorDescription'", TextView.class);
    target.beaconMinorDescription = Utils.findRequiredViewAsType(source, R.id.beaconMinorDescription, "field 'beaconMinorDescription'", TextView.class);
    target.entryTriggerCount = Utils.findRequiredViewAsType(source, R.id.entryTriggerCount, "field 'entryTriggerCount'", TextView.class);
    target.exitTriggerCount = Utils.findRequiredViewAsType(source, R.id.exitTriggerCount, "field 'exitTriggerCount'", TextView.class);
    target.autoBeaconConfigurationLayout = Utils.findRequiredViewAsType(source, R.id.autoBeaconConfigurationLayout, "field 'autoBeaconConfigurationLayout'", LinearLayout.class);
    // The rows have no field on the activity. They are kept here only so unbind can detach their
    // click listeners.
    view = Utils.findRequiredView(source, R.id.entryTriggerRow, "method 'onClickTriggers'");
    entryTriggerRowView = view;
    // DebouncingOnClickListener drops a second click that arrives right after the first, so a
    // double tap opens the trigger screen only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTriggers(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.exitTriggerRow, "method 'onClickTriggers'");
    exitTriggerRowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTriggers(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ZoneDetailsActivity target = this.target;
    // A second call to unbind fails here instead of dereferencing views that are already gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.minimumTimeRow = null;
    target.maximumTimeRow = null;
    target.beaconUUIdText = null;
    target.beaconUUIdDescription = null;
    target.beaconMajorDescription = null;
    target.beaconMinorDescription = null;
    target.entryTriggerCount = null;
    target.exitTriggerCount = null;
    target.autoBeaconConfigurationLayout = null;

    // The listeners are removed so the rows no longer hold the activity after unbinding.
    entryTriggerRowView.setOnClickListener(null);
    entryTriggerRowView = null;
    exitTriggerRowView.setOnClickListener(null);
    exitTriggerRowView = null;

    // The parent is cleared after this class, the reverse of binding order.
    super.unbind();
  }
}
