/*
 * Shows the zones of an account in a list and routes taps and slide-out buttons to the activity.
 * Each load resolves the account again, either from EXTRA_ACCOUNT_ID or as the current account. It
 * then filters the account's zones by a case-insensitive match of the query on name or number.
 * ZoneListAdapter holds the rows, and each ZoneViewHolder reports clicks through the Listener
 * interface back to the activity. The same rule, "no remote id", decides both whether the delete
 * button is shown and canDeleteItem.
 */
package ch.abacus.android.abaclik2.activity.zone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncAdapterLoader;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncLoader;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Zone;
import ch.abacus.android.abaclik2.manager.ZoneManager;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.util.Objects;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;
import ch.abacus.android.lib.viewmodel.butterknife.ButterKnifeViewHolder;
import ch.abacus.android.lib.viewmodel.recyclerview.SimpleRecyclerViewAdapter;
import ch.abacus.android.lib.widget.LayerSliderLayout;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Lists the zones of one account (the current account if none is given), filtered by the search
 * query. In selection mode the chosen zone's id is returned under RESULT_SELECTED_ITEM. Only zones
 * created in the app can be edited and deleted.
 */
public class ZoneListActivity extends ListActivity<Zone> {

    private static final String TAG = ZoneListActivity.class.getName();

    /**
     * This extra is optional. Without it the loader falls back to the current account.
     */
    public static final String EXTRA_ACCOUNT_ID = TAG + ":accountId";

    @Inject
    ZoneManager zoneManager;

