/*
 * Sync step that hands items to the PDF signer when the signing service is available. If the sync
 * bundle names an item, that item is loaded and handled when its own account has the service.
 * Otherwise, or when that check fails, every item of the communication state's account is handled,
 * provided the service is available there. Failures are logged per item and not rethrown, so one
 * failing item does not stop the rest.
 */
package ch.abacus.android.abaclik2.sync.impl.common.handler;

import android.content.SyncResult;
import android.os.Bundle;

import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.signing.PdfSigner;
import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abaclik2.sync.impl.legacy.handler.BaseAbaClikSyncHandler;
import ch.abacus.android.abainbox.util.CommunicationState;
import ch.abacus.android.message.LogMessage;

import java.util.Set;

import javax.inject.Inject;

public class AbaClikExternalStorageHandler
        extends BaseAbaClikSyncHandler
{

    private static final String TAG = AbaClikExternalStorageHandler.class.getName();

    /**
     * Bundle key whose value is an item id stored as a decimal string.
     */
    public static final String EXTRA_ITEM_ID = AbaClikExternalStorageHandler.class.getName() + ":itemId";

    @Inject
    PdfSigner attachmentSigner;

    @Inject
    AbaCliKPreferenceManager preferenceManager;

    @Override
    protected void doSync(CommunicationState communicationState, Bundle data, SyncResult syncResult, ExecutionContext cancellationHelper) throws Exception
    {

        Item item = null;

        if (data.containsKey(EXTRA_ITEM_ID))
        {

            final String itemIdString = data.getString(EXTRA_ITEM_ID);
            Long itemId = null;
            if (itemIdString != null)
            {
                // A non-numeric string throws NumberFormatException out of doSync. A null string
                // leaves itemId null, which is passed to loadDeep as is.
                itemId = Long.parseLong(itemIdString);
            }

            item = daoSession.getItemDao().loadDeep(itemId);
        }

        // Cancellation is checked only once, after the optional load and before any signing. The
        // loop below does not check it again.
        if (cancellationHelper.isCancelled())
        {
            return;
        }

        if (item != null && PdfSigner.isServiceAvailable(context, item.getAccount(), abaCliKAccountManager, preferenceManager))
        {
            try
            {
                attachmentSigner.handleItem(communicationState.context, item);
            } catch (Exception e)
            {
                cancellationHelper.log(LogMessage.Level.ERROR, "Could not upload attachments", e);
            }
        } else if (PdfSigner.isServiceAvailable(context, communicationState.abaclikAccount, abaCliKAccountManager, preferenceManager))
        {
            Set<Long> itemIds = itemManager.loadItemIdsFromAccount( communicationState.abaclikAccount );
            Iterable<Item> items = itemManager.loadItems( itemIds );
            for (Item itm : items)
            {
                // Null entries returned by loadItems are skipped.
                if (itm != null)
                {
                    try
                    {
                        attachmentSigner.handleItem(communicationState.context, itm);
                    } catch (Exception e)
                    {
                        cancellationHelper.log(LogMessage.Level.ERROR, "Could not upload attachments", e);
                    }
                }
            }
        }

    }
}
