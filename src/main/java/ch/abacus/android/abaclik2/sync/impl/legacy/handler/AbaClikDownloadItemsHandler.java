/*
 * Fetches server-side payment states for local items of the legacy API types that still need
 * downloading. doSync loads a map of item ids to uuids, then locks those items under a context
 * string that combines this handler's class name and the account id. Only the uuids of items the
 * lock returned are passed to downloadItems, and the locks are released in a finally block even
 * when the call fails. downloadItems sends all the uuids in one upload-state request, polls the
 * server for the response and hands any returned states to the item manager.
 */
package ch.abacus.android.abaclik2.sync.impl.legacy.handler;

import android.content.SyncResult;
import android.os.Bundle;

import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abaclik2.sync.data.PaymentState;
import ch.abacus.android.abaclik2.sync.response.ResponseUploadEntry;
import ch.abacus.android.abainbox.util.CommunicationState;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.util.MultiValueMap;

public class AbaClikDownloadItemsHandler extends BaseAbaClikSyncHandler {

    private static final String TAG = AbaClikDownloadItemsHandler.class.getName();

    @Override
    protected void doSync(CommunicationState communicationState, Bundle extras, SyncResult syncResult, ExecutionContext ctx) throws Exception {

        Map<Long, String> itemsToDownload = itemManager.loadItemsToDownload(communicationState.abaclikAccount, false, new ItemFilter().withTypes(Item.Type.LEGACY_API_TYPES));
        if (itemsToDownload.isEmpty()) return;

        String context = getClass().getName() + ":" + communicationState.abaclikAccount.getId();
        // Only ids in the returned set are downloaded, and the finally block unlocks exactly this
        // set.
        Set<Long> lockedIds = itemManager.lockItems(context, itemsToDownload.keySet());
        try {
            Set<String> uuidsToDownload = new HashSet<>();
            for (Long locked : lockedIds) {
                uuidsToDownload.add(itemsToDownload.get(locked));
            }
            downloadItems(communicationState, ctx, uuidsToDownload);
        } finally {
            itemManager.unlockItems(context, lockedIds);
        }
    }

    private void downloadItems(CommunicationState communicationState, TaskCallbacks ctx, Collection<String> uuids) throws Exception {

        // The set is empty when none of the requested items could be locked; no request is sent in
        // that case.
        if (uuids.isEmpty()) {
            return;
        }
        final MultiValueMap<String, Object> params = requestBuilder.buildUploadState(communicationState.session.id, communicationState.abaclikAccount.getVerificationCode(), uuids);
        ResponseUploadEntry response = communicationUtil.callServerWithPolling(communicationState, params, ResponseUploadEntry.class).second;
        List<PaymentState> states = response.states;
        // A response without states leaves the local items unchanged.
        if (states != null) {
            itemManager.updateFromServer(communicationState.abaclikAccount, states);
        }
    }
}
