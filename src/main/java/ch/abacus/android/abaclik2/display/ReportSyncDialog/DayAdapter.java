/*
 * Binds a list of days to rows, each with a collapsible date header and a nested list of that
 * day's periods shown by a PeriodAdapter. The adapter is built either from a DisplayManager or
 * from a DaoSession plus ItemManager, and it passes whichever source it has on to each child
 * adapter. The days list is held by reference, so selections made in the child rows or by checkAll
 * are visible to the caller through getData.
 */
package ch.abacus.android.abaclik2.display.ReportSyncDialog;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.display.DisplayDay;
import ch.abacus.android.abaclik2.display.DisplayItem;
import ch.abacus.android.abaclik2.display.DisplayManager;
import ch.abacus.android.abaclik2.manager.ItemManager;

import java.util.ArrayList;

public class DayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Context 					context;
	private ArrayList<DisplayDay> 		days;
	private ItemManager 				itemManager;
	private DisplayManager 				displayManager;
	private DaoSession 					daoSession;

	public static class ViewHolder extends RecyclerView.ViewHolder {
		RecyclerView rv_child;
		public ViewHolder(View itemView) {
			super(itemView);
			rv_child = (RecyclerView) itemView.findViewById(R.id.rec_periods);
		}
	}

	/**
	 * The item manager comes from the display manager and the DAO session stays null.
	 */
	public DayAdapter(Context context, ArrayList<DisplayDay> days, DisplayManager displayManager) {
		this(context, days, displayManager, null, displayManager.getItemManager());
	}

	/**
	 * displayManager stays null here, which makes onBindViewHolder pick the DAO-based
	 * PeriodAdapter.
	 */
	public DayAdapter(Context context, ArrayList<DisplayDay> days, DaoSession daoSession, ItemManager itemManager) {
		this(context, days, null, daoSession, itemManager);
	}

	private DayAdapter(Context context, ArrayList<DisplayDay> days, DisplayManager displayManager, DaoSession daoSession, ItemManager itemManager) {
		this.context = context;
		this.days = days;
		this.displayManager = displayManager;
		this.daoSession = daoSession;
		this.itemManager = itemManager;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflate the corresponding layout of your view and return a view holder reference
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.timesheet_sync_dialog_day, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ViewHolder h = (ViewHolder) holder;
		final int i = position;
		final DisplayDay day = days.get(i);

		final RecyclerView list = (RecyclerView) h.itemView.findViewById(R.id.rec_periods);

		final View		 headerItem = h.itemView.findViewById(R.id.lay_header);
		final ImageView toggleButton = (ImageView) h.itemView.findViewById(R.id.img_dialog_toggle);
		final TextView dayHeader = (TextView) h.itemView.findViewById(R.id.txt_dayHeader);
		final TextView dayTime = (TextView) h.itemView.findViewById(R.id.txt_dayTime);

		// Rows are recycled, so each bind resets the row to expanded: the day total is hidden, the
		// period list is visible and the arrow is not flipped.
		dayHeader.setText(DateFormat.getLongDateFormat(context).format(day.getDate()));
		dayTime.setVisibility(View.INVISIBLE);
		list.setVisibility(View.VISIBLE);
		toggleButton.setScaleY(1f);

		// Clicking the header toggles the nested list between VISIBLE and GONE. A scaleY of -1
		// mirrors the arrow vertically to mark the collapsed state.
		headerItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (list.getVisibility() == View.GONE) {
					toggleButton.setScaleY(1f);
					list.setVisibility(View.VISIBLE);
				}
				else {
					toggleButton.setScaleY(-1f);
					list.setVisibility(View.GONE);
				}
			}
		});

		// A new layout manager and child adapter are set on every bind, so the nested list always
		// shows the current day and its current selection flags.
		h.rv_child.setLayoutManager(new NestedRecyclerLinearLayoutManager(context));
		if (displayManager != null) {
			PeriodAdapter adapter = new PeriodAdapter(context, day.getPeriodsAsList(), displayManager);
			h.rv_child.setAdapter(adapter);
		}
		else {
			PeriodAdapter adapter = new PeriodAdapter(context, day.getPeriodsAsList(), daoSession, itemManager);
			h.rv_child.setAdapter(adapter);
		}
	}

	@Override
	public int getItemCount() {
		return days.size();
	}

	/**
	 * Sets the selection flag on every period of every day, then rebinds all rows so the new child
	 * adapters read the updated flags into their checkboxes.
	 */
	public void checkAll(boolean selectAll) {
		for (int i = 0; i < days.size(); i++) {
			for (int j = 0; j < days.get(i).getPeriodCount(); j++) {
				days.get(i).getPeriodsAsList().get(j).setSelected(selectAll);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns the list passed to the constructor, not a copy, so it carries any selections made in
	 * the rows.
	 */
	public ArrayList<DisplayDay> getData() { return days; }

	/**
	 * Returns the type of the first period from getPeriods(true, true), or ACTIVITY when the day
	 * has none.
	 */
	private Item.Type getItemsType(DisplayDay day) {
		DisplayItem periods[] = day.getPeriods(true, true);
		return periods.length > 0
				?  periods[0].getItemType()
				:  Item.Type.ACTIVITY;
	}

}
