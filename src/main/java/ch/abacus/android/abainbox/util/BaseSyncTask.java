/*
 * Base for background sync tasks that talk to the server for one account. A subclass has its
 * collaborators injected into the public fields and calls initCommunication to check the network
 * and build a CommunicationState for the account named in the extras. It then passes that state to
 * callServer for each request. The base execute only logs and returns null, so subclasses override
 * it.
 */
package ch.abacus.android.abainbox.util;

import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.client.AbacusConnector;
import ch.abacus.android.lib.util.concurrent.BaseTask;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;
import ch.abacus.android.message.NetworkConnectivityException;

import javax.inject.Inject;

import org.springframework.http.HttpHeaders;
import org.springframework.util.MultiValueMap;

public abstract class BaseSyncTask<Result> extends BaseTask<Result> {

  private static final String NAME = "ch.abacus.android.abainbox.util.BaseSyncTask";
  /**
   * Kept by reference as passed in; initCommunication reads the account name from it.
   */
  private Bundle extras;

  /** The extras bundle argument must contain at least the {@value Constants#EXTRA_ACCOUNT_NAME}. */
  public BaseSyncTask(final Context context, final Bundle extras) {
    super(context);
    this.extras = extras;
  }

  public Bundle getExtras() {
    return extras;
  }

  /* Injections */
  @Inject protected AbaClikNotificationManager m_notificationManager;
  @Inject public CommunicationUtil m_CommunicationUtil;
  @Inject public AccountManager m_AndroidAccountManager;
  @Inject public AbaCliKAccountManager m_AbaClikAccountManager;
  @Inject public RequestBuilder m_RequestBuilder;

  protected <T> Pair<HttpHeaders, T> callServer(final CommunicationState communicationState,
                                                final MultiValueMap<String, Object> request, final Class<T> responseType) throws Exception {
    // Delegates to CommunicationUtil's polling call. Injection must have run first, because the
    // field is null until then.
    return m_CommunicationUtil.callServerWithPolling(communicationState, request, responseType);
  }

  protected CommunicationState initCommunication() throws Exception {
    // Fails fast with NetworkConnectivityException before any state is built, so callers get no
    // CommunicationState while offline.
    if (!AbacusConnector.isNetworkAvailable(getContext())) {
      throw new NetworkConnectivityException();
    }
    return m_CommunicationUtil.newCommunicationState(getContext(), extras.getString(Constants.EXTRA_ACCOUNT_NAME));
  }

  @Override
  public Result execute(final TaskCallbacks callbacks) throws Exception {
    Log.v(getClass().getName(), "execute()");
    return null;
  }
}
