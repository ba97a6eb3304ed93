/*
 * Defines the sync-state and perform-sync contract for legacy handlers and a shared helper that
 * fetches the server's category listing. The helper caches that listing on the CommunicationState,
 * so later calls in the same state reuse it unless a refresh is requested.
 */
package ch.abacus.android.abaclik2.sync.impl.legacy.handler;

import android.content.SyncResult;
import android.os.Bundle;

import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abaclik2.sync.base.SyncHandler;
import ch.abacus.android.abainbox.services.sync.response.ResponseListCategories;
import ch.abacus.android.abainbox.util.CommunicationState;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.abainbox.util.RequestBuilder;

public abstract class LegacySyncHandler extends SyncHandler{
    public abstract State getSyncState(CommunicationState communicationState, Bundle options);

    public abstract void onPerformSync(
            final CommunicationState communicationState,
            Bundle extras, SyncResult syncResult, ExecutionContext executionContext
    ) throws Exception;

    /**
     * Throws IllegalArgumentException when the account has no mandant, before any server call is
     * made.
     */
    public static ResponseListCategories listCategories(final CommunicationState communicationState, boolean refresh, RequestBuilder requestBuilder, CommunicationUtil communicationUtil) throws Exception {
        if (communicationState.abaclikAccount.getMandant() == null) {
            throw new IllegalArgumentException("Missing mandant");
        }

        // With refresh false, the server is asked only when the cache is empty. The second element
        // of the polling result is used as the response.
        if (refresh || communicationState.cachedResponseListCategories == null) {
            communicationState.cachedResponseListCategories = communicationUtil
                    .<ResponseListCategories>callServerWithPolling(communicationState,
                            requestBuilder.buildListCategories(communicationState.session.id,
                                    communicationState.abaclikAccount.getMandant()),
                            ResponseListCategories.class
                    ).second;
        }
        ResponseListCategories responseGetData = communicationState.cachedResponseListCategories;
        // A response without configuration properties is cleared from the cache, so the next call
        // queries the server again instead of failing on the same bad value.
        if (responseGetData == null || responseGetData.configurationProperties == null) {
            communicationState.cachedResponseListCategories = null;
            throw new IllegalArgumentException("Invalid response");
        }
        return responseGetData;
    }
}
