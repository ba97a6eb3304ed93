/*
 * Lists the zone triggers of one zone and one action, with both ids taken from the launching
 * intent. onCreate creates the adapter, sends its click, delete and edit events to the
 * ListActivity hooks, and sets it as the list content. The loader then fills the adapter from
 * ZoneTriggerManager.findByZoneAndAction. Adding, editing and showing all open
 * ZoneTriggerDetailsActivity with the same zone and action ids. Deleting goes through the manager
 * and then refreshes the list. If either extra is missing, requireZoneId or requireActionId throws
 * AssertionError.
 */
package ch.abacus.android.abaclik2.activity.zone.trigger;

import android.content.Intent;
import android.os.Bundle;

import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncAdapterLoader;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncLoader;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.manager.ZoneTriggerManager;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;

import java.util.List;

import javax.inject.Inject;

public class ZoneTriggerListActivity extends ListActivity<ZoneTrigger> {

    private static final String TAG = ZoneTriggerListActivity.class.getName();

    /**
     * Extra keys are prefixed with the class name, for example
     * "ch.abacus.android.abaclik2.activity.zone.trigger.ZoneTriggerListActivity:zoneId".
     */
    public static final String EXTRA_ZONE_ID = TAG + ":zoneId";
    public static final String EXTRA_ACTION_ID = TAG + ":actionId";

    @Inject
    ZoneTriggerManager zoneTriggerManager;

    private ZoneTriggerListAdapter adapter;

    @Override
    protected void onAddNewItem(String title) {
        Intent intent = ZoneTriggerDetailsActivity.getCreateIntent(this, requireZoneId(), requireActionId());
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createLoader passes this adapter field to each loader, so loaders work with the adapter
        // assigned here.
        adapter = new ZoneTriggerListAdapter(this);
        adapter.setItemActionListener(new ZoneTriggerListAdapter.Listener() {
            @Override
            public void onClick(ZoneTrigger item) {
                itemClicked(item);
            }

            @Override
            public void onDelete(ZoneTrigger item) {
                onDeleteItem(item);
            }

            @Override
            public void onEdit(ZoneTrigger item) {
                onEditItem(item);
            }
        });
        setListContent(adapter, null);
    }

    @Override
    protected boolean canDeleteItem(ZoneTrigger item) {
        // Deletion is allowed only for triggers that ZoneTrigger.isEditable accepts.
        return ZoneTrigger.isEditable(item);
    }

    @Override
    protected void onDeleteItem(ZoneTrigger zoneTrigger) {
        zoneTriggerManager.delete(zoneTrigger);
        // Reloads the list so the deleted trigger disappears.
        refresh();
    }

    @Override
    protected void onEditItem(ZoneTrigger zoneTrigger) {
        Intent intent = ZoneTriggerDetailsActivity.getEditIntent(this, zoneTrigger, requireZoneId(), requireActionId());
        startActivity(intent);
    }

    @Override
    protected void onShowItem(ZoneTrigger zoneTrigger) {
        Intent intent = ZoneTriggerDetailsActivity.getEditIntent(this, zoneTrigger, requireZoneId(), requireActionId());
        startActivity(intent);
    }

    @Override
    protected AsyncLoader<?> createLoader(String filter) {
        return new AsyncAdapterLoader<ZoneTrigger>(listView, adapter) {
            @Override
            public List<ZoneTrigger> load(TaskCallbacks callbacks) throws Exception {
                // Both ids are read from the intent again on each load, so a missing extra fails
                // inside the loader as well.
                return zoneTriggerManager.findByZoneAndAction(requireZoneId(), requireActionId());
            }
        };
    }

    private long requireZoneId() {
        // -1 marks a missing extra. A real id of -1 would therefore also throw.
        long id = getIntent().getLongExtra(EXTRA_ZONE_ID, -1);
        if (id == -1) {
            throw new AssertionError();
        }
        return id;
    }

    private int requireActionId() {
        // This is the same check as requireZoneId, applied to the int action id.
        int id = getIntent().getIntExtra(EXTRA_ACTION_ID, -1);
        if (id == -1) {
            throw new AssertionError();
        }
        return id;
    }

}
