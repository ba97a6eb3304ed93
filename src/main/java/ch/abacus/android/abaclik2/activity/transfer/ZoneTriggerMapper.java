/*
 * Maps an imported zone trigger DTO field by field onto a new ZoneTrigger entity and formats a
 * trigger for messages. It holds no state and sets no link to a zone.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import ch.abacus.android.abaclik2.data.ZoneTrigger;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ZoneTriggerMapper {
    @Inject
    public ZoneTriggerMapper() {}

    public String describe(final DataImport.ZoneTriggerDto trigger) {
        // type goes through %d, so it must be an integer type, or String.format throws an
        // IllegalFormatConversionException.
        return String.format("zone trigger '%s' (%d)", trigger.name, trigger.type);
    }

    public ZoneTrigger map(final DataImport.ZoneTriggerDto source) {
        final ZoneTrigger target = new ZoneTrigger();

        // Each listed DTO field is copied unchanged; the geofence, barcode and NFC values are all
        // set whatever the trigger type.
        target.setAction(source.action);
        target.setBarcodeId(source.barcodeId);
        target.setDeleted(source.deleted);
        target.setEnabled(source.enabled);
        target.setEnabledLocally(source.enabledLocally);
        target.setGeofenceLatitude(source.geofenceLatitude);
        target.setGeofenceLongitude(source.geofenceLongitude);
        target.setGeofenceRadius(source.geofenceRadius);
        target.setName(source.name);
        target.setNfcId(source.nfcId);
        target.setRemoteId(source.remoteId);
        target.setType(source.type);

        return target;
    }
}
