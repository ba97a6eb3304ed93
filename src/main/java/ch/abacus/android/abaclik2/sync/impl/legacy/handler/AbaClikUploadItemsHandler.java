/*
 * Uploads an account's pending items to the server as one sync handler. resolveDependencies
 * declares an EnumeratorConstraintsRestSyncHandler task for each restrictable enumerator that the
 * selected items reference. doSync selects the items to upload, locks them under an
 * account-specific name, and hands them to uploadItems. uploadItems handles one item at a time:
 * optional PDF persisting, remote-id assignment, validation, and a polled server call whose
 * returned states update local items. Both entry points decode the same ItemFilter from the
 * extras, so they work on the same selection rule.
 */
package ch.abacus.android.abaclik2.sync.impl.legacy.handler;

import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.api.ValidationResult;
import ch.abacus.android.abaclik2.api.clik.v1.sync.handler.EnumeratorConstraintsRestSyncHandler;
import ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.DBToEnumeratorMapper;
import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorCombinationConstraint;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.manager.TripManager;
import ch.abacus.android.abaclik2.signing.PdfSigner;
import ch.abacus.android.abaclik2.signing.client.SigningException;
import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abaclik2.sync.base.SyncHandler;
import ch.abacus.android.abaclik2.sync.base.TaskDependency;
import ch.abacus.android.abaclik2.sync.response.ResponseUploadEntry;
import ch.abacus.android.abainbox.util.CommunicationState;
import ch.abacus.android.lib.message.ErrorDescriptor;
import ch.abacus.android.lib.message.Status;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.lib.util.android.ParcelableUtils;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.EnumerationType;

import io.zerocopy.json.validator.SchemaViolation;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.Callable;

import javax.inject.Inject;

import org.springframework.util.MultiValueMap;

public class AbaClikUploadItemsHandler extends BaseAbaClikSyncHandler {

  private static final String TAG = "ch.abacus.android.abaclik2.sync.impl.legacy.handler.AbaClikUploadItemsHandler";

  /**
   * Extras key for an ItemFilter serialized as a hex string. resolveDependencies and doSync both
   * decode it, so both calls need it in their extras.
   */
  public static final String EXTRA_ITEM_FILTER = AbaClikUploadItemsHandler.class.getName() + ":itemFilter";

  @Inject
  PdfSigner attachmentSigner;

  @Inject
  AbaCliKAccountManager abaCliKAccountManager;

  @Inject
  AbaCliKPreferenceManager preferenceManager;

  @Inject
  TripManager tripManager;

  @Inject
  DBToEnumeratorMapper dbToEnumeratorMapper;

  @Override
  public void resolveDependencies(Set<TaskDependency<SyncHandler>> resolvedDependencies, SyncHandler.Params params) {
    super.resolveDependencies(resolvedDependencies, params);

    ItemFilter itemFilter = ParcelableUtils.parcelableFromHexString(params.extras.getString(EXTRA_ITEM_FILTER),
        ItemFilter.class.getClassLoader());

    // Uses the same selection as doSync, so the dependencies cover the items that the later upload
    // will send, provided the data doesn't change in between.
    Set<Long> itemIds = itemManager.loadItemsToUpload(params.abaclikAccount, itemFilter);

    // The set uses ID_COMPARATOR, so enumerators with equal IDs collapse into one entry. For
    // example, three items on the same project yield one project dependency.
    Set<Enumerator> enumerators = new TreeSet<>(Enumerator.ID_COMPARATOR);
    for (Item item : itemManager.loadItems(itemIds)) {
      for (Enumerator item2Enumerator : new Enumerator[] { item.getActivityType(), item.getExpenseType(),
          item.getProject() }) {
        // Each item offers up to three enumerators (activity type, expense type, project). An
        // enumerator is skipped if resolveLinks returns null or its type is not in
        // RESTRICTABLE_TYPES.
        Enumerator enumerator = itemManager.resolveLinks(item2Enumerator, params.abaclikAccount);
        if (enumerator != null && EnumeratorCombinationConstraint.RESTRICTABLE_TYPES.contains(enumerator.getTypeEnum())) {
          enumerators.add(enumerator);
        }
      }
    }
    for (Enumerator enumerator : enumerators) {
      EnumerationType enumerationType = dbToEnumeratorMapper.convertType(enumerator.getTypeEnum());
      // Types that have no API enumeration counterpart produce no dependency.
      if (enumerationType == null) {
        continue;
      }
      TaskDependency<SyncHandler> dep = new TaskDependency<>();
      dep.handlerClass = EnumeratorConstraintsRestSyncHandler.class;
      // The dependency task receives the API enumeration value and the enumerator's remote id as
      // its extras.
      dep.extras.put("enumeration", enumerationType.getValue());
      dep.extras.put("enumeratorId", enumerator.getRemoteId());
      resolvedDependencies.add(dep);
    }
  }

  @Override
  protected void doSync(CommunicationState pContext, Bundle extras, SyncResult syncResult, ExecutionContext pExecutionContext) throws Exception {
    ItemFilter itemFilter = ParcelableUtils.parcelableFromHexString(extras.getString(EXTRA_ITEM_FILTER),
        ItemFilter.class.getClassLoader());
    Set<Long> itemIds = itemManager.loadItemsToUpload(pContext.abaclikAccount, itemFilter);
    // With nothing to upload, no lock is taken and no request is sent.
    if (itemIds.isEmpty()) {
      return;
    }
    // The lock name joins the class name and the account id, for example
    // "...AbaClikUploadItemsHandler:7", so different accounts use different lock sets.
    String lockSet = this.getClass().getName() + ":" + pContext.abaclikAccount.getId();
    // The upload runs over the set that lockItems returns. The finally block unlocks that same
    // set, so an exception during upload doesn't leave items locked.
    final Set<Long> lockedIds = itemManager.lockItems(lockSet, itemIds);
    try {
      uploadItems(pContext, pExecutionContext, lockedIds);
    } finally {
      itemManager.unlockItems(lockSet, lockedIds);
    }
  }

