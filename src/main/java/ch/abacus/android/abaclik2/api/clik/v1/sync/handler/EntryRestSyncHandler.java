/*
 * Synchronises expense items with the entry endpoints of the REST API v1, first downloading and
 * then uploading. The download phase reads each server entry that the item manager marks for
 * download and merges it into the matching local item through insertOrReplace. The upload phase
 * locks the pending items, gives each a remote ID, persists signed PDFs, maps the items to Entry
 * objects and validates them. It sends all valid entries in one batch and merges the response back
 * into the items by position. Validation failures are saved on each item and summarised as one
 * error in the ExecutionContext, and the locks are released in a finally block.
 */
package ch.abacus.android.abaclik2.api.clik.v1.sync.handler;

import android.content.Context;
import android.content.SyncResult;
import android.util.Log;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.api.RestSyncHandler;
import ch.abacus.android.abaclik2.api.ValidationResult;
import ch.abacus.android.abaclik2.api.clik.ApiHelper;
import ch.abacus.android.abaclik2.api.clik.v1.ApiHelperV1;
import ch.abacus.android.abaclik2.api.clik.v1.EntryValidatorV1;
import ch.abacus.android.abaclik2.api.clik.v1.sync.base.RestSyncHandlerV1;
import ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.DBToEntryMapper;
import ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.EntryToDBMapper;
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
import ch.abacus.api.gen.clik.v1.client.retrofit2.api.ClikApi;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.ConstraintViolation;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.Entry;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.EntryStatus;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.FormattedString;
import ch.abacus.api.impl.clik.v1.client_retrofit2.util.ApiUtils;

import io.zerocopy.json.validator.SchemaViolation;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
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

public class EntryRestSyncHandler extends RestSyncHandlerV1 {

    private static final String TAG = EntryRestSyncHandler.class.getName();

    /**
     * Key in params.extras for an ItemFilter stored as a hex-encoded parcel; if decoding yields
     * null, the sync uses a new, empty filter.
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
    EntryValidatorV1 entryValidator;

    private final boolean DOWNLOAD_ALL = false;
	private final boolean SAVE_UNKNOWN = false;
    /**
     * While false, a server entry that fails schema validation is logged as a warning and still
     * merged, rather than aborting insertOrReplace.
     */
    private final boolean FAIL_ON_INVALID_RESPONSE_ENTRY = false;
    /**
     * While true, an HTTP 404 on download marks the local item INVALID and stamps its status date.
     */
    private final boolean DETACH_NON_EXISTENT_ITEMS = true;

