/*
 * Downloads the account's approval items and saves them, only when the server reports the
 * EssAbsenceApprovals feature. onPerformSync makes a single list-approval-items call and hands its
 * items to ApprovalStore.
 */
package ch.abacus.android.abainbox.services.sync;

import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abainbox.services.sync.response.ResponseListApprovalItems;
import ch.abacus.android.abainbox.store.ApprovalStore;
import ch.abacus.android.abainbox.util.CommunicationState;
import ch.abacus.android.abainbox.util.ServerFeature;

import javax.inject.Inject;

public class InboxSyncApprovalsHandler extends BaseInboxSyncHandler {

  private static final String TAG = InboxSyncApprovalsHandler.class.getSimpleName();

  @Inject
  public ApprovalStore m_ApprovalStore;

  @Inject
  public AbaCliKAccountManager m_AbaClikAccountManager;

  @Override
  public void onPerformSync(CommunicationState comm, Bundle extras, SyncResult syncResult,
                            ExecutionContext executionContext) throws Exception {

    // A missing feature is treated as unsupported because the default is false. The handler then
    // returns without an exception, so the sync is not reported as failed.
    if (!m_AbaClikAccountManager.getFeature(comm.abaclikAccount, ServerFeature.EssAbsenceApprovals, false)) {
      Log.w(TAG, "Cannot call list-approval-items, feature not supported by the server");
      return;
    }

    // Exceptions from the server call propagate to the caller, and nothing is saved in that case.
    ResponseListApprovalItems response =
        callServer(comm, m_RequestBuilder.buildListApprovalItems(comm.session.id, comm.abaclikAccount.getMandant()), ResponseListApprovalItems.class).second;

    // The items are saved under comm.abaclikAccount, the same account whose feature flag was
    // checked above.
    m_ApprovalStore.saveServerItems(comm.abaclikAccount, response.items);
  }
}
