/*
 * Shows each WorkingHours entry as a row with seven weekday cells, a start and an end time, a
 * slider whose click opens time editing, and a delete button. bind stores the item in currentItem
 * and paints each cell from the item's work days, tagging the cell with the same color constant.
 * Click handling reads that tag to learn a cell's state, edits currentItem, and passes a copy
 * built by setWorkingHoursItem to ManageWorkinghours. Deletes and time edits reload the whole list
 * from ManageWorkinghours and call notifyDataSetChanged, which rebinds every row. bind must run
 * before any click, since all handlers read currentItem.
 */
package ch.abacus.android.abaclik2.activity.workinghours;

import android.content.Context;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.util.AppConfigUtils;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.viewmodel.ItemActionListener;
import ch.abacus.android.lib.viewmodel.butterknife.ButterKnifeViewHolder;
import ch.abacus.android.lib.viewmodel.recyclerview.SimpleRecyclerViewAdapter;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.LayerSliderLayout;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;

public class WorkinghoursListAdapter extends SimpleRecyclerViewAdapter<WorkingHours, String> {


    /**
     * Cell background colors, also stored as each cell's tag so toggleDay can tell a working day
     * from a free one. As ints both values are negative, and Integer.parseInt reads them back
     * unchanged.
     */
    private static final int DAY_WORKING = 0xFFCCCCCC;
    private static final int DAY_FREE = 0xFFFFFFFF;
    /**
     * Used for Toasts, for the locale's first weekday and for the time-editing helper.
     * appConfigUtils and accountId are only passed on to that helper.
     */
    private Context context;
    private AppConfigUtils appConfigUtils;
    private long accountId;

    public WorkinghoursListAdapter(Context hostGui, AppConfigUtils appConfigUtils, long accountId) {

        // Passes WorkingDayViewHolder.class to the base adapter as the row holder type. The holder
        // is a non-static inner class, so its rows can reach context, appConfigUtils and
        // accountId.
        super(hostGui, null, null, WorkingDayViewHolder.class);
        this.context = hostGui;
        this.appConfigUtils = appConfigUtils;
        this.accountId = accountId;
    }

    @InjectContent(R.layout.workinghours_row)
    public class WorkingDayViewHolder extends ButterKnifeViewHolder<WorkingHours, ItemActionListener<WorkingHours>> {

        /**
         * Item shown by this row, set by bind. The click handlers change it in place and then
         * persist a copy.
         */
        WorkingHours currentItem;


        public WorkingDayViewHolder(View itemView) {
            super(itemView);
            setIsRecyclable(true);
        }

        @BindView(R.id.button_delete)
        IconButton deleteButton;

        @BindView(R.id.cell_sun)
        TextView cell_sun;
        @BindView(R.id.cell_mon)
        TextView cell_mon;
        @BindView(R.id.cell_tue)
        TextView cell_tue;
        @BindView(R.id.cell_wed)
        TextView cell_wed;
        @BindView(R.id.cell_thu)
        TextView cell_thu;
        @BindView(R.id.cell_fri)
        TextView cell_fri;
        @BindView(R.id.cell_sat)
        TextView cell_sat;

        @BindView(R.id.txt_start)
        TextView txt_start;
        @BindView(R.id.txt_end)
        TextView txt_end;

        @BindView(R.id.slider)
        LayerSliderLayout slider;

        @BindView(R.id.lay_week)
        TableRow weekRow;

