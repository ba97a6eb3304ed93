/*
 * Synchronises expense entries between the local database and the REST API, first downloading and
 * then uploading. onPerformSync builds an item-type filter from the sync extras. It then reads
 * each server entry for items marked for download and merges it through insertOrReplace. Next it
 * locks the items marked for upload, gives them remote ids, signs PDF attachments where signing is
 * available, validates them and sends the valid ones in a single batch. The response entries are
 * merged back in upload order. insertOrReplace turns a server entry into an item, keeping the
 * local id, status, timesheet and attachment ids, and writes status and validation errors back to
 * the stored item.
 */
package ch.abacus.android.abaclik2.api.clik.v2_1.sync.handler;

import android.content.Context;
import android.content.SyncResult;
import android.util.Log;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.api.RestSyncHandler;
import ch.abacus.android.abaclik2.api.ValidationResult;
import ch.abacus.android.abaclik2.api.clik.ApiHelper;
import ch.abacus.android.abaclik2.api.clik.v2_1.ApiHelperV2;
import ch.abacus.android.abaclik2.api.clik.v2_1.EntryValidatorV2;
import ch.abacus.android.abaclik2.api.clik.v2_1.sync.base.RestSyncHandlerV2;
import ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper.DBToEntryMapper;
import ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper.EntryToDBMapper;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.manager.TripManager;
import ch.abacus.android.abaclik2.signing.PdfSigner;
import ch.abacus.android.abaclik2.signing.client.SigningException;
import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abaclik2.sync.base.SyncHandler;
import ch.abacus.android.abainbox.util.UuidGenerator;
import ch.abacus.android.lib.message.ErrorDescriptor;
import ch.abacus.android.lib.message.Status;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.lib.util.android.ParcelableUtils;
import ch.abacus.android.message.LogMessage;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.api.ClikApi;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.ConstraintViolation;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Entry;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.EntryStatus;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.FormattedString;
import ch.abacus.api.impl.clik.v2_1.client_retrofit2.util.ApiUtils;

import io.zerocopy.json.validator.SchemaViolation;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.inject.Inject;

import retrofit2.Response;

public class EntryRestSyncHandler extends RestSyncHandlerV2 {
    private static final String TAG = EntryRestSyncHandler.class.getCanonicalName();

    private final boolean DOWNLOAD_ALL = false;
    private final boolean SAVE_UNKNOWN = false;
    private final boolean FAIL_ON_INVALID_RESPONSE_ENTRY = false;
    private final boolean DETACH_NON_EXISTENT_ITEMS = false;

    /**
     * Key of the sync extra holding an ItemFilter serialized as a hex string.
     */
    public static final String EXTRA_ITEM_FILTER = "itemFilter";

    @Inject
    DaoSession daoSession;
    @Inject
    ItemManager itemManager;
    @Inject
    TripManager tripManager;
    @Inject
    PdfSigner attachmentSigner;
    @Inject
    AbaCliKAccountManager abaCliKAccountManager;
    @Inject
    AbaCliKPreferenceManager preferenceManager;
    @Inject
    AbaClikNotificationManager notificationManager;
    @Inject
    DBToEntryMapper dbToEntryMapper;
    @Inject
    EntryToDBMapper entryToDBMapper;
    @Inject
    UuidGenerator uuidGenerator;
    @Inject
    EntryValidatorV2 entryValidator;

