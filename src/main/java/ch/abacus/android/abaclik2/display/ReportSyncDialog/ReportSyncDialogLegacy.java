/*
 * Shows a list of time items grouped by day so the user can tick which ones to sync or mail, then
 * hands the chosen item ids and the action type to a listener. A caller first fills the list
 * through setData, and may also set a style color and a DaoSession. It then calls show(), which
 * asks for SYNC or MAIL first, or calls show(TYPE) directly. The execute button runs process,
 * which copies each day with only its selected items and passes their ids to returnData.
 * Cancelling, or finishing process, goes through dismiss.
 */
package ch.abacus.android.abaclik2.display.ReportSyncDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.item.ItemValues;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.display.DisplayDay;
import ch.abacus.android.abaclik2.display.DisplayItem;
import ch.abacus.android.abaclik2.display.DisplayManager;
import ch.abacus.android.abaclik2.manager.ItemManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Dialog to select and see what is about to be synced.
 * <p/>
 * Show dialog and return the list of selected items to @OnReportSyncDialogListener
 */
public class ReportSyncDialogLegacy implements View.OnClickListener {

    public enum TYPE {SYNC, MAIL}

    private final boolean DEFAULT_SELECTION = true;
    private Activity activity;

    /**
     * Days in the order they were built by setData. The list is never cleared, so each setData
     * call adds to what is already here.
     */
    private ArrayList<DisplayDay> days;

    private Dialog dialog;
    private DayAdapter dayAdapter;
    private OnReportSyncDialogListener onReportSyncDialogListener;
    private TYPE type;

    private ImageView executeButton;
    private TextView selectButton;
    private RecyclerView dayItemsView;
    /**
     * Starts false, so the toggleSelection call made when the dialog opens turns it true and
     * selects every item.
     */
    private boolean selectAll;
    private int styleColor;
    private DaoSession daoSession;
    private ItemManager itemManager;

    /**
     * Builds the Dialog and wires the click listeners only here. Once dismiss removes them,
     * showing the same instance again leaves the execute and select buttons without a handler.
     */
    public ReportSyncDialogLegacy(Activity activity, ItemManager itemManager) {
        this.activity = activity;
        this.days = new ArrayList<>();


        dialog = new Dialog(this.activity);
        dialog.setContentView(R.layout.timesheet_sync_dialog);

        executeButton = (ImageView) dialog.findViewById(R.id.b_sync_button);
        selectButton = (TextView) dialog.findViewById(R.id.b_sync_selector);
        dayItemsView = (RecyclerView) dialog.findViewById(R.id.sync_list);

        selectAll = false;
        dialog.setCancelable(true);
        styleColor = Color.BLACK;

        daoSession = null;

        this.itemManager = itemManager;

        // Sends cancel through dismiss so the button listeners are removed there too.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismiss();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        dayItemsView.setLayoutManager(layoutManager);
        dayItemsView.setHasFixedSize(true);

        executeButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this one handler, so the action is picked by the clicked view's id.
        switch (v.getId()) {
            case R.id.b_sync_button:
                process();
                break;

            case R.id.b_sync_selector:
                toggleSelection();
                break;

        }
    }

    public void setOnReportSyncDialogListener(OnReportSyncDialogListener onReportSyncDialogListener) {
        this.onReportSyncDialogListener = onReportSyncDialogListener;
    }

    /**
     * Wraps a single id in a list so both overloads build days the same way.
     */
    public void setData(ItemManager manager, Long itemId) {
        ArrayList<Long> ids = new ArrayList<>();
        ids.add(itemId);
        setData(manager, ids);
    }

    /**
     * Groups consecutive items that fall on the same day into one DisplayDay. A day is flushed
     * into days when an item with a different date arrives, and the last open day is flushed after
     * the loop. Only neighbouring items are merged: items for dates A, A, B, A give three days (A
     * with 2, B with 1, A with 1). An empty result adds nothing.
     */
    public void setData(ItemManager manager, Collection<Long> ids) {
        DisplayDay day = null;

        List<Item> items = manager.getItems(new ItemFilter().withIds(ids), "");
        for (Item busItem : items) {
            DisplayItem item = new DisplayItem(busItem);
            ItemValues values = new ItemValues();
            manager.readItemValues(values, busItem);
            item.setItemValues(values);

            if (day != null && item.isSameDay(day.getDate())) {
                day.addPeriod(item);
            } else {
                if (day != null) {
                    days.add(day);
                }
                day = new DisplayDay(item.getDate());
                day.addPeriod(item);
            }
        }

        if (day != null) {
            days.add(day);
        }
    }

    public void setStyleColor(int styleColor) {
        this.styleColor = styleColor;
    }

    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // The icons and labels share their order with the chooser's click handler, so position 0
        // must stay sync and position 1 mail.
        int[] icons = new int[]{R.drawable.selector_foobar_button_synchronize, R.drawable.selector_foobar_button_mail};
        int[] labels = new int[]{R.string.reportsyncdialog_lbl_sync, R.string.reportsyncdialog_lbl_report};

