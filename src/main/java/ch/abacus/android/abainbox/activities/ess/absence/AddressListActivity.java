/*
 * Shows the address book of one account as a selectable list and leaves out the entry for the
 * account's own user. Picking a row puts the address id into the result intent. A remote refresh
 * asks the account manager to sync and then blocks its worker until the event bus delivers a
 * SyncFinishedEvent. refreshLatch is shared by that worker, the main-thread event handler and
 * onDestroy, and each of them takes the latch with getAndSet, so a given latch is released only by
 * whichever of them takes it. onCreate must resolve abaCliKAccount before the loader or the
 * refresh task runs, because both read it.
 */
package ch.abacus.android.abainbox.activities.ess.absence;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncAdapterLoader;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncLoader;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.sync.events.SyncFinishedEvent;
import ch.abacus.android.abainbox.data.Address;
import ch.abacus.android.abainbox.services.sync.InboxConfigSyncHandler;
import ch.abacus.android.abainbox.store.AddressStore;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.abainbox.util.UuidNormalizer;
import ch.abacus.android.client.AbacusConnector;
import ch.abacus.android.lib.util.concurrent.Task;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;
import ch.abacus.android.message.NetworkConnectivityException;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddressListActivity extends ListActivity<Address> {

    @Inject
    AbaCliKAccountManager accountManager;
    @Inject
    AddressStore addressStore;
    @Inject
    CommunicationUtil communicationUtil;
    @Inject
    EventBus eventBus;
    @Inject
    UuidNormalizer uuidNormalizer;

    AbaCliKAccount abaCliKAccount;
    private AddressListAdapter addressListAdapter;
    /**
     * Holds the latch of the refresh waiting for a sync, or null when none is waiting.
     */
    private final AtomicReference<CountDownLatch> refreshLatch = new AtomicReference<>();

    /**
     * Builds the launch intent; the "AccountName" extra must use the same key that onCreate reads.
     */
    public static Intent getCreateIntent(Context context, String accountName) {
        Intent intent = new Intent(context, AddressListActivity.class);
        intent.putExtra(ActivityUtils.EXTRA_THEME, R.style.activityTheme_section_ess);
        intent.putExtra(AbaCliKActivity.EXTRA_TITLE, R.string.addresses);
        intent.putExtra(ListActivity.EXTRA_MODE, 136);
        intent.putExtra("AccountName", accountName);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String accountName = getIntent().getStringExtra("AccountName");
        // A missing or unknown account name ends the screen with an exception instead of showing
        // an empty list.
        abaCliKAccount = accountManager.loadBySystemAccountName(accountName);
        if (abaCliKAccount == null) {
            throw new IllegalStateException("Cannot find account");
        }

        // Row taps go from the adapter's listener into ListActivity's itemClicked.
        addressListAdapter = new AddressListAdapter(this, new AddressListAdapter.ActionListener() {
            @Override
            public void onClick(View view, Address object) {
                itemClicked(object);
            }
        });

        setListContent(addressListAdapter, null);

        // Registered here and unregistered in onDestroy, so sync events reach only a live screen.
        eventBus.register(this);
    }

    @Override
    protected void onDestroy() {
        eventBus.unregister(this);
        // Releases a worker still blocked in the refresh task, so its thread does not wait forever
        // once the screen is gone.
        CountDownLatch pendingLatch = refreshLatch.getAndSet(null);
        if (pendingLatch != null) {
            pendingLatch.countDown();
        }

        super.onDestroy();
    }

    @Override
    protected boolean onItemSelected(Address object, Intent data) {
        data.putExtra(ListActivity.RESULT_SELECTED_ITEM, object.getId());
        return true;
    }

    @Override
    protected AsyncLoader<?> createLoader(String query) {

        final Predicate<Address> predicate = new Predicate<Address>() {
            // Computed once when the loader is created, not for each address.
            String accountGuid = uuidNormalizer.normalize(abaCliKAccount.getRemoteUserId());

            @Override
            public boolean apply(Address input) {
                // Both GUIDs are normalized before comparing, so the same id written in different
                // forms still matches. If the account's remote user id and an address GUID
                // normalize to the same value, that address is dropped; two null values also count
                // as equal.
                return !Objects.equals(accountGuid, uuidNormalizer.normalize(input.getGuid()));
            }
        };

        return new AsyncAdapterLoader<Address>(listView, addressListAdapter) {
            @Override
            public List<Address> load(TaskCallbacks callbacks) throws Exception {
                // The query argument plays no part; every load filters the full address book for
                // the account.
                return FluentIterable.from(addressStore.loadAddressBook(abaCliKAccount))
                        .filter(predicate)
                        .toList();
            }
        };
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SyncFinishedEvent event) {
        // This handler reacts to any SyncFinishedEvent without checking which account or handler
        // produced it.
        CountDownLatch countDownLatch = refreshLatch.getAndSet(null);
        if (countDownLatch != null) {
            countDownLatch.countDown();
        }
    }


    @Override
    protected Task<Boolean> createRemoteRefreshTask(boolean forceUpdate) {
        return new Task<Boolean>() {
            @Override
            public Boolean execute(TaskCallbacks callbacks) throws Exception {
                // Fails before any latch is set, so no worker is left waiting when there is no
                // network.
                if (!AbacusConnector.isNetworkAvailable(AddressListActivity.this)) {
                    throw new NetworkConnectivityException();
                }

                final CountDownLatch latch = new CountDownLatch(1);
                // Installs the new latch and releases an earlier refresh that is still waiting, so
                // at most one worker holds the shared slot.
                CountDownLatch oldLatch = refreshLatch.getAndSet(latch);
                if (oldLatch != null) {
                    // signal other sync
                    oldLatch.countDown();
                }

                accountManager.requestSync(AddressListActivity.this, abaCliKAccount, InboxConfigSyncHandler.class);

                // Blocks this worker with no timeout until the next SyncFinishedEvent counts the
                // latch down, a newer refresh replaces it, or the screen is destroyed.
                latch.await();

                // Returns true whether the wait ended through a finished sync, a newer refresh or
                // the screen's destruction.
                return true;
            }
        };
    }

}
