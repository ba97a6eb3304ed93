/*
 * Holds the values of the zone trigger edit form. Each annotated field names a view id and, for
 * text and numbers, a converter, so the form library can copy values between those views and these
 * fields. The beacon major and minor numbers go through BeaconNumberConverter. The trigger type
 * comes from a spinner backed by ZoneTriggerTypeSpinnerAdapter.
 */
package ch.abacus.android.abaclik2.activity.zone.trigger;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.geofence.GeoFence;
import ch.abacus.android.lib.viewmodel.annotation.BindInput;
import ch.abacus.android.lib.viewmodel.annotation.BindListInput;
import ch.abacus.android.lib.viewmodel.conversion.numeric.IntegerConverter;
import ch.abacus.android.lib.viewmodel.forms.text.TextConverter;

public class FormData {

    /**
     * Limits beacon numbers to 0 through 65535, the range of an unsigned 16-bit value. For
     * example, 70000 falls outside the allowed range.
     */
    public static class BeaconNumberConverter extends IntegerConverter {
        public BeaconNumberConverter() {
            super(true, 0, 65535);
        }
    }

    /**
     * This field has no binding annotation, so the form never fills it from a view. It has to be
     * set and read in code.
     */
    public GeoFence zoneGeoFence;

    @BindInput(component = R.id.nameText, converter = TextConverter.class)
    public String name;

    /**
     * No converter is given, so the switch's checked state maps straight to this boolean.
     */
    @BindInput(component = R.id.enableSwitch)
    public boolean enabled;

    @BindInput(component = R.id.barcodeId, converter = TextConverter.class)
    public String barcodeId;

    @BindInput(component = R.id.nfcId, converter = TextConverter.class)
    public String nfcId;

    @BindInput(component = R.id.beaconUniqueId, converter = TextConverter.class)
    public String beaconUniqueId;

    @BindInput(component = R.id.beaconMajorNumber, converter = BeaconNumberConverter.class)
    public Integer beaconMajorNumber;

    @BindInput(component = R.id.beaconMinorNumber, converter = BeaconNumberConverter.class)
    public Integer beaconMinorNumber;

    @BindListInput(component = R.id.typeSpinner, listAdapter = ZoneTriggerTypeSpinnerAdapter.class)
    public ZoneTrigger.Type type;

}