  /**
   * Reports validation failures through executionContext rather than by throwing. Exceptions from
   * the server call still propagate, and uploading stops at that item.
   */
  public void uploadItems(CommunicationState state, ExecutionContext executionContext, Set<Long> itemIds) throws Exception {
    // when only one item fails, we want to display the exact error message
    // we remember all validation errors so that in case this uploadItems call
    // deals with only one item, we can display a good error message.
    ValidationResult validationResult = new ValidationResult();
    int failedItems = 0;
    for (final Long id : itemIds) {
      // Cancellation is checked before each item. Returning here skips the error reporting at the
      // end, even for failures already counted.
      if (executionContext.isCancelled()) {
        return;
      }
      Item item = daoSession.getItemDao().load(id);
      // A disabled item on a trip without tariff support is marked REMOTE_PROCESSED locally and
      // never sent.
      if (item.getDisabled() && item.getTrip() != null && !item.getTrip().getSupportTariff()) {
        item.setStatusEnum(Item.Status.REMOTE_PROCESSED);
        itemManager.updateInternal(item, false, false, true);
        continue;
      }
      boolean didPersistAttachments = true;
      // A SigningException does not abort the item. It clears didPersistAttachments, and that
      // later adds a schema violation, so the item counts as failed.
      if (PdfSigner.isServiceAvailable(context, state.abaclikAccount, abaCliKAccountManager, preferenceManager)) {
        List<Item> items = itemManager.loadItems(Collections.singletonList(id));
        // If the loader returns no item, signing is skipped and didPersistAttachments stays true.
        if (!items.isEmpty()) {
          try {
            attachmentSigner.persistPdf(state.context, items.get(0));
          } catch (SigningException e) {
            didPersistAttachments = false;
            Log.d(TAG, "Could not persist PDF attachments", e);
          }
        }
      }
      // load the item and make sure it and its attachments have remote ids
      item = daoSession.callInTx(new Callable<Item>() {
        @Override
        public Item call() throws Exception {
          return loadItemForUploadNonTransactional(daoSession, id);
        }
      });
      // A missing item is logged and skipped but is not counted in failedItems.
      if (item == null) {
        Log.e(TAG, "no such item with id " + id);
        continue;
      }
      // PRESENCE items still get their remote ids assigned above but are never uploaded here.
      if (item.getTypeEnum() == Item.Type.PRESENCE) {
        continue;
      }
      ValidationResult itemValidationResult = itemManager.validate(context, item, 5);
      if (!didPersistAttachments) {
        itemValidationResult.schemaViolations.add(new SchemaViolation().nonLocalizedMessage(
            context.getString(R.string.error_upload_failed)));
      }
      if (!itemValidationResult.schemaViolations.isEmpty()) {
        // Only the latest failing result is kept. It is used only when exactly one item failed.
        validationResult = itemValidationResult;
        ++failedItems;
        continue;
      }
      // Each item is sent in its own request, together with the session id and the account's
      // verification code.
      MultiValueMap<String, Object> body = requestBuilder.buildUploadPayments(state.session.id, state.abaclikAccount.getVerificationCode(),
          Collections.singletonList(item));
      ResponseUploadEntry responseEntry = communicationUtil.callServerWithPolling(state, body, ResponseUploadEntry.class).second;
      // If the response has no states, local items are left unchanged.
      if (responseEntry.states != null) {
        itemManager.updateFromServer(state.abaclikAccount, responseEntry.states);
      }
    }
    // With exactly one failure, the detailed violation text becomes the error. If that text is
    // blank, the exception's message is null.
    if (failedItems == 1) {
      StringBuilder errorMessage = new StringBuilder();
      itemManager.appendValidationErrorMessage(context, state.abaclikAccount, errorMessage, validationResult.schemaViolations);
      String message = errorMessage.toString();
      executionContext.addError(new ErrorDescriptor(Status.Type.ERROR, 0, new Exception(StringUtils.isNullOrBlank(message) ? null : message)));
    } else if (failedItems > 0) {
      // With several failures, only the counts are reported. For example, two failures out of five
      // locked ids gives arguments 2 and 5, and the total includes skipped items.
      String txt = context.getString(R.string.validation_error_some_items_failed_validation, failedItems, itemIds.size());
      executionContext.addError(new ErrorDescriptor(Status.Type.ERROR, 0, new Exception(txt)));
    }
  }

  /**
   * Does no transaction handling itself. uploadItems wraps it in callInTx so that the remote-id
   * updates for the item and its attachments are committed together.
   */
  public static Item loadItemForUploadNonTransactional(DaoSession daoSession, Long itemId) {
    Item item = daoSession.getItemDao().loadDeep(itemId);
    // A remote id is created only when none exists, so repeated uploads keep the same random UUID.
    if (item.getRemoteId() == null) {
      item.setRemoteId(UUID.randomUUID().toString());
      daoSession.getItemDao().update(item);
    }
    List<Attachment> attachments = item.getAttachments();
    for (final Attachment a : attachments) {
      // An attachment whose remote id is null or blank gets a fresh UUID, while the item itself is
      // checked only for null.
      if (StringUtils.isNullOrBlank(a.getRemoteId())) {
        a.setRemoteId(UUID.randomUUID().toString());
        daoSession.getAttachmentDao().update(a);
      }
    }
    return item;
  }

}