    private ZoneListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ZoneListAdapter(this);
        // The listener is set before setListContent, so rows bound from the start already report
        // clicks.
        adapter.setItemActionListener(new Listener() {
            @Override
            public void onClick(Zone item) {
                itemClicked(item);
            }

            @Override
            public void onEdit(Zone item) {
                onEditItem(item);
            }

            @Override
            public void onDelete(Zone item) {
                onDeleteItem(item);
            }
        });
        setListContent(adapter, null);
    }

    @Override
    protected void onAddNewItem(String query) {
        startActivity(ZoneDetailsActivity.getCreateIntent(this));
    }

    @Override
    protected boolean canDeleteItem(Zone zone) {
        // A zone with a remote id comes from the server, so only zones created in the app can be
        // deleted.
        return zone.getRemoteId() == null;
    }

    @Override
    protected void onEditItem(Zone zone) {
        startActivity(ZoneDetailsActivity.getEditIntent(this, zone));
    }

    @Override
    protected void onShowItem(Zone zone) {
        // Showing a zone opens the same edit screen as editing it, because there is no separate
        // read-only view.
        startActivity(ZoneDetailsActivity.getEditIntent(this, zone));
    }

    @Override
    protected void onDeleteItem(Zone zone) {
        // The list is reloaded after the delete because the adapter does not remove the row
        // itself.
        zoneManager.delete(zone);
        refresh();
    }

    @Override
    protected boolean onItemSelected(Zone zone, Intent result) {
        // Only the id is returned, so the caller loads the zone again itself.
        result.putExtra(ListActivity.RESULT_SELECTED_ITEM, zone.getId());
        return true;
    }

    @Override
    protected AsyncLoader<?> createLoader(final String query) {
        return new AsyncAdapterLoader<Zone>(listView, adapter) {
            @Override
            public List<Zone> load(TaskCallbacks callbacks) throws Exception {
                // The -1 default is never used, because hasExtra has already been checked. The
                // account is resolved on every load, so a change of the current account shows up
                // after a refresh.
                final AbaCliKAccount account = getIntent().hasExtra(EXTRA_ACCOUNT_ID)
                        ? accountManager.loadById(getIntent().getLongExtra(EXTRA_ACCOUNT_ID, -1L))
                        : accountManager.getCurrentAccount();
                if (account == null) {
                    // No account gives an empty list, and the no-data hint of the base list is
                    // shown.
                    return Collections.emptyList();
                }
                // A null query becomes empty and matches every zone. For example, the query " Lab
                // " becomes "lab" and matches a zone named "Main Lab" or numbered "LAB-2".
                final String pattern = Strings.nullToEmpty(query).trim().toLowerCase(Locale.getDefault());
                final List<Zone> zones = new ArrayList<>();
                for (Zone zone : zoneManager.findByAccount(account)) {
                    // Null names and numbers count as empty, so such zones match only an empty
                    // pattern.
                    if (pattern.isEmpty()
                            || Strings.nullToEmpty(zone.getName()).toLowerCase(Locale.getDefault()).contains(pattern)
                            || Strings.nullToEmpty(zone.getNumber()).toLowerCase(Locale.getDefault()).contains(pattern)) {
                        zones.add(zone);
                    }
                }
                return zones;
            }
        };
    }

    interface Listener {
        void onClick(Zone item);

        void onEdit(Zone item);

        void onDelete(Zone item);
    }

    static class ZoneListAdapter extends SimpleRecyclerViewAdapter<Zone, Object> {

        /**
         * Compares zones by id only. It is passed to the base adapter next to a separate
         * comparator for the shown content.
         */
        private static final Comparator<Zone> ID_COMPARATOR = new Comparator<Zone>() {
            @Override
            public int compare(Zone z1, Zone z2) {
                return Objects.nullSafeCompare(z1.getId(), z2.getId());
            }
        };

        /**
         * Compares the shown text, the name first and the number only when the names are equal,
         * with nulls handled by nullSafeCompare.
         */
        private static final Comparator<Zone> CONTENT_COMPARATOR = new Comparator<Zone>() {
            @Override
            public int compare(Zone z1, Zone z2) {
                int result = Objects.nullSafeCompare(z1.getName(), z2.getName());
                return result != 0 ? result : Objects.nullSafeCompare(z1.getNumber(), z2.getNumber());
            }
        };

        ZoneListAdapter(Context context) {
            super(context, ID_COMPARATOR, CONTENT_COMPARATOR, ZoneViewHolder.class);
        }

        /**
         * The listener is registered per view holder class, so every ZoneViewHolder row reports to
         * it.
         */
        void setItemActionListener(Listener listener) {
            setViewHolderListener(ZoneViewHolder.class, listener);
        }
    }

    /**
     * Uses the list row of the enumerator list: label, number as secondary label and slide-out
     * edit and delete buttons; its other parts stay hidden.
     */
    @InjectContent(R.layout.enumerator_row)
    public static class ZoneViewHolder extends ButterKnifeViewHolder<Zone, Listener> {

        /**
         * The row widgets are looked up once per holder and reused on every bind.
         */
        final LayerSliderLayout slider;
        final TextView labelText;
        final TextView secondaryLabelText;
        final View editButton;
        final View deleteButton;

        public ZoneViewHolder(View itemView) {
            super(itemView);
            slider = itemView.findViewById(R.id.slider);
            labelText = itemView.findViewById(R.id.label_text);
            secondaryLabelText = itemView.findViewById(R.id.secondary_label);
            editButton = itemView.findViewById(R.id.edit_button);
            deleteButton = itemView.findViewById(R.id.delete_button);

            // The enumerator row also serves other lists, so the parts a zone does not use are
            // hidden once here.
            itemView.findViewById(R.id.type_icon).setVisibility(View.GONE);
            itemView.findViewById(R.id.identifier_label).setVisibility(View.GONE);
            itemView.findViewById(R.id.unit_text).setVisibility(View.GONE);
            itemView.findViewById(R.id.details_layout).setVisibility(View.GONE);

            slider.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks before a listener is set are ignored instead of failing.
                    if (getListener() != null) {
                        getListener().onClick(getItem());
                    }
                }
            });
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getListener() != null) {
                        getListener().onEdit(getItem());
                    }
                    // The slider closes even without a listener, so the row never stays open after
                    // a button press.
                    slider.close();
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getListener() != null) {
                        getListener().onDelete(getItem());
                    }
                    slider.close();
                }
            });
        }

        @Override
        public void bind(Zone item, int position) {
            // A recycled row may still be slid open from an earlier zone, so it is reset before
            // new data is shown.
            slider.reset();
            labelText.setText(item.getName());
            secondaryLabelText.setText(item.getNumber());
            // An empty or null number hides the second line instead of leaving a blank gap.
            secondaryLabelText.setVisibility(Strings.isNullOrEmpty(item.getNumber()) ? View.GONE : View.VISIBLE);

            // This uses the same rule as canDeleteItem, so the buttons match what the activity
            // allows.
            final boolean editable = item.getRemoteId() == null;
            slider.toggleChild(editButton, editable);
            slider.toggleChild(deleteButton, editable);
            // The link buttons belong to the enumerator row and are always kept out of the slider
            // for zones.
            slider.toggleChild(itemView.findViewById(R.id.link_button), false);
            slider.toggleChild(itemView.findViewById(R.id.unlink_button), false);
        }
    }
}
