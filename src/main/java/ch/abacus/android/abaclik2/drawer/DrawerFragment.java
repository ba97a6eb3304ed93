/*
 * Fills the navigation drawer: a row showing the running item's elapsed time, a list that mixes
 * accounts with the current account's actions and filter entries, and entries for account settings
 * and help. refresh reloads the accounts and the active time span, and while the fragment is
 * resumed a main-thread handler reruns updateTimer every second. A click closes the drawer first,
 * then opens an activity, invokes an action, or makes another account current and rebuilds the
 * list.
 */
package ch.abacus.android.abaclik2.drawer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.help.HelpActivity;
import ch.abacus.android.abaclik2.activity.account.AccountListActivity;
import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.inbox.InboxActivity;
import ch.abacus.android.abaclik2.activity.item.ItemDetailsActivity;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilterEntry;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.TimeSpan;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.viewmodel.Resources;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.fragment.BaseFragment;
import ch.abacus.android.lib.util.android.Action;
import ch.abacus.android.lib.widget.IconView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

/**
 * Content of the navigation drawer: the running activity (timer) with its duration, the accounts
 * (picking one makes it the current account) with the current account's lists (by project,
 * category, ...) and filters (pending, completed, deleted), the account settings and the help
 * overlays.
 */
@InjectContent(R.layout.drawer_fragment)
public class DrawerFragment extends BaseFragment {

    /**
     * Milliseconds, so the timer text advances once per second.
     */
    private static final long TIMER_UPDATE_INTERVAL = 1000;

    @Inject
    AbaCliKAccountManager accountManager;

    @Inject
    AbaCliKPreferenceManager preferenceManager;

    @Inject
    ItemManager itemManager;

    /**
     * This and the views below are used in onViewCreated and refresh without null checks, so they
     * must be bound before those run; only statusTextTimer is null-checked.
     */
    View menuItemPreferences;

    RecyclerView menuAccount;

    View menuItemCurrentActivity;

    TextView statusTextTimer;

    /**
     * One adapter for the fragment's lifetime; refresh only swaps its rows.
     */
    private final AccountAdapter accountAdapter = new AccountAdapter();

    /**
     * Bound to the main looper so the timer updates touch views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** The item whose timer runs, or null. */
    private Item currentItem;