    @Override
    public void onPerformSync(final Context context, final SyncHandler.Params params, final SyncResult syncResult, final ExecutionContext executionContext) throws Exception {
        // A missing or unreadable extra gives a null filter, which is replaced by an empty filter
        // so that the type defaults below still apply.
        ItemFilter filter = (ItemFilter) ParcelableUtils.parcelableFromHexString(params.extras.getString(EXTRA_ITEM_FILTER), ItemFilter.class.getClassLoader());
        if (filter == null) filter = new ItemFilter();

        // With no types set, the filter is limited to REST_API_TYPES. Otherwise it keeps only the
        // allowed types, so a filter asking for both a REST type and a non-REST type is narrowed
        // to the REST type. The filter changes only when retainAll actually removed something.
        if (filter.getTypes() == null) {
            filter.withTypes(Item.Type.REST_API_TYPES);
        } else {
            final EnumSet<Item.Type> types = EnumSet.copyOf(Arrays.asList(filter.getTypes()));
            if (types.retainAll(Item.Type.REST_API_TYPES)) {
                Log.e(TAG, "invalid item types in item filter");
                filter.withTypes(types);
            }
        }

        final ClikApi clikApi = getClikApi(executionContext, params);
        // The account's numeric mandant is sent to the API as a decimal string.
        final String mandant = Integer.toString(params.abaclikAccount.getMandant());
        final Date now = new Date();
        // Validation before upload is on by default and is turned off only when the
        // disable-validation preference is true.
        final boolean validationEnabled = !preferenceManager.getBoolean(R.string.pref_key_disable_validation, false);
        final ApiHelperV2 apiHelper = ApiHelper.getInstance().get(ApiHelperV2.class, params.abaclikAccount.getId());

        // Maps local item ids to remote ids for the items to download. Each entry is read from the
        // server one by one.
        final Map<Long, String> items = itemManager.loadItemsToDownload(params.abaclikAccount, true, filter);

        for (Map.Entry<Long, String> itemIdEntry : items.entrySet()) {
            final Response<Entry> entryResponse = RestSyncHandler.execute(executionContext, clikApi.readEntry(mandant, itemIdEntry.getValue()));
            // The body is only used in the success branch, because a failed response may carry no
            // body.
            final Entry entry = entryResponse.body();
            if (entryResponse.isSuccessful()) {
                // Each successful download is merged in its own transaction. The item is looked up
                // by the id the server returned, and checked exceptions from insertOrReplace are
                // wrapped because Runnable.run cannot throw them.
                daoSession.runInTx(new Runnable() {
                    @Override
                    public void run() {
                        final Item item = itemManager.loadByRemoteId(params.abaclikAccount, entry.getId());
                        if (item != null) {
                            try {
                                insertOrReplace(executionContext, apiHelper, params.abaclikAccount, item, entry);
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                        } else {
                            Log.w(TAG, "missing local item: " + itemIdEntry.getValue());
                        }
                    }
                });
            } else {
                daoSession.runInTx(new Runnable() {
                    @Override
                    public void run() {
                        final Item item = itemManager.loadByRemoteId(params.abaclikAccount, itemIdEntry.getValue());
                        if (item != null) {
                            if (entryResponse.code() == HttpURLConnection.HTTP_NOT_FOUND) {
                                Log.e(TAG, "item not found on server: " + itemIdEntry.getValue());
                            }
                            // A failed read is stored on the local item as a validation error that
                            // includes the HTTP code, for example "failed to download entry (HTTP
                            // 500)". The item is then saved.
                            itemManager.setValidationError(item, entryToDBMapper.toValidationErrors(new ConstraintViolation().message(new FormattedString().defaultFormatString("failed to download entry (HTTP " + entryResponse.code() + ")"))));
                            itemManager.updateInternal(item, false, false, true);
                        } else {
                            Log.e(TAG, "missing local item: " + itemIdEntry.getValue());
                        }
                    }
                });
            }
        }

        // The lock owner combines the class name and the account id, for example
        // "...EntryRestSyncHandler:7", so locks taken here can be released for the same owner.
        final String lockOwner = getClass().getName() + ':' + params.abaclikAccount.getId();
        final Set<Long> anItems = itemManager.loadItemsToUpload(params.abaclikAccount, filter);
        final Map<Long, Collection<SchemaViolation>> anItemsErrors = new HashMap<>();
        if (!anItems.isEmpty()) {
            // Only the ids that lockItems returns are processed. The finally block releases
            // exactly this set, even when an upload or merge throws.
            final Set<Long> lockedItems = itemManager.lockItems(lockOwner, anItems);
            try {
                final List<Item> validItems = new ArrayList<>();
                final List<Entry> validEntries = new ArrayList<>();
                for (final long itemId : lockedItems) {
                    // An item without a remote id gets a new UUID, which is saved before the
                    // upload. The id sent in the entry is the one insertOrReplace later compares
                    // with the server response.
                    Item item = daoSession.callInTxNoException(new Callable<Item>() {
                        @Override
                        public Item call() {
                            Item item = daoSession.getItemDao().loadDeep(itemId);
                            if (item != null) {
                                if (item.getRemoteId() == null) {
                                    item.setRemoteId(uuidGenerator.generate());
                                    itemManager.updateInternal(item, null, false, true);
                                }
                            }

                            return item;
                        }
                    });
                    if (item == null) {
                        Log.e(TAG, "Cannot load the item with ID " + itemId);
                        continue;
                    }
                    // A disabled item whose trip does not support tariffs is marked
                    // REMOTE_PROCESSED and is not uploaded.
                    if (item.getDisabled() && item.getTrip() != null && !item.getTrip().getSupportTariff()) {
                        item.setStatusEnum(Item.Status.REMOTE_PROCESSED);
                        itemManager.updateInternal(item, false, false, true);
                        continue;
                    }

                    final ValidationResult result = new ValidationResult();
                    // #SIGNATURE#
                    if (PdfSigner.isServiceAvailable(context, params.abaclikAccount, abaCliKAccountManager, preferenceManager)) {
                        try {
                            attachmentSigner.persistPdf(context, item);
                        } catch (SigningException eSigning) {
                            Log.e(TAG, "Could not persist PDF attachments", eSigning);
                            final SchemaViolation violation = new SchemaViolation();
                            violation.nonLocalizedMessage(context.getString(R.string.error_upload_failed));
                            result.schemaViolations.add(violation);
                        }
                    }
                    // The item is reloaded so that the entry is built from what is stored after
                    // signing.
                    item = daoSession.getItemDao().loadDeep(itemId);
                    if (item == null) {
                        Log.e(TAG, "Cannot reload the item with ID " + itemId);
                        continue;
                    }
                    // #SIGNATURE END#

                    final Entry entry = dbToEntryMapper.createEntry(itemManager, item, true);
                    if (validationEnabled) {
                        entryValidator.validateEntry(result, entry, true, apiHelper.getSchemaLoadCallback());
                    }
                    // The violations are saved on the item after every pass, whether or not any
                    // were found.
                    itemManager.saveValidationErrors(context, item, result.schemaViolations);

                    // Items and entries are added to their lists together, so position i in
                    // validItems matches position i in validEntries. The response pairing relies
                    // on this.
                    if (result.schemaViolations.isEmpty()) {
                        validItems.add(item);
                        validEntries.add(entry);
                    } else {
                        anItemsErrors.put(itemId, result.schemaViolations);
                        // An item that fails validation goes back to CREATED, and its violations
                        // are kept for the summary error below.
                        itemManager.updateItemStatus(context, item.getId(), Item.Status.CREATED);
                    }
                }

                // All valid entries are sent in a single createOrUpdateEntries call.
                final Response<List<Entry>> createdEntries = RestSyncHandler.execute(executionContext, clikApi.createOrUpdateEntries(mandant, validEntries));
                if (createdEntries.isSuccessful()) {
                    daoSession.runInTx(new Runnable() {
                        @Override
                        public void run() {
                            final List<Entry> createdEntryList = createdEntries.body();

                            if (createdEntryList == null) {
                                throw new RuntimeException("invalid batch response");
                            }
                            // The response must hold exactly as many entries as were sent, because
                            // entries are matched to items by position. A null or mismatched
                            // response throws inside the transaction instead of pairing the wrong
                            // items.
                            if (createdEntryList.size() != validEntries.size()) {
                                throw new RuntimeException("invalid batch response");
                            }

                            // the response entries are in the same order as the uploaded items
                            final Iterator<Item> itemsIt = validItems.iterator();
                            for (Entry entry : createdEntryList) {
                                Item item = itemsIt.next();

                                try {
                                    insertOrReplace(executionContext, apiHelper, params.abaclikAccount, item, entry);
                                } catch (Exception e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        }
                    });
                } else {
                    RestSyncHandler.addError(executionContext, "Failed to fetch entries", createdEntries);
                }
                if (!anItemsErrors.isEmpty()) {
                    // With one failing item, its detailed violation text becomes the error, or a
                    // null message if that text is blank. With several, a summary with counts is
                    // reported, for example 3 of 10 items.
                    if (anItemsErrors.size() == 1) {
                        final StringBuilder message = new StringBuilder();
                        apiHelper.appendValidationErrorMessage(context, message, anItemsErrors.values().iterator().next());
                        final String messageStr = message.toString();
                        executionContext.addError(new ErrorDescriptor(Status.Type.ERROR, 0, new Exception(StringUtils.isNullOrBlank(messageStr) ? null : messageStr)));
                    } else if (anItemsErrors.size() > 0) {
                        final String message = context.getString(R.string.validation_error_some_items_failed_validation, anItemsErrors.size(), anItems.size());
                        executionContext.addError(new ErrorDescriptor(Status.Type.ERROR, 0, new Exception(message)));
                    }
                }
            } finally {
                itemManager.unlockItems(lockOwner, lockedItems);
            }
        }
    }

    /**
     * Merges a server entry into the local data. If oldItem has a remote id that differs from the
     * entry id, it throws. Otherwise oldItem is refreshed from the database, so the comparisons
     * below use stored values.
     */
    private void insertOrReplace(ExecutionContext executionContext, ApiHelperV2 apiHelper, AbaCliKAccount abaCliKAccount, Item oldItem, Entry entry) throws Exception {
        if (oldItem != null) {
            if (oldItem.getRemoteId() != null && !Objects.equals(oldItem.getRemoteId(), entry.getId())) {
                throw new RuntimeException("ids don't match");
            }
            oldItem.refresh();
        }
        final ValidationResult result = new ValidationResult();
        // A response entry that fails validation is only logged as a warning. It is still mapped
        // and merged.
        entryValidator.validateEntry(result, entry, false, apiHelper.getSchemaLoadCallback());
        if (!result.schemaViolations.isEmpty()) {
            executionContext.log(LogMessage.Level.WARN, "validation of response entry failed:\n" +
                    violationsToExceptionMessage(result.schemaViolations).toString(), null);
        }

        // A new Item is built from the entry. The steps below copy local state onto it: the id,
        // possibly the status, attachment ids and the timesheet.
        final Item item = entryToDBMapper.createItem(itemManager, abaCliKAccount, entry);

        // for a valid replace: restore id and status, otherwise ignore
        if (oldItem != null) {
            // Restore the ID
            item.setId(oldItem.getId());
            // The old status is kept when it is INVALID, or when moving from the old entry status
            // to the new one is an allowed client transition. Otherwise the status computed by the
            // mapper from the entry stays.
            final EntryStatus oldEntryStatus = DBToEntryMapper.getEntryStatus(oldItem);
            final EntryStatus newEntryStatus = DBToEntryMapper.getEntryStatus(item);
            // Check if transition is allowed
            final Set<EntryStatus> allowedStates = ApiUtils.ALLOWED_CLIENT_ENTRY_STATE_TRANSITIONS.get(oldEntryStatus);
            if (oldItem.getStatusEnum() == Item.Status.INVALID || (allowedStates != null && allowedStates.contains(newEntryStatus))) {
                item.setStatusEnum(oldItem.getStatusEnum());
            }
        }

        // Handle failed updates
        if (item.getStatusEnum() == Item.Status.REMOTE_FAILED) {
            item.setStatusEnum(Item.Status.CREATED);
        }

        // Reuse the local ids of attachments that are already stored
        if (item.getId() != null) {
            // Attachments already stored for this item, matched by remote id, take their existing
            // local id and item id.
            for (Attachment attachment : item.getAttachments()) {
                final Attachment dbAttachment = itemManager.getAttachmentByRemoteId(item, attachment.getRemoteId());
                if (dbAttachment != null) {
                    attachment.setId(dbAttachment.getId());
                    attachment.setItemId(item.getId());
                }
            }
        }

        // Restore the timesheet
        if (oldItem != null) {
            item.setTimesheet(oldItem.getTimesheet());
        }
        // Restore meta-data
        if (oldItem != null) {
            // Changes are written back through oldItem. If the status changed, it takes the new
            // status and the status date is set to now. The validation error is always copied, and
            // the item is saved.
            if (!oldItem.getStatus().equals(item.getStatus())) {
                /** the status is computed by the {@link EntryToDBMapper} */
                oldItem.setStatusEnum(item.getStatusEnum());
                oldItem.setStatusDate(new Date());
            }
            oldItem.setValidationError(item.getValidationError());
            itemManager.updateInternal(oldItem, false, false, true);
        }
    }

    /**
     * Joins violations with newlines as "property : rule: message", or as "rule: message" when the
     * property is null or empty. For example, property amount, rule minimum and message "must be
     * >= 0" give "amount : minimum: must be >= 0". An empty list gives an empty builder.
     */
    private StringBuilder violationsToExceptionMessage(List<SchemaViolation> violations) {
        final StringBuilder message = new StringBuilder();
        for (SchemaViolation v : violations) {
            if (message.length() > 0) message.append("\n");
            if (!(v.getProperty() == null || v.getProperty().isEmpty())) {
                message.append(v.getProperty());
                message.append(" : ");
            }
            message.append(v.getRule());
            message.append(": ");
            message.append(v.getMessage());
        }
        return message;
    }
}
