/*
 * The activity loads the account named by its intent and lists that account's app configurations
 * for the current search query. Each query builds a loader that runs AppConfigListTask and then
 * copies the account's active configuration id into the adapter, so the matching row shows a check
 * mark. A row click goes through the adapter's listener to the inherited itemClicked. onShowItem
 * writes the picked id as the account's current configuration, stores the account only when
 * setConfiguration reports a change, and closes the screen.
 */
package ch.abacus.android.abaclik2.activity.appconfig;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncAdapterLoader;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncLoader;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.client.dto.AccountConfig;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.util.Objects;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;
import ch.abacus.android.lib.viewmodel.butterknife.ButterKnifeViewHolder;
import ch.abacus.android.lib.viewmodel.recyclerview.SimpleRecyclerViewAdapter;
import ch.abacus.android.lib.widget.IconView;
import ch.abacus.android.lib.widget.LayerSliderLayout;

import com.google.gson.JsonPrimitive;

import java.util.Comparator;
import java.util.List;

/**
 * Lists the app configurations of an account (see {@link AppConfigListTask}), filtered by the search
 * query. Picking one makes it the account's current configuration.
 */
public class AppConfigListActivity extends ListActivity<AppConfigItem> {

    private static final String TAG = AppConfigListActivity.class.getName();

    /**
     * Prefixed with the class name so the key cannot clash with other extras; the value is a long
     * account id.
     */
    public static final String EXTRA_ACCOUNT_ID = TAG + ":accountId";

    private AppConfigListAdapter adapter;

    private AbaCliKAccount account;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra looks up -1; when no account comes back, the screen closes and the
        // return skips building the adapter, so no later step runs with a null account.
        account = accountManager.loadById(getIntent().getLongExtra(EXTRA_ACCOUNT_ID, -1L));
        if (account == null) {
            finish();
            return;
        }
        // The adapter field must be set before setListContent, because each loader from
        // createLoader captures it and writes activeId into it.
        adapter = new AppConfigListAdapter(this);
        adapter.setItemActionListener(new Listener() {
            @Override
            public void onClick(AppConfigItem item) {
                itemClicked(item);
            }
        });
        setListContent(adapter, null);
    }

    /**
     * Makes the configuration the current one of the account.
     */
    @Override
    protected void onShowItem(AppConfigItem item) {
        // The account's configuration is fetched, its currentConfig replaced by the id as a JSON
        // string, and written back; update persists the account only when setConfiguration returns
        // true, but the screen finishes either way.
        final AccountConfig configuration = accountManager.getConfiguration(account);
        configuration.currentConfig = new JsonPrimitive(item.id);
        if (accountManager.setConfiguration(account, configuration)) {
            accountManager.update(account);
        }
        finish();
    }

    @Override
    protected AsyncLoader<?> createLoader(final String query) {
        // A new loader is made per query, so the query it filters by is fixed for that load.
        return new AsyncAdapterLoader<AppConfigItem>(listView, adapter) {
            @Override
            public List<AppConfigItem> load(TaskCallbacks callbacks) throws Exception {
                // downloads the account's configurations afresh from the directory
                final List<AppConfigItem> items = new AppConfigListTask(AppConfigListActivity.this, account, query).execute(callbacks);
                // Read after the task, which may already have stored a freshly downloaded
                // configuration on this account, so the mark follows the newest state.
                final AccountConfig configuration = accountManager.getConfiguration(account);
                // Set before the items are returned, so rows bound from this result already
                // compare against the new id.
                adapter.activeId = configuration.getActiveAppConfigurationId();
                return items;
            }
        };
    }

    interface Listener {
        void onClick(AppConfigItem item);
    }

    static class AppConfigListAdapter extends SimpleRecyclerViewAdapter<AppConfigItem, Object> {

        /**
         * Rows are matched by configuration id, while the second comparator compares their
         * descriptions.
         */
        private static final Comparator<AppConfigItem> ID_COMPARATOR = new Comparator<AppConfigItem>() {
            @Override
            public int compare(AppConfigItem c1, AppConfigItem c2) {
                return Objects.nullSafeCompare(c1.id, c2.id);
            }
        };

        private static final Comparator<AppConfigItem> CONTENT_COMPARATOR = new Comparator<AppConfigItem>() {
            @Override
            public int compare(AppConfigItem c1, AppConfigItem c2) {
                return Objects.nullSafeCompare(c1.description, c2.description);
            }
        };

        /** The id of the account's active configuration, marked in the list. */
        volatile String activeId;

        AppConfigListAdapter(Context context) {
            super(context, ID_COMPARATOR, CONTENT_COMPARATOR, AppConfigViewHolder.class);
        }

        /**
         * Registers the listener for every row of this holder type; the click handler below reads
         * it back through getListener.
         */
        void setItemActionListener(Listener listener) {
            setViewHolderListener(AppConfigViewHolder.class, listener);
        }

        /**
         * Uses the list row of the enumerator list: the description as label and the type icon as
         * mark of the active configuration; its other parts stay hidden.
         */
        @InjectContent(R.layout.enumerator_row)
        public class AppConfigViewHolder extends ButterKnifeViewHolder<AppConfigItem, Listener> {

            final LayerSliderLayout slider;
            final TextView labelText;
            final IconView activeIcon;

            /**
             * The row layout is borrowed, so its type icon serves as the check mark and gets the
             * accept icon once here rather than on each bind.
             */
            public AppConfigViewHolder(View itemView) {
                super(itemView);
                slider = itemView.findViewById(R.id.slider);
                labelText = itemView.findViewById(R.id.label_text);
                activeIcon = itemView.findViewById(R.id.type_icon);
                activeIcon.setIconResource(R.drawable.ic_action_accept);

                // These parts of the borrowed layout have no meaning for a configuration and stay
                // hidden for the life of the row.
                itemView.findViewById(R.id.secondary_label).setVisibility(View.GONE);
                itemView.findViewById(R.id.identifier_label).setVisibility(View.GONE);
                itemView.findViewById(R.id.unit_text).setVisibility(View.GONE);
                itemView.findViewById(R.id.details_layout).setVisibility(View.GONE);

                // A click reports the item bound to this row at that moment; with no listener set,
                // it does nothing.
                slider.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getListener() != null) {
                            getListener().onClick(getItem());
                        }
                    }
                });
            }

            @Override
            public void bind(AppConfigItem item, int position) {
                // Rows are recycled, so a slider left open by an earlier item is reset first.
                slider.reset();
                labelText.setText(item.description);
                // A null activeId never equals an id, so before the first load no row is marked;
                // INVISIBLE rather than GONE keeps the icon's space so labels stay aligned.
                activeIcon.setVisibility(item.id.equals(activeId) ? View.VISIBLE : View.INVISIBLE);
                // The slide-out buttons of the borrowed layout are turned off, so a configuration
                // row offers no edit, delete or link actions.
                slider.toggleChild(itemView.findViewById(R.id.edit_button), false);
                slider.toggleChild(itemView.findViewById(R.id.delete_button), false);
                slider.toggleChild(itemView.findViewById(R.id.link_button), false);
                slider.toggleChild(itemView.findViewById(R.id.unlink_button), false);
            }
        }
    }
}
