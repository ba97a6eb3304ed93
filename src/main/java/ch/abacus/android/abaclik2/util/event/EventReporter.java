/*
 * Turns app events about accounts and items into named analytics events. Each report method fills
 * a Bundle with string labels or a count, keyed by EventConstants, and passes it with a fixed
 * event name to the injected EventTransport. Three private helpers map account, item and
 * zone-trigger types to fixed labels and throw AssertionError for any type they do not list, so a
 * new enum value must be mapped here before such an object is reported.
 */
package ch.abacus.android.abaclik2.util.event;

import android.os.Bundle;

import androidx.annotation.NonNull;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ZoneTrigger;

import com.google.common.base.Optional;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class EventReporter {

    /**
     * Filled by the injector after construction; a report method called before injection would
     * find it null.
     */
    @Inject
    EventTransport transport;


    /**
     * Non-business accounts are labelled Personal whatever their type; for business accounts only
     * ABACUS and STANDALONE have labels.
     */
    private String makeAccountType(final @NonNull AbaCliKAccount account) {
        if (!account.getBusiness()) {
            return "Personal";
        }
        switch (account.getTypeEnum()) {
            case ABACUS:
                return "Business Abacus";
            case STANDALONE:
                return "Business Standalone";
            default:
                throw new AssertionError();
        }
    }

    /**
     * Labels are fixed strings rather than enum names: for example, TRIP_EXPENSE becomes
     * TripExpense and DOCUMENTS_ONLY becomes Documents.
     */
    private String makeItemType(final @NonNull Item item) {
        switch (item.getTypeEnum()) {
            case ACTIVITY:
                return "Activity";
            case DOCUMENTS_ONLY:
                return "Documents";
            case EXPENSE:
                return "Expense";
            case TRIP_EXPENSE:
                return "TripExpense";
            case PRESENCE:
                return "Presence";
            default:
                throw new AssertionError();
        }
    }

    /**
     * Only BARCODE, BEACON, GEOFENCE and NFC are mapped; NFC stays upper case, while the others
     * are title case.
     */
    private String makeZoneTriggerType(final @NonNull ZoneTrigger trigger) {
        switch (trigger.getTypeEnum()) {
            case BARCODE:
                return "Barcode";
            case BEACON:
                return "Beacon";
            case GEOFENCE:
                return "Geofence";
            case NFC:
                return "NFC";
            default:
                throw new AssertionError();
        }
    }

    /**
     * Created and updated events carry the same single attribute and differ only in the event
     * name.
     */
    public void reportAccountCreated(final @NonNull AbaCliKAccount account) {
        final Bundle params = new Bundle();
        params.putString(EventConstants.ATTRIBUTE_NAME_ACCOUNT_TYPE, makeAccountType(account));
        transport.uploadCustom(params, "Account_Created");
    }

    public void reportAccountUpdated(final @NonNull AbaCliKAccount account) {
        final Bundle params = new Bundle();
        params.putString(EventConstants.ATTRIBUTE_NAME_ACCOUNT_TYPE, makeAccountType(account));
        transport.uploadCustom(params, "Account_Updated");
    }

    /**
     * Batch events carry only the count, stored as an int, with no account or item type.
     */
    public void reportItemBatchFlagged(final int count) {
        final Bundle params = new Bundle();
        params.putInt(EventConstants.ATTRIBUTE_NAME_COUNT, count);
        transport.uploadCustom(params, "Item_Batch_Flagged");
    }

    public void reportItemBatchSynchronized(final int count) {
        final Bundle params = new Bundle();
        params.putInt(EventConstants.ATTRIBUTE_NAME_COUNT, count);
        transport.uploadCustom(params, "Item_Batch_Synchronized");
    }

    public void reportItemBatchUnflagged(final int count) {
        final Bundle params = new Bundle();
        params.putInt(EventConstants.ATTRIBUTE_NAME_COUNT, count);
        transport.uploadCustom(params, "Item_Batch_Unflagged");
    }

    /**
     * The item type is always sent; account and zone-trigger types are added only when present, so
     * the same event name can arrive with one, two or three attributes.
     */
    public void reportItemCreated(final @NonNull Item item,
                                  final @NonNull Optional<AbaCliKAccount> optionalAccount,
                                  final @NonNull Optional<ZoneTrigger> optionalZone) {

        final Bundle params = new Bundle();
        params.putString(EventConstants.ATTRIBUTE_NAME_ITEM_TYPE, makeItemType(item));

        if (optionalAccount.isPresent()) {
            params.putString(EventConstants.ATTRIBUTE_NAME_ACCOUNT_TYPE, makeAccountType(optionalAccount.get()));
        }

        if (optionalZone.isPresent()) {
            params.putString(EventConstants.ATTRIBUTE_NAME_ZONE_TRIGGER_TYPE, makeZoneTriggerType(optionalZone.get()));
        }

        transport.uploadCustom(params, "Item_Created");
    }

    /**
     * Unlike in reportItemCreated, the account type here comes from the item itself and is always
     * included.
     */
    public void reportItemFlagged(final @NonNull Item item) {
        final Bundle params = new Bundle();
        params.putString(EventConstants.ATTRIBUTE_NAME_ACCOUNT_TYPE, makeAccountType(item.getAccount()));
        params.putString(EventConstants.ATTRIBUTE_NAME_ITEM_TYPE, makeItemType(item));
        transport.uploadCustom(params, "Item_Flagged");
    }

    public void reportItemUnflagged(final @NonNull Item item) {
        final Bundle params = new Bundle();
        params.putString(EventConstants.ATTRIBUTE_NAME_ACCOUNT_TYPE, makeAccountType(item.getAccount()));
        params.putString(EventConstants.ATTRIBUTE_NAME_ITEM_TYPE, makeItemType(item));
        transport.uploadCustom(params, "Item_Unflagged");
    }

    public void reportItemSynchronized(final @NonNull Item item) {
        final Bundle params = new Bundle();
        params.putString(EventConstants.ATTRIBUTE_NAME_ACCOUNT_TYPE, makeAccountType(item.getAccount()));
        params.putString(EventConstants.ATTRIBUTE_NAME_ITEM_TYPE, makeItemType(item));
        transport.uploadCustom(params, "Item_Synchronized");
    }
}
