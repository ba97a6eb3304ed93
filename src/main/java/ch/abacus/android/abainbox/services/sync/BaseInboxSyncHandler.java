/*
 * Abstract base for inbox sync handlers, whose fields are filled by the Dagger inject adapter;
 * through @Config it declares a dependency on InboxConfigSyncHandler. Subclasses send requests
 * through callServer and read response headers with readHeader. They are enabled only for accounts
 * that the account manager reports as visible for the inbox.
 */
package ch.abacus.android.abainbox.services.sync;

import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.sync.base.SyncHandler;
import ch.abacus.android.abaclik2.sync.base.annotation.Config;
import ch.abacus.android.abaclik2.sync.base.annotation.Dependency;
import ch.abacus.android.abaclik2.sync.impl.legacy.handler.LegacySyncHandler;
import ch.abacus.android.abainbox.util.CommunicationState;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.abainbox.util.RequestBuilder;

import com.google.gson.Gson;

import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.springframework.http.HttpHeaders;
import org.springframework.util.MultiValueMap;

@Config(
        dependencies = {
                @Dependency(InboxConfigSyncHandler.class)
        }
)
public abstract class BaseInboxSyncHandler extends LegacySyncHandler {

    @Inject
    public EventBus m_EventBus;

    @Inject
    public CommunicationUtil m_CommunicationUtil;

    @Inject
    public AccountManager m_AndroidAccountManager;

    @Inject
    public AbaCliKAccountManager m_AbaClikAccountManager;

    @Inject
    public Context m_Context;

    @Inject
    public RequestBuilder m_RequestBuilder;

    @Inject
    public Gson m_Gson;

    @Inject
    protected AbaClikNotificationManager m_NotificationManager;

    @Override
    public SyncHandler.State getSyncState(CommunicationState commState, Bundle params) {
        // Enabled or disabled is decided per account on each call, with no caching here.
        return m_AbaClikAccountManager.visibleForInbox(commState.abaclikAccount) ? SyncHandler.State.ENABLED : SyncHandler.State.DISABLED;
    }

    protected <T> Pair<HttpHeaders, T> callServer(CommunicationState commState, MultiValueMap<String, Object> request, Class<T> responseType)
            throws Exception {
        // Returns the response headers and the deserialized body of type T as a pair, and
        // exceptions from the call propagate.
        return m_CommunicationUtil.callServerWithPolling(commState, request, responseType);
    }

    protected String readHeader(HttpHeaders headers, String name) {
        List<String> values = headers.get(name);
        // A header that is absent or has no values gives null; a header with values a and b gives
        // a.
        return values == null || values.isEmpty() ? null : values.get(0);
    }
}
