/*
 * Holds the values of the zone edit form as public fields. Each annotated field is tied to a view
 * id, and a converter class where one is given, so the binding library can move values between
 * widgets and typed fields. Beacon and account fields reuse converters nested in the trigger and
 * expense forms.
 */
package ch.abacus.android.abaclik2.activity.zone;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.account.AccountSpinnerAdapter;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.persistence.greendao.GreenDaoEntitySerializer;
import ch.abacus.android.lib.viewmodel.annotation.BindInput;
import ch.abacus.android.lib.viewmodel.annotation.BindListInput;
import ch.abacus.android.lib.viewmodel.conversion.temporal.DurationConverter;
import ch.abacus.android.lib.viewmodel.forms.text.TrimmedTextConverter;

public class FormData {

    @BindInput(component = R.id.nameText, converter = TrimmedTextConverter.class)
    public String name;

    @BindInput(component = R.id.auto_beacon_configuration)
    public boolean autoBeaconConfigurationOn;

    /**
     * Beacon major and minor numbers are nullable Integers and share the trigger form's converter,
     * so both forms read beacon ids the same way.
     */
    @BindInput(component = R.id.beacon_major_number, converter = ch.abacus.android.abaclik2.activity.zone.trigger.FormData.BeaconNumberConverter.class)
    public Integer beaconMajorNumber;

    @BindInput(component = R.id.beacon_minor_number, converter = ch.abacus.android.abaclik2.activity.zone.trigger.FormData.BeaconNumberConverter.class)
    public Integer beaconMinorNumber;

    @BindInput(component = R.id.numberText, converter = TrimmedTextConverter.class)
    public String number;

    @BindInput(component = R.id.commentText, converter = TrimmedTextConverter.class)
    public String comment;

    /**
     * The account comes from a spinner filled by AccountSpinnerAdapter; the serializer handles the
     * stored entity.
     */
    @BindListInput(
        component = R.id.accountSpinner,
        listAdapter = AccountSpinnerAdapter.class,
        serializer = GreenDaoEntitySerializer.class,
        converter = ch.abacus.android.abaclik2.activity.expense.FormData.AccountSelectionConverter.class
    )
    public AbaCliKAccount account;

    @BindInput(component = R.id.durationMinimum, converter = ZoneDurationConverter.class)
    public Long minDuration;

    @BindInput(component = R.id.durationMaximum, converter = ZoneDurationConverter.class)
    public Long maxDuration;

    @BindInput(component = R.id.enableSwitch)
    public boolean enabled;

    /**
     * remoteId has no binding annotation, so no view fills it.
     */
    public String remoteId;

    /**
     * Gives the annotations a class with a no-argument constructor that fixes the HH_MM format.
     */
    public static class ZoneDurationConverter extends DurationConverter {
        public ZoneDurationConverter() {
            super(DurationConverter.Format.HH_MM);
        }
    }
}
