/*
 * Flags a single item, or a batch of items, and hands the resulting upload requests to a
 * caller-supplied callback. sync checks the lock, then does all of its work inside one DaoSession
 * transaction: it refreshes the item, pauses its timer, validates it, flags it if needed, and
 * uploads it if the flags ask for that. Each failure point either reports through SyncCallbacks or
 * logs and returns early. syncBatch skips the lock check and validation, marks every id as
 * flagged, and always builds both request lists.
 */
package ch.abacus.android.abaclik2.util;

import android.content.Context;

import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.api.ValidationResult;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.signing.PdfSigner;
import ch.abacus.android.abaclik2.sync.base.SyncRequest;
import ch.abacus.android.abaclik2.util.event.EventReporter;
import ch.abacus.android.message.LogMessage;

import io.zerocopy.json.validator.SchemaViolation;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ItemSyncUtils
{
	/**
	 * A flags value of 0 means flag only. Only SYNC_UPLOAD enables the upload step.
	 * SYNC_UPLOAD_POLL_STATE is read only inside that step, so 0x11 uploads and also builds filter
	 * requests, while 0x01 on its own does no more than 0.
	 */
	public static final int SYNC_FLAG = 0;
	public static final int SYNC_UPLOAD = 0x10;
	public static final int SYNC_UPLOAD_POLL_STATE = 0x01;

	private static final String TAG = ItemSyncUtils.class.getName();

	@Inject
	AbaCliKAccountManager accountManager;
	@Inject
	DaoSession daoSession;
	@Inject
	EventReporter eventReporter;
	@Inject
	ItemActionUtils itemActionUtils;
	@Inject
	ItemManager itemManager;
	@Inject
	AbaClikNotificationManager notificationManager;
	@Inject
	AbaCliKPreferenceManager preferenceManager;

	public void sync(Context context, SyncCallbacks callbacks, Item item, ItemFilter itemFilter, int flags)
	{
		// A locked item gets onItemLocked and nothing else: no refresh, no timer change and no
		// transaction.
		if (itemManager.isLocked(item))
		{
			callbacks.onItemLocked();
			return;
		}

		daoSession.runInTx(new Runnable()
		{
			@Override
			public void run()
			{
				// The refresh reloads the entity's state before the timer, validation and status
				// checks read it.
				item.refresh();

				// The timer is paused before validation, so it stays paused even when validation
				// then fails.
				itemManager.controlTimer(item, ItemManager.TimerCommand.PAUSE, new Date(), ZoneTrigger.Type.STATUS_CHANGE);

				ValidationResult validationResult = itemManager.validate(context, item, 3);

				// Any schema violation aborts the run before the status changes, so an invalid
				// item is neither flagged nor uploaded.
				if (!validationResult.schemaViolations.isEmpty())
				{
					callbacks.onValidationFailed(item, validationResult.schemaViolations);
					return;
				}

				// An item that is already flagged skips straight to the upload check, so calling
				// sync again on it does not report it as flagged a second time.
				if (item.getStatusEnum() != Item.Status.FLAGGED)
				{
					if (!itemActionUtils.getActions(item).contains(ItemAction.FLAG))
					{
						notificationManager.log(LogMessage.Level.ERROR, TAG, ItemAction.FLAG.getDeclaringClass().getSimpleName() + "." + ItemAction.FLAG.name() + " not available", null);
						// Returning here also skips the upload step, even when SYNC_UPLOAD is set.
						return;
					}

					item.setStatusEnum(Item.Status.FLAGGED);
					itemManager.update(item);

					// onItemFlagged fires after the status is saved but before the
					// external-storage handler starts.
					callbacks.onItemFlagged();

					eventReporter.reportItemFlagged(item);

					PdfSigner.startExternalStorageHandler(context, accountManager, preferenceManager, item);
				}

				if ((flags & SYNC_UPLOAD) != 0)
				{
					// getActions runs again here on the item's new FLAGGED status, so UPLOAD
					// availability reflects the status set above.
					if (!itemActionUtils.getActions(item).contains(ItemAction.UPLOAD))
					{
						notificationManager.log(LogMessage.Level.ERROR, TAG, ItemAction.UPLOAD.getDeclaringClass().getSimpleName() + "." + ItemAction.UPLOAD.name() + " not available", null);
						return;
					}

					// Deleted items are excluded, so a deleted item yields no upload requests.
					List<SyncRequest> requests = itemManager.createSyncRequests(new ItemFilter().withId(item.getId()).withDeleted(Boolean.FALSE));
					// filterRequests is null unless the poll-state bit is set, so the callback's
					// execute must accept a null second argument.
					List<SyncRequest> filterRequests = ((flags & SYNC_UPLOAD_POLL_STATE) != 0) ? itemManager.createSyncRequests(itemFilter) : null;

					callbacks.execute(requests, filterRequests);

					eventReporter.reportItemSynchronized(item);
				}
			}
		});
	}

	public void syncBatch(Context context, SyncBatchCallbacks callbacks, Collection<Long> itemIds, ItemFilter itemFilter)
	{
		// Every id is set to FLAGGED in one call, with no lock check and no validation, unlike
		// sync.
		itemManager.updateItemStatus(context, itemIds, Item.Status.FLAGGED, true);

		callbacks.onItemBatchFlagged();

		// Unlike sync, the filter requests are always built here, whatever the filter.
		callbacks.execute(itemManager.createSyncRequests(new ItemFilter().withIds(itemIds).withDeleted(Boolean.FALSE)), itemManager.createSyncRequests(itemFilter));

		// Only the number of ids is reported; for example, three ids report 3.
		eventReporter.reportItemBatchSynchronized(itemIds.size());
	}

	/**
	 * Receives the outcome of sync: at most one of onItemLocked or onValidationFailed, and
	 * otherwise onItemFlagged and/or execute depending on the item's status and the flags.
	 */
	public interface SyncCallbacks
	{
		void execute(List<SyncRequest> uploadRequests, List<SyncRequest> filterRequests);

		void onItemFlagged();

		void onItemLocked();

		void onValidationFailed(Item item, Collection<SchemaViolation> violations);
	}

	/**
	 * Receives the outcome of syncBatch: onItemBatchFlagged first, then execute.
	 */
	public interface SyncBatchCallbacks
	{
		void execute(List<SyncRequest> uploadRequests, List<SyncRequest> filterRequests);

		void onItemBatchFlagged();
	}
}
