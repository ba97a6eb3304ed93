/*
 * Shows the current account's dossiers in a pull-to-refresh list, each with its stored document
 * count, and opens DossierListActivity when one is tapped. A refresh asks the account manager to
 * sync the inbox configuration and the ESS dossier documents. When a SyncFinishedEvent arrives,
 * the list is rebuilt from the stores. The spinner stops either then or after a 20-second timeout.
 * The account comes from the "AccountName" argument, and the EventBus registration lasts from
 * onViewCreated to onDestroyView.
 */
package ch.abacus.android.abainbox.activities.ess;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AccountNotFoundException;
import ch.abacus.android.abaclik2.sync.events.SyncFinishedEvent;
import ch.abacus.android.abaclik2.widget.RecyclerView;
import ch.abacus.android.abainbox.activities.ess.dossier.DossierListActivity;
import ch.abacus.android.abainbox.data.Dossier;
import ch.abacus.android.abainbox.services.sync.InboxConfigSyncHandler;
import ch.abacus.android.abainbox.services.sync.InboxSyncEssDossierDocumentsHandler;
import ch.abacus.android.abainbox.store.DossierDocumentStore;
import ch.abacus.android.abainbox.store.DossierStore;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.abainbox.util.Constants;
import ch.abacus.android.abainbox.util.WidgetUtil;
import ch.abacus.android.client.AbacusConnector;
import ch.abacus.android.lib.fragment.BaseFragment;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EssFragmentDocuments extends BaseFragment {

    @Inject
    DossierDocumentStore m_DossierDocumentStore;

    @Inject
    DossierStore m_DossierStore;

    @Inject
    CommunicationUtil m_CommunicationUtil;

    @Inject
    AbaCliKAccountManager m_AccountManager;

    @Inject
    EventBus m_EventBus;

    @BindView(R.id.fragment_ess_documents_swipe_refresh_layout)
    SwipeRefreshLayout m_SwipeRefreshLayout;

    @BindView(R.id.fragment_ess_documents_recycler_view)
    RecyclerView m_RecyclerView;

    /**
     * Loaded in onViewCreated and used for every store query, sync request and dossier intent.
     */
    protected AbaCliKAccount m_Account;
    EssRecyclerAdapter m_RecyclerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ess_documents, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        String accountName = bundle.getString("AccountName");

        // The fragment's arguments must carry "AccountName". The account is loaded before the
        // adapter is built, because the adapter's dossiers are read for this account.
        m_Account = m_AccountManager.loadBySystemAccountName(accountName);

        m_RecyclerAdapter = newRecyclerAdapter();
        m_RecyclerView.setHasFixedSize(false);
        m_RecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        m_RecyclerView.setAdapter(m_RecyclerAdapter);

        // Registered only after the list is set up, so the sync handler has a recycler view and an
        // adapter to replace.
        m_EventBus.register(this);

        m_SwipeRefreshLayout.setColorSchemeResources(R.color.primary_ess, R.color.primaryDark_ess);
        m_SwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // only refresh while the fragment is in an active lifecycle state
                if (Arrays
                        .asList(Lifecycle.State.CREATED, Lifecycle.State.STARTED, Lifecycle.State.RESUMED)
                        .contains(getLifecycle().getCurrentState())) {
                    refresh();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in onViewCreated. EventBus rejects a second registration of
        // the same subscriber, so a recreated view would fail without this call.
        m_EventBus.unregister(this);
        super.onDestroyView();
    }

    @Override
    public void refresh() {
        // The spinner is turned on here as well, so a refresh started in code shows it just as the
        // swipe gesture does.
        if (!m_SwipeRefreshLayout.isRefreshing()) {
            m_SwipeRefreshLayout.setRefreshing(true);
        }

        //check network connectivity
        if (!AbacusConnector.isNetworkAvailable(getActivity())) {
            // With no network, the error is shown and the spinner stops at once, without
            // requesting a sync.
            WidgetUtil.showError(getActivity(), getResources().getString(ch.abacus.android.auth.R.string.error_no_network));
            m_SwipeRefreshLayout.setRefreshing(false);
            return;
        }

        //start sync again
        try {
            m_AccountManager.requestSync(getActivity(), m_Account, InboxConfigSyncHandler.class, InboxSyncEssDossierDocumentsHandler.class);
        } catch (AccountNotFoundException e) {
            // A missing account is reported, but the timeout below is still posted, so the spinner
            // still stops.
            WidgetUtil.showException(getActivity(), e);
        }

        // stop loading view if no result from server
        // after 20 seconds
        Handler handler = new Handler(Looper.getMainLooper());
        // 20000 ms is the 20-second fallback. The null check skips the call once the view bindings
        // have been cleared.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (m_SwipeRefreshLayout != null)
                    m_SwipeRefreshLayout.setRefreshing(false);
            }
        }, 20000);
    }

    private EssRecyclerAdapter newRecyclerAdapter() {
        EssRecyclerAdapter adapter = new EssRecyclerAdapter(getActivity());

        // Each dossier becomes an item with its id, its name and the document count the document
        // store holds for that id; with no dossiers, the list stays empty.
        List<Dossier> dossiers = m_DossierStore.loadAll(m_Account);

        if (!dossiers.isEmpty()) {
            for (Dossier dossier : dossiers) {
                adapter.add(new EssDossierItem(dossier.getId(), dossier.getName(), m_DossierDocumentStore.getCount(dossier.getId())));
            }
        }

        adapter.setOnItemClickListener(new EssRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(EssItem item) {
                // The cast holds because this adapter is filled only with EssDossierItem objects.
                showDossier((EssDossierItem) item);
            }
        });

        return adapter;
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SyncFinishedEvent event) {
        // refresh data
        m_SwipeRefreshLayout.setRefreshing(false);
        // Any SyncFinishedEvent, whichever sync posted it, stops the spinner and swaps in a new
        // adapter rebuilt from the stores.
        m_RecyclerAdapter = newRecyclerAdapter();
        m_RecyclerView.setAdapter(m_RecyclerAdapter);
    }

    private void showDossier(EssDossierItem item) {
        Intent intent = DossierListActivity.createIntent(getActivity(), m_Account, item);

        // The transition is applied after the activity starts; the result returns under
        // REQUEST_SHOW_DOSSIER.
        startActivityForResult(intent, Constants.REQUEST_SHOW_DOSSIER);
        ActivityUtils.applyTransitionsOnEnter(getActivity(), intent);
    }
}