        /**
         * One handler serves all nine clickable views and picks its action by view id.
         */
        @OnClick({R.id.button_delete, R.id.cell_sun, R.id.cell_mon, R.id.cell_tue, R.id.cell_wed, R.id.cell_thu, R.id.cell_fri, R.id.cell_sat, R.id.slider})
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.button_delete:
                    // The slider is closed first if it is open. After the delete, the whole list
                    // is reloaded and rebound.
                    if (slider.isOpen()) {
                        slider.close();
                    }
                    ManageWorkinghours.deleteWorkingHours(currentItem.getId());
                    updateList();
                    break;
                case R.id.cell_sun:
                    toggleDay(WorkingHours.Weekday.Sunday, view);
                    break;
                case R.id.cell_mon:
                    toggleDay(WorkingHours.Weekday.Monday, view);
                    break;
                case R.id.cell_tue:
                    toggleDay(WorkingHours.Weekday.Tuesday, view);
                    break;
                case R.id.cell_wed:
                    toggleDay(WorkingHours.Weekday.Wednesday, view);
                    break;
                case R.id.cell_thu:
                    toggleDay(WorkingHours.Weekday.Thursday, view);
                    break;
                case R.id.cell_fri:
                    toggleDay(WorkingHours.Weekday.Friday, view);
                    break;
                case R.id.cell_sat:
                    toggleDay(WorkingHours.Weekday.Saturday, view);
                    break;
                // A click on the slider itself opens the time editor for this row.
                case R.id.slider:
                    editWorkHour();
            }
        }

        @Override
        public void bind(WorkingHours item, int position) {
            // Stored first because the weekday cell and slider handlers act on currentItem.
            this.currentItem = item;

            // Reorders the cells on every bind, because a recycled row may already have been laid
            // out before.
            setWeekDisplay();

            setWorkingDay(item, WorkingHours.Weekday.Sunday, cell_sun);
            setWorkingDay(item, WorkingHours.Weekday.Monday, cell_mon);
            setWorkingDay(item, WorkingHours.Weekday.Tuesday, cell_tue);
            setWorkingDay(item, WorkingHours.Weekday.Wednesday, cell_wed);
            setWorkingDay(item, WorkingHours.Weekday.Thursday, cell_thu);
            setWorkingDay(item, WorkingHours.Weekday.Friday, cell_fri);
            setWorkingDay(item, WorkingHours.Weekday.Saturday, cell_sat);

            // Times are minutes since midnight; for example, a start of 485 shows as 8:05.
            txt_start.setText(formatTime(item.getStartTime()));
            txt_end.setText(formatTime(item.getEndTime()));

        }

        /**
         * The tag mirrors the background, so toggleDay can read the current state back from the
         * view.
         */
        private void setWorkingDay(WorkingHours item, WorkingHours.Weekday day, TextView cell){
            if (item.isWorkDay(day)) {
                cell.setBackgroundColor(DAY_WORKING);
                cell.setTag(DAY_WORKING);
            } else {
                cell.setBackgroundColor(DAY_FREE);
                cell.setTag(DAY_FREE);
            }
        }


        /**
         * Hours are not padded and minutes are padded to two digits. For example, 485 splits into
         * 8 and 5 and is written 8:05, while 600 gives 10:00.
         */
        private String formatTime(int time) {

            StringWriter sw = new StringWriter();

            sw.append(String.valueOf(time / 60) + ":");

            int minutes = time % 60;
            if (minutes < 10) {
                sw.append("0");
            }

            sw.append(String.valueOf(minutes));
            return sw.toString();
        }

        private void toggleDay(WorkingHours.Weekday day, View cell) {
            try {
                // The tag was stored as an Integer. Converting it through a string means a missing
                // tag becomes "null", fails to parse, and the click is dropped by the catch.
                int color = Integer.parseInt(String.valueOf(cell.getTag()));
                // A working cell becomes free without any check. A free cell becomes working only
                // if periodOverlaps reports no clash for this item's times on that day; otherwise
                // a Toast shows and the cell stays free.
                if (color == DAY_WORKING) {
                    cell.setBackgroundColor(DAY_FREE);
                    cell.setTag(DAY_FREE);
                    currentItem.setWorkDay(day, false);
                } else {
                    // check for overlap
                    if (ManageWorkinghours.periodOverlaps(currentItem.getStartTime(), currentItem.getEndTime(), day)) {
                        Toast.makeText(context, R.string.error_period_overlap, Toast.LENGTH_LONG).show();
                    } else {
                        cell.setBackgroundColor(DAY_WORKING);
                        cell.setTag(DAY_WORKING);
                        currentItem.setWorkDay(day, true);
                    }
                }
                // Runs after either branch, including when the overlap check refused the change,
                // and stores a copy of currentItem with its current days and times.
                ManageWorkinghours.updateWorkingHours(setWorkingHoursItem());
            } catch (NumberFormatException e) {
                // intentionally empty
            }
        }


        private void editWorkHour() {

            // A new helper is made per click. The listener is set before launch, so the chosen
            // times come back to this row.
            WorkingHoursSpinnerHelper helper = new WorkingHoursSpinnerHelper(context, appConfigUtils, accountId);

            helper.setOnWorkingHoursSpinnerEditListener(new WorkingHoursSpinnerHelper.OnWorkingHoursSpinnerEditListener() {
                @Override
                public void onTimesChosen(int start, int end) {
                    // The new times are written into currentItem, stored as a copy, and the list
                    // is reloaded so every row shows them.
                    currentItem.setStartTime(start);
                    currentItem.setEndTime(end);

                    ManageWorkinghours.updateWorkingHours(setWorkingHoursItem());
                    updateList();
                }
            });

            // determine min and max bounds for display in spinner
            ArrayList<WorkingHours.Weekday> workDays = new ArrayList<>();
            // Weekday ids 0 to 6 are mapped by fromId, and only the days set for this item feed
            // the bounds.
            for (int i = 0; i < 7; i++) {
                if (currentItem.isWorkDay(WorkingHours.Weekday.fromId(i))) {
                    workDays.add(WorkingHours.Weekday.fromId(i));
                }
            }
            // getBoundries takes those days and the result of getWorkingHours for this item's id.
            // Its result sets the min and max the spinner offers.
            helper.setBounds(ManageWorkinghours.getBoundries(workDays, ManageWorkinghours.getWorkingHours(currentItem.getId())));

            helper.launch(currentItem.getStartTime(), currentItem.getEndTime());
        }

        /**
         * Builds a new WorkingHours carrying currentItem's id, all seven day flags and both times.
         * This copy, not currentItem itself, is what goes to updateWorkingHours.
         */
        public WorkingHours setWorkingHoursItem() {
            WorkingHours wh = new WorkingHours();
            wh.setId(currentItem.getId());
            wh.setWorkDay(WorkingHours.Weekday.Sunday, currentItem.isWorkDay(WorkingHours.Weekday.Sunday));
            wh.setWorkDay(WorkingHours.Weekday.Monday, currentItem.isWorkDay(WorkingHours.Weekday.Monday));
            wh.setWorkDay(WorkingHours.Weekday.Tuesday, currentItem.isWorkDay(WorkingHours.Weekday.Tuesday));
            wh.setWorkDay(WorkingHours.Weekday.Wednesday, currentItem.isWorkDay(WorkingHours.Weekday.Wednesday));
            wh.setWorkDay(WorkingHours.Weekday.Thursday, currentItem.isWorkDay(WorkingHours.Weekday.Thursday));
            wh.setWorkDay(WorkingHours.Weekday.Friday, currentItem.isWorkDay(WorkingHours.Weekday.Friday));
            wh.setWorkDay(WorkingHours.Weekday.Saturday, currentItem.isWorkDay(WorkingHours.Weekday.Saturday));
            wh.setStartTime(currentItem.getStartTime());
            wh.setEndTime(currentItem.getEndTime());
            return wh;
        }

        public void setWeekDisplay() {
            // The array runs Sunday to Saturday, matching Calendar's numbering where SUNDAY is 1,
            // so subtracting 1 gives the array index of the locale's first day.
            TextView[] cell = {cell_sun, cell_mon, cell_tue, cell_wed, cell_thu, cell_fri, cell_sat};
            // The cells are already children of weekRow. Removing them first lets addView reattach
            // them, since Android rejects adding a view that still has a parent.
            weekRow.removeAllViews();
            // determine locale's first day of week
            Calendar cal = Calendar.getInstance(context.getResources().getConfiguration().locale);
            int firstDay = cal.getFirstDayOfWeek() - 1;
            // Adds cells from the first day through Saturday, then wraps around to the days before
            // it. For a Monday-first locale firstDay is 1, giving Mon to Sat and then Sun. For a
            // Sunday-first locale firstDay is 0 and the second loop adds nothing.
            for (int i = firstDay; i < 7; i++) {
                weekRow.addView(cell[i]);
            }
            if (firstDay > 0) {
                for (int i = 0; i < firstDay; i++) {
                    weekRow.addView(cell[i]);
                }
            }
        }


        public void updateList() {
            // Replaces the adapter's data with the full list from ManageWorkinghours and rebinds
            // every row.
            WorkinghoursListAdapter.this.setData(ManageWorkinghours.getWorkingHours());
            WorkinghoursListAdapter.this.notifyDataSetChanged();
        }

    }
}