        builder.setAdapter(new ChooseTypeAdapter(activity, icons, labels),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Any row other than the first is treated as MAIL.
                        show(which == 0 ? TYPE.SYNC : TYPE.MAIL);
                    }
                });
        builder.show();
    }

    /**
     * Sets up the title, button icon and adapter for the chosen type, then decides by the number
     * of items, not days. With exactly one item its id is passed straight to the listener and no
     * dialog appears. With none, nothing is shown and the listener is not called. With two or more
     * the dialog opens with everything selected.
     */
    public void show(TYPE type) {
        this.type = type;

        dialog.setTitle(type == TYPE.SYNC ? R.string.reportsyncdialog_lbl_sync : R.string.reportsyncdialog_lbl_report);
        executeButton.setImageResource(type == TYPE.SYNC ? R.drawable.selector_foobar_button_synchronize : R.drawable.selector_foobar_button_mail);

        dayAdapter = new DayAdapter(activity, days, daoSession, this.itemManager);
        dayItemsView.setAdapter(dayAdapter);

        // Copies the window attributes so only the width changes to full screen width. They are
        // applied after dialog.show().
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        int dayCount = 0;
        for (DisplayDay day : days) {
            dayCount += day.getPeriodCount();
        }

        if (dayCount == 1) {
            this.returnData(this.days, type);
        } else if (dayCount > 1) {
            dialog.show();
            dialog.getWindow().setAttributes(lp);
            toggleSelection();
        }
    }

    /**
     * Does nothing but dismiss when show(TYPE) has not created the adapter yet.
     */
    public void process() {
        if (dayAdapter != null) {
            ArrayList<DisplayDay> result = new ArrayList<>();

            for (DisplayDay day : dayAdapter.getData()) {
                // Each day is rebuilt with the ACTIVITY type and holds only the ticked items. Days
                // with no ticked item are still added, just empty.
                DisplayDay newDay = new DisplayDay(day.getDate(), DisplayManager.Type.ACTIVITY);

                for (DisplayItem item : day.getPeriods(true)) {
                    if (item.isSelected()) {
                        newDay.addPeriod(item);
                    }
                }

                result.add(newDay);
            }

            // A missing type falls back to MAIL.
            this.returnData(result, this.type == null ? TYPE.MAIL : this.type);
        }

        dismiss();
    }

    /**
     * Flattens all days into one id list in day order. Without a listener the result is dropped.
     */
    private void returnData(ArrayList<DisplayDay> data, TYPE type) {
        if (this.onReportSyncDialogListener != null) {
            ArrayList<Long> items = new ArrayList<>();

            for (DisplayDay day : data) {
                for (DisplayItem item : day.getPeriods(true, true)) {
                    items.add(item.getId());
                }
            }

            this.onReportSyncDialogListener.onItemsSelected(items, type);
        }
    }

    public void dismiss() {
        executeButton.setOnClickListener(null);
        selectButton.setOnClickListener(null);
        dialog.dismiss();
    }

    /**
     * toggle selection and set Label
     */
    private void toggleSelection() {
        // XOR with true flips the flag, and the button label then names the action the next tap
        // will do.
        selectAll ^= true;

        if (selectAll) {
            selectButton.setText(R.string.reportsyncdialog_lbl_select_none);
        } else {
            selectButton.setText(R.string.reportsyncdialog_lbl_select_all);
        }


        // Before show(TYPE) creates the adapter, only the flag and the label change.
        if (dayAdapter != null) {
            dayAdapter.checkAll(selectAll);
        }
    }

    /**
     * Supplies the rows for the sync or mail chooser. Its row count comes from the length of the
     * labels array.
     */
    private class ChooseTypeAdapter extends ArrayAdapter<String> {
        private final Context context;
        private final int[] icons;
        private final int labels[];

        public ChooseTypeAdapter(Context context, int[] icons, int labels[]) {
            // The String array only sets the row count. Its entries stay null because getView
            // reads labels and icons by position.
            super(context, R.layout.row_report_method, new String[labels.length]);
            this.context = context;

            this.icons = icons;
            this.labels = labels;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View rowView = inflater.inflate(R.layout.mailreport_selectoptionlist, parent, false);
            TextView textView = (TextView) rowView.findViewById(R.id.text1);
            textView.setText(this.labels[position]);

            ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);
            imageView.setImageResource(this.icons[position]);

            return rowView;
        }
    }

    /**
     * Gets the chosen item ids and whether they are meant for SYNC or MAIL.
     */
    public interface OnReportSyncDialogListener {
        public void onItemsSelected(Collection<Long> result, TYPE type);
    }
}
