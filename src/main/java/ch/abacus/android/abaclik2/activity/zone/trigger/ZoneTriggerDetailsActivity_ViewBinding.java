/*
 * Binds ZoneTriggerDetailsActivity's views on top of those bound by AbaCliKActivity_ViewBinding.
 * The superclass constructor runs first. Then the name field, the barcode, beacon, geofence and
 * NFC sections, and the beacon and NFC icons are found in the source view and stored on the
 * activity. Taps on the barcode row and the beacon row call onScanBarcode and onScanBeacons
 * through debouncing listeners. unbind clears this class's bindings and then the superclass's, and
 * it throws if called twice.
 */
package ch.abacus.android.abaclik2.activity.zone.trigger;

import android.view.View;
import android.widget.EditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding;
import ch.abacus.android.lib.widget.IconView;

public class ZoneTriggerDetailsActivity_ViewBinding extends AbaCliKActivity_ViewBinding {
  private ZoneTriggerDetailsActivity target;

  private View barcodeIdRowView;

  private View beaconRowView;

  public ZoneTriggerDetailsActivity_ViewBinding(ZoneTriggerDetailsActivity target) {
    // Uses the window's decor view as the source, so the activity's content view must be set
    // before this runs, or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public ZoneTriggerDetailsActivity_ViewBinding(final ZoneTriggerDetailsActivity target, View source) {
    // The superclass binds its own views before the fields of this subclass are bound.
    super(target, source);

    this.target = target;

    View view;
    target.nameEditText = Utils.findRequiredViewAsType(source, R.id.nameText, "field 'nameEditText'", EditText.class);
    target.barcodeSection = Utils.findRequiredView(source, R.id.barcodeSection, "field 'barcodeSection'");
    target.beaconIcon = Utils.findRequiredViewAsType(source, R.id.beaconIcon, "field 'beaconIcon'", IconView.class);
    target.beaconSection = Utils.findRequiredView(source, R.id.beaconSection, "field 'beaconSection'");
    target.geofenceSection = Utils.findRequiredView(source, R.id.geofenceSection, "field 'geofenceSection'");
    target.nfcIcon = Utils.findRequiredViewAsType(source, R.id.nfcIcon, "field 'nfcIcon'", IconView.class);
    target.nfcSection = Utils.findRequiredView(source, R.id.nfcSection, "field 'nfcSection'");
    // The barcode and beacon rows are bound only for their clicks. They are not stored on the
    // activity, only in this binding so their listeners can be removed.
    view = Utils.findRequiredView(source, R.id.barcodeIdRow, "method 'onScanBarcode'");
    barcodeIdRowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScanBarcode();
      }
    });
    view = Utils.findRequiredView(source, R.id.beaconRow, "method 'onScanBeacons'");
    beaconRowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScanBeacons();
      }
    });
  }

  @Override
  public void unbind() {
    ZoneTriggerDetailsActivity target = this.target;
    // target is set to null first, so a repeated unbind throws instead of clearing things twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameEditText = null;
    target.barcodeSection = null;
    target.beaconIcon = null;
    target.beaconSection = null;
    target.geofenceSection = null;
    target.nfcIcon = null;
    target.nfcSection = null;

    barcodeIdRowView.setOnClickListener(null);
    barcodeIdRowView = null;
    beaconRowView.setOnClickListener(null);
    beaconRowView = null;

    // The superclass's bindings are cleared last, the reverse of the order in the constructor.
    super.unbind();
  }
}