	/**
	 * Download runs before upload, so the upload phase sees items already updated from the server.
	 * Errors from the download transactions surface as RuntimeException and end the whole sync.
	 */
	@Override
	public void onPerformSync(final Context context, final SyncHandler.Params params, SyncResult syncResult, final ExecutionContext executionContext) throws Exception {
        ItemFilter itemFilter = ParcelableUtils.parcelableFromHexString(params.extras.getString(EXTRA_ITEM_FILTER), ItemFilter.class.getClassLoader());
        if (itemFilter == null) {
            itemFilter = new ItemFilter();
        }
        // With no types set, the filter is limited to the REST API types. Otherwise the set is
        // intersected with them, and retainAll returns true only if something was removed, which
        // logs and narrows the filter to the remaining types.
        if (itemFilter.getTypes() == null) {
            itemFilter.withTypes(Item.Type.REST_API_TYPES);
        } else {
            EnumSet<Item.Type> types = EnumSet.copyOf(Arrays.asList(itemFilter.getTypes()));
            if (types.retainAll(Item.Type.REST_API_TYPES)) {
                Log.e(TAG, "invalid item types in item filter");
                itemFilter.withTypes(types);
            }
        }

        final ClikApi clikApi = getClikApi(executionContext, params);
		// The mandant number is sent as a string path value in every API call below.
		final String mandantId = Integer.toString(params.abaclikAccount.getMandant());
        // One timestamp is shared by every item that the download phase marks INVALID.
        final Date date = new Date();
        // Validation is on unless the preference disabling it is set, and the preference defaults
        // to false.
        final boolean validationEnabled = !preferenceManager.getBoolean(R.string.pref_key_disable_validation, false);
        final ApiHelperV1 apiHelper = ApiHelper.getInstance().get(ApiHelperV1.class, params.abaclikAccount.getId());

		// Download
        final Map<Long, String> remoteIds = itemManager.loadItemsToDownload(params.abaclikAccount, true, itemFilter);
        for (final Map.Entry<Long, String> itemIdPair : remoteIds.entrySet()) {
            // One blocking request per item, in map order.
            final Response<Entry> entryResponse = RestSyncHandler.execute(executionContext, clikApi.readEntry(mandantId, itemIdPair.getValue()));
            final Entry entry = entryResponse.body();
            if (entryResponse.isSuccessful()) {
                // The item is looked up by the ID in the response body. Checked exceptions are
                // wrapped because Runnable cannot throw them, and the wrapper propagates out of
                // runInTx.
                daoSession.runInTx(new Runnable() {
                    @Override
                    public void run() {
                        Item item = itemManager.loadByRemoteId(params.abaclikAccount, entry.getId());
                        if (item != null) {
                            try {
                                insertOrReplace(executionContext, apiHelper, params.abaclikAccount, item, entry);
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                        } else {
                            Log.w(TAG, "missing local item: " + itemIdPair.getValue());
                        }
                    }
                });
            } else {
                // Any failed response stores a validation error naming the HTTP code, for example
                // "failed to download entry (HTTP 500)". Only a 404 also changes the status to
                // INVALID.
                daoSession.runInTx(new Runnable() {
                    @Override
                    public void run() {
                        Item item = itemManager.loadByRemoteId(params.abaclikAccount, itemIdPair.getValue());
                        if (item != null) {
                            if (entryResponse.code() == HttpURLConnection.HTTP_NOT_FOUND) {
                                Log.e(TAG, "item not found on server: " + itemIdPair.getValue());
                                if (DETACH_NON_EXISTENT_ITEMS) {
                                    item.setStatusEnum(Item.Status.INVALID);
                                    item.setStatusDate(date);
                                }
                            }
                            itemManager.setValidationError(item, entryToDBMapper.toValidationErrors(new ConstraintViolation().message(new FormattedString().defaultFormatString("failed to download entry (HTTP " + entryResponse.code() + ")"))));
                            itemManager.updateInternal(item, false, false, true);
                        } else {
                            Log.e(TAG, "missing local item: " + itemIdPair.getValue());
                        }
                    }
                });
            }
        }

        // Handle updates
        String lockOwnerId = getClass().getName() + ":" + params.abaclikAccount.getId();
        // Find all items we need to upload
        Set<Long> ids = itemManager.loadItemsToUpload(params.abaclikAccount, itemFilter);
        // Store the validation errors for the invalid items
        Map<Long, List<SchemaViolation>> invalidItems = new HashMap<>();

        if (!ids.isEmpty()) {
            // Only the ids that lockItems returns are processed, and the same set is unlocked in
            // the finally block.
            Set<Long> lockedIds = itemManager.lockItems(lockOwnerId, ids);
            try {
                List<Item> items = new ArrayList<>();
                List<Entry> entries = new ArrayList<>();
                for (final long id : lockedIds) {
                    // Reload the item information
                    Item currentItem = daoSession.callInTxNoException(new Callable<Item>() {
                        @Override
                        public Item call() {
                            Item item = daoSession.getItemDao().loadDeep(id);

                            // Ensure that the item has a remote ID
                            // It's possible that it already has one when updating something
                            if (item != null && item.getRemoteId() == null) {
                                item.setRemoteId(uuidGenerator.generate());
                                itemManager.updateInternal(item, null, false, true);
                            }

                            return item;
                        }
                    });

                    if (currentItem == null) {
                        Log.e(TAG, "Cannot load the item with ID " + id);
                        continue;
                    }

                    // Disabled items of a trip without tariff support are not pushed
                    if (currentItem.getDisabled() && currentItem.getTrip() != null && !currentItem.getTrip().getSupportTariff()) {
                        currentItem.setStatusEnum(Item.Status.REMOTE_PROCESSED);
                        itemManager.updateInternal(currentItem, false, false, true);
                        continue;
                    }

                    ValidationResult validationResult = new ValidationResult();
                    // A signing failure is recorded as a schema violation, so the item is held
                    // back from upload even when validation is disabled.
                    boolean isServiceAvailable = PdfSigner.isServiceAvailable(context, params.abaclikAccount, abaCliKAccountManager, preferenceManager);
                    if (isServiceAvailable) {
                        try {
                            attachmentSigner.persistPdf(context, currentItem);
                        } catch (SigningException e) {
                            Log.e(TAG, "Could not persist PDF attachments", e);
                            SchemaViolation violation = new SchemaViolation();
                            violation.nonLocalizedMessage(context.getString(R.string.error_upload_failed));
                            validationResult.schemaViolations.add(violation);
                        }
                    }

                    // Reload the item information after persisting the PDF
                    Item item = daoSession.getItemDao().loadDeep(id);
                    if (item == null) {
                        Log.e(TAG, "Cannot reload the item with ID " + id);
                        continue;
                    }

                    Entry entry = dbToEntryMapper.createEntry(itemManager, item, true);

                    // Validation adds its violations to any signing violation already in the same
                    // result.
                    if (validationEnabled) {
                        entryValidator.validateEntry(validationResult, entry, true, apiHelper.getSchemaLoadCallback());
                    }

                    // Called for every item, including those with an empty violation list.
                    itemManager.saveValidationErrors(context, item, validationResult.schemaViolations);

	                if (!validationResult.schemaViolations.isEmpty()) {
                        // Don't upload the entry if it has validation problems
                        invalidItems.put(id, validationResult.schemaViolations);
                        // Invalid items are set back to CREATED and stay out of the batch.
                        itemManager.updateItemStatus(context, item.getId(), Item.Status.CREATED);
	                } else {
                        // items and entries grow together, so index i in one matches index i in
                        // the other for the positional merge below.
                        items.add(item);
                        entries.add(entry);
	                }
                }

                // Send everything to the server
                final List<Entry> entryList = entries;
                final List<Item> newItems = items;
                // All valid entries go in a single createOrUpdateEntries call, and the request is
                // made whatever the list size.
                final Response<List<Entry>> response = RestSyncHandler.execute(executionContext, clikApi.createOrUpdateEntries(mandantId, entries));
                if (response.isSuccessful()) {
                    daoSession.runInTx(new Runnable() {
                        @Override
                        public void run() {
                            List<Entry> responseEntries = response.body();
                            // A null body or a count different from what was sent throws inside
                            // the transaction, which stops the merge of the response entries.
                            if (responseEntries == null) {
                                throw new RuntimeException("invalid batch response");
                            }
                            if (responseEntries.size() != entryList.size()) {
                                throw new RuntimeException("invalid batch response");
                            }
                            // Response entries are paired with the sent items by position: the nth
                            // entry returned is merged into the nth item sent.
                            Iterator<Item> itemIterator = newItems.iterator();
                            for (final Entry responseEntry : responseEntries) {
                                final Item item = itemIterator.next();
                                try {
                                    insertOrReplace(executionContext, apiHelper, params.abaclikAccount, item, responseEntry);
                                } catch (Exception e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        }
                    });
                } else {
                    RestSyncHandler.addError(executionContext, "Failed to fetch entries", response);
                }

                // Build the error message
                if (invalidItems.size() == 1) {
                    StringBuilder message = new StringBuilder();
                    apiHelper.appendValidationErrorMessage(context, message, invalidItems.values().iterator().next());

                    String msg = message.toString();
                    if (StringUtils.isNullOrBlank(msg)) {
                        msg = null;
                    }

                    executionContext.addError(new ErrorDescriptor(Status.Type.ERROR, 0, new Exception(msg)));
                } else if (invalidItems.size() > 0) {
                    String msg = context.getString(R.string.validation_error_some_items_failed_validation, invalidItems.size(), ids.size());
                    executionContext.addError(new ErrorDescriptor(Status.Type.ERROR, 0, new Exception(msg)));
                }
            } finally {
                // Runs even when the request or a merge throws, so items are never left locked by
                // this owner.
                itemManager.unlockItems(lockOwnerId, lockedIds);
            }
        }
	}

    /**
     * Merges a server entry into an existing local item. Only the item's status, status date and
     * validation error are written back, and with a null item nothing is saved here.
     */
    private void insertOrReplace(ExecutionContext executionContext, ApiHelperV1 apiHelper, AbaCliKAccount abaCliKAccount, Item item, Entry entry) throws Exception {
        if (item != null) {
            // sanity check: ids should match
            if (item.getRemoteId() != null && !Objects.equals(item.getRemoteId(), entry.getId())) {
                throw new RuntimeException("ids don't match");
            }

            // item must be up-to-date
            item.refresh();
        }

        ValidationResult validationResult = new ValidationResult();
        // The false flag selects response validation; while FAIL_ON_INVALID_RESPONSE_ENTRY is
        // false, violations only produce a WARN log entry.
        entryValidator.validateEntry(validationResult, entry, false, apiHelper.getSchemaLoadCallback());
        if (!validationResult.schemaViolations.isEmpty()) {
            String errorMsg = "validation of response entry failed:\n" +
                    violationsToExceptionMessage(validationResult.schemaViolations).toString();
            if (FAIL_ON_INVALID_RESPONSE_ENTRY) {
                throw new Exception(errorMsg);
            } else {
                executionContext.log(LogMessage.Level.WARN, errorMsg, null);
            }
        }

        // The server entry is mapped to a separate Item, whose fields are then copied selectively
        // onto the local item.
        Item responseItem = entryToDBMapper.createItem(itemManager, abaCliKAccount, entry);

        if (item != null) {
            responseItem.setId(item.getId());

            // Keep the local status if the local item is invalid or the server status is an allowed client transition from it
            {
                // The local status wins if the local item is INVALID, or if the server state is an
                // allowed client transition from the local state. For example, a local INVALID
                // item stays INVALID whatever the server reports.
                EntryStatus currentEntryState = DBToEntryMapper.getEntryStatus(item);
                EntryStatus nextEntryState = DBToEntryMapper.getEntryStatus(responseItem);
                Set<EntryStatus> states = ApiUtils.ALLOWED_CLIENT_STATE_TRANSITIONS.get(currentEntryState);
                if (item.getStatusEnum() == Item.Status.INVALID || (states != null && states.contains(nextEntryState))) {
                    responseItem.setStatusEnum(item.getStatusEnum());
                }
            }
        }
        // This runs after the keep rule, so a REMOTE_FAILED status from either the server or the
        // kept local status becomes CREATED.
        if (responseItem.getStatusEnum() == Item.Status.REMOTE_FAILED) {
            // Reset a failed upload to created
            responseItem.setStatusEnum(Item.Status.CREATED);
        }

        // reuse ids of attachments
        if (responseItem.getId() != null) {
            // Attachments whose remote ID matches an existing local attachment take over its id
            // and the item's id.
            for (Attachment o : responseItem.getAttachments()) {
                Attachment existingAttachment = itemManager.getAttachmentByRemoteId(responseItem, o.getRemoteId());
                if (existingAttachment != null) {
                    o.setId(existingAttachment.getId());
                    o.setItemId(responseItem.getId());
                }
            }
        }

        if (item != null) {
            // Copy timesheet over from old item
            responseItem.setTimesheet(item.getTimesheet());
        }

        // save
        if (item != null) {
            // The status date is stamped only when the status string actually changes.
            if (!item.getStatus().equals(responseItem.getStatus())) {
                item.setStatusEnum(responseItem.getStatusEnum());
                item.setStatusDate(new Date());
            }
            item.setValidationError(responseItem.getValidationError());
            itemManager.updateInternal(item, false, false, true);
        }
    }

    /**
     * Builds one line per violation in the form "property : rule: message", for example "amount :
     * required: missing". When the property is null or empty, the line starts at the rule.
     */
    private StringBuilder violationsToExceptionMessage(List<SchemaViolation> violations) {
        StringBuilder exMsg = new StringBuilder();
        for (SchemaViolation violation : violations) {
            if (exMsg.length() > 0) {
                exMsg.append("\n");
            }
            if ((violation.getProperty() != null) && (!violation.getProperty().isEmpty())) {
                exMsg.append(violation.getProperty());
                exMsg.append(" : ");
            }
            exMsg.append(violation.getRule());
            exMsg.append(": ");
            exMsg.append(violation.getMessage());
        }
        return exMsg;
    }

}
