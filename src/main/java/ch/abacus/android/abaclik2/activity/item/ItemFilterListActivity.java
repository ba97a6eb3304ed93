/*
 * Lists the item groups that match a Filter passed in the launching intent; tapping a group opens
 * ItemListActivity for that group. createIntent() packs mode, title, filter, sort order and a
 * label value into extras, and onCreate() reads them back and wires up the adapter. createLoader()
 * then builds an asynchronous loader that fetches the groups from the injected ItemManager, with
 * an optional label search. The loader uses the filter and order fields set in onCreate(), so
 * those fields must be set before any load runs.
 */
package ch.abacus.android.abaclik2.activity.item;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncAdapterLoader;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncLoader;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.persistence.filter.Filter;
import ch.abacus.android.abaclik2.persistence.filter.Group;
import ch.abacus.android.lib.util.PatternUtils;
import ch.abacus.android.lib.util.android.LazyCursorList;
import ch.abacus.android.lib.util.android.ResourceUtils;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;
import ch.abacus.android.lib.viewmodel.ListItemActionListener;
import ch.abacus.android.persistence.Order;

import java.io.Serializable;

import javax.inject.Inject;

public class ItemFilterListActivity extends ListActivity<Group> {
    private static final String TAG = ItemFilterListActivity.class.getName();

    /**
     * Extra keys are prefixed with the class name so they cannot clash with the base class keys
     * EXTRA_MODE and EXTRA_TITLE.
     */
    public static final String EXTRA_FILTER = TAG + ":groupFilter";
    public static final String EXTRA_LABEL_IF_UNASSIGNED = TAG + ":labelIfUnassigned";
    public static final String EXTRA_ORDER = TAG + ":order";

    @Inject
    ItemManager itemManager;

    private Filter filter;
    private String order;
    private ItemFilterGroupAdapter filterListAdapter;

    /**
     * The order string is stored with putSerializable and read back with getString in onCreate();
     * this works because the stored object is a String. labelIfUnassigned is passed through
     * unchanged to ItemFilterGroupAdapter.
     */
    public static Intent createIntent(Context context, int mode, Serializable title, Filter filter, String order, int labelIfUnassigned) {
        Intent intent = new Intent(context, ItemFilterListActivity.class);
        Bundle args = new Bundle();
        args.putInt(EXTRA_MODE, mode);
        args.putSerializable(EXTRA_TITLE, title);
        args.putParcelable(EXTRA_FILTER, filter);
        args.putSerializable(EXTRA_ORDER, order);
        args.putInt(EXTRA_LABEL_IF_UNASSIGNED, labelIfUnassigned);
        intent.putExtras(args);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads from the intent's extras, which createIntent() always fills; an intent started
        // without extras would make args null here.
        Bundle args = getIntent().getExtras();
        filter = args.getParcelable(EXTRA_FILTER);
        order = args.getString(EXTRA_ORDER);

        setTitle(ResourceUtils.getText(this, args.get(EXTRA_TITLE)));

        filterListAdapter = new ItemFilterGroupAdapter(this, args.getInt(EXTRA_LABEL_IF_UNASSIGNED));
        filterListAdapter.setActionListener(new ListItemActionListener<Group>() {
            @Override
            public void onClick(View v, Group group) {
                // The child filter nests the tapped group inside the current filter and restricts
                // it to items that are not completed and not deleted.
                final ItemFilter childFilter = new ItemFilter()
                        .inGroup(ItemFilterListActivity.this.filter, group)
                        .withStatuses(ch.abacus.android.abaclik2.data.Item.Status.STATUSES_NOT_COMPLETED)
                        .withDeleted(false);

                // The group's "label" extra must be a String, otherwise the cast throws a
                // ClassCastException.
                String groupLabel = (String)group.getNamedExtra("label");
                Intent intent = ItemListActivity.createFilterListIntent(ItemFilterListActivity.this, groupLabel, childFilter);
                // The theme is applied to the intent before starting the activity so the target
                // opens with matching styling.
                ActivityUtils.applyTheme(ItemFilterListActivity.this, intent);
                startActivity(intent);
            }

            // Returns false so the long press is not consumed.
            @Override
            public boolean onLongClick(View v, Group group) {
                // No menu action
                return false;
            }
        });

        setListContent(filterListAdapter, null);
    }

    @Override
    protected AsyncLoader<?> createLoader(final String searchQuery) {
        return new AsyncAdapterLoader<Group>(listView, filterListAdapter) {
            @Override
            public LazyCursorList<Group> load(TaskCallbacks callbacks) throws Exception {
                // Search
                String conditionSql = null;
                String[] conditionArgs = null;
                if (searchQuery != null) {
                    String searchPattern = PatternUtils.spaceSeparatedToSQLLikePattern(searchQuery, true, false, false);
                    if (searchPattern != null) {
                        // A single placeholder filters on the label column, with the LIKE pattern
                        // passed as its argument.
                        conditionSql = "{label} LIKE ?";
                        conditionArgs = new String[]{ searchPattern };
                    }
                }

                // Groups are fetched with their "label" extra so the click handler and search can
                // use it. The order string must be a name that Order.valueOf accepts.
                return itemManager.getItemGroups(
                        filter,
                        conditionSql,
                        conditionArgs,
                        new String[] { "label" },
                        new Order[] { Order.valueOf(order) });
            }
        };
    }
}