    /**
     * Reposts itself after each tick, forming a loop that runs until onPause removes it.
     */
    private final Runnable timerUpdate = new Runnable() {
        @Override
        public void run() {
            updateTimer();
            handler.postDelayed(this, TIMER_UPDATE_INTERVAL);
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        menuAccount.setLayoutManager(new LinearLayoutManager(getContext()));
        menuAccount.setAdapter(accountAdapter);
        menuItemPreferences.setOnClickListener(v -> {
            closeDrawer();
            // Opens the account list with both mode flags combined into one bit mask.
            startActivity(AccountListActivity.createIntent(getContext(), null, null,
                    ListActivity.MODE_ALL_MODIFICATIONS | ListActivity.MODE_REFRESH));
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads currentItem before the first tick so that tick has something to show.
        refresh();
        // Starts the one-second loop; onPause stops it so it does not keep ticking while the
        // fragment is not shown.
        handler.post(timerUpdate);
    }

    @Override
    public void onPause() {
        handler.removeCallbacks(timerUpdate);
        super.onPause();
    }

    /**
     * Reloads the accounts and the running activity.
     */
    @Override
    public void refresh() {
        // Without a view the bound widgets cannot be used, so a call before the view exists or
        // after it is gone does nothing.
        if (getView() == null) {
            return;
        }
        accountAdapter.setAccounts(accountManager.loadAllNonDeleted(), accountManager.getCurrentAccountId());

        // Only the first active span counts; if several are active, the others are not shown.
        final List<TimeSpan> spans = itemManager.getActiveTimeSpansActivity();
        currentItem = spans.isEmpty() ? null : spans.get(0).getItem();
        menuItemCurrentActivity.setVisibility(currentItem != null ? View.VISIBLE : View.GONE);
        // Updates the text at once so a new item does not show the previous item's time until the
        // next tick.
        updateTimer();
    }

    private void updateTimer() {
        // With no running item the text is left as is; the row is hidden by refresh in that case.
        if (currentItem == null || statusTextTimer == null) {
            return;
        }
        // The total is in milliseconds and null counts as 0; for example 3725000 ms becomes 3725
        // seconds and is shown as 1:02:05.
        final Long total = itemManager.getTotalTimeSpan(currentItem, true);
        statusTextTimer.setText(DateUtils.formatElapsedTime(total != null ? total / 1000 : 0));
    }

    private void closeDrawer() {
        // getActivity is null while the fragment is detached, so nothing is closed then.
        if (getActivity() != null) {
            final View drawerLayout = getActivity().findViewById(R.id.drawer_layout);
            // Only a DrawerLayout can be closed; any other view with this id, or none, is ignored.
            if (drawerLayout instanceof DrawerLayout) {
                ((DrawerLayout) drawerLayout).closeDrawers();
            }
        }
    }

    /**
     * Opens the item whose timer runs.
     */
    void onClickCurrentActivity(View view) {
        if (currentItem != null) {
            closeDrawer();
            startActivity(ItemDetailsActivity.createEditIntent(getContext(), currentItem));
        }
    }

    /**
     * Opens help and support.
     */
    void onClickHelp(View view) {
        closeDrawer();
        startActivity(new Intent(getContext(), HelpActivity.class));
    }

    private class AccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /** The accounts, the current one followed by its actions and filter entries. */
        private final List<Object> accounts = new ArrayList<>();

        private Long currentAccountId;

        /**
         * Each account is added in order and only the current one is followed by its actions and
         * then its filter entries; for example accounts A and B with B current give A, B, B's
         * actions, B's filters.
         */
        void setAccounts(List<AbaCliKAccount> accounts, Long currentAccountId) {
            this.accounts.clear();
            for (AbaCliKAccount account : accounts) {
                this.accounts.add(account);
                // Objects.equals also handles a null currentAccountId, in which case no account is
                // expanded.
                if (Objects.equals(account.getId(), currentAccountId)) {
                    this.accounts.addAll(itemManager.getAccountActions(account));
                    this.accounts.addAll(itemManager.getAccountFilterEntries(account));
                }
            }
            this.currentAccountId = currentAccountId;
            // The whole list is redrawn because rows can be added, removed or reordered.
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // The layout id itself serves as the view type, so onCreateViewHolder can inflate it
            // directly.
            final Object row = accounts.get(position);
            return row instanceof Action ? R.layout.action_row
                    : row instanceof ItemFilterEntry ? R.layout.item_filter_row : R.layout.drawer_account_row_inbox;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            // Action and filter rows use a plain holder and look up their views at bind time; only
            // account rows get a holder with cached views.
            return viewType == R.layout.drawer_account_row_inbox ? new AccountViewHolder(view) : new RecyclerView.ViewHolder(view) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final Object row = accounts.get(position);
            if (row instanceof Action) {
                ((TextView) viewHolder.itemView.findViewById(R.id.name_text)).setText(((Action) row).getLabel(getContext()));
                viewHolder.itemView.setOnClickListener(v -> {
                    closeDrawer();
                    // The drawer closes before the action runs, with this fragment as the action's
                    // context.
                    Action.invoke(DrawerFragment.this, (Action) row);
                });
                return;
            }
            if (row instanceof ItemFilterEntry) {
                final ItemFilterEntry entry = (ItemFilterEntry) row;
                ((TextView) viewHolder.itemView.findViewById(R.id.label)).setText(entry.getLabel(getContext()));
                ((TextView) viewHolder.itemView.findViewById(R.id.count)).setText(Long.toString(entry.getCount(itemManager)));
                viewHolder.itemView.setOnClickListener(v -> {
                    closeDrawer();
                    startActivity(entry.createListIntent(getContext()));
                });
                return;
            }
            // Any row that is neither an Action nor an ItemFilterEntry must be an account, or
            // these casts fail.
            final AccountViewHolder holder = (AccountViewHolder) viewHolder;
            final AbaCliKAccount account = (AbaCliKAccount) row;
            holder.iconView.setIconResource(Resources.getAccountTypeDrawable(account.getBusiness(), account.getTypeEnum()));
            holder.nameText.setText(account.getName());
            // The activated state marks the current account's row.
            holder.itemView.setActivated(Objects.equals(account.getId(), currentAccountId));
            holder.itemView.setOnClickListener(v -> {
                // The account is made current before refresh so the rebuilt list expands the newly
                // chosen account.
                accountManager.setCurrentAccount(account);
                closeDrawer();
                refresh();
            });
        }

        @Override
        public int getItemCount() {
            return accounts.size();
        }
    }

    /**
     * Caches the account row's icon and name views so binding does not look them up again.
     */
    private static class AccountViewHolder extends RecyclerView.ViewHolder {

        final IconView iconView;

        final TextView nameText;

        AccountViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.account_icon);
            nameText = itemView.findViewById(R.id.account_name);
        }
    }

}
