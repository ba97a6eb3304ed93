/*
 * Shows one row per period with a selection checkbox, a project line, an activity or expense-type
 * line and a duration or quantity. Labels are looked up through a DisplayManager when one is
 * given, otherwise through the DAO session. Any failed lookup yields an empty string. Checking a
 * box writes the flag straight into the shared DisplayItem, which is how the sync dialog later
 * learns what was chosen.
 */
package ch.abacus.android.abaclik2.display.ReportSyncDialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.item.ItemValues;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.display.DisplayItem;
import ch.abacus.android.abaclik2.display.DisplayManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.persistence.Convert;
import ch.abacus.android.data.Unit;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PeriodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Context context;
	private ArrayList<DisplayItem> items;
	private ItemManager itemManager;
	private DisplayManager displayManager;
	private DaoSession daoSession;
	/**
	 * Type of the first item, or ACTIVITY for an empty list; it is fixed at construction.
	 */
	private Item.Type type;

	public static class ViewHolder extends RecyclerView.ViewHolder {
		private CheckBox chkPeriod;
		public ViewHolder(View itemView) {
			super(itemView);
			chkPeriod = (CheckBox) itemView.findViewById(R.id.chk_work_item);
		}
	}

	public PeriodAdapter(Context context, ArrayList<DisplayItem> items, DisplayManager displayManager) {
		this(context, items, displayManager, null, null);
	}

	public PeriodAdapter(Context context, ArrayList<DisplayItem> items, DaoSession daoSession, ItemManager itemManager) {
		this(context, items, null, daoSession, itemManager);
	}

	public PeriodAdapter(Context context, ArrayList<DisplayItem> items, DisplayManager displayManager, DaoSession daoSession, ItemManager itemManager) {
		this.context = context;
		this.displayManager = displayManager;
		this.daoSession = daoSession;
		this.items = items;
		this.type = items.size() > 0
				?  this.items.get(0).getItemType()
				:  Item.Type.ACTIVITY;
		// An item manager passed in explicitly takes precedence over the one from the display
		// manager. With neither, itemManager stays null and no unit label is shown.
		if (displayManager != null)
			this.itemManager = displayManager.getItemManager();
		if (itemManager != null)
			this.itemManager = itemManager;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflate the corresponding layout of your view and return a view holder reference
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.timesheet_sync_dialog_item, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ViewHolder h = (ViewHolder) holder;
		final int i = position;
		final DisplayItem item = items.get(i);
		final CheckBox chkPeriod = (CheckBox) h.itemView.findViewById(R.id.chk_work_item);
		chkPeriod.setChecked(item.isSelected());

		chkPeriod.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writes the checkbox state back into the item at the bound position, then rebinds
				// so that every row matches the stored flags.
				items.get(i).setSelected(chkPeriod.isChecked());
				notifyDataSetChanged();
			}
		});

		TextView txtProject = (TextView)h.itemView.findViewById(R.id.txt_project);
		TextView txtActivity = (TextView)h.itemView.findViewById(R.id.txt_activity);
		TextView txtPeriodTime = (TextView)h.itemView.findViewById(R.id.txt_periodTime);

		Unit unit = null;
		String labelUnit = "";
		// The unit label is appended to each duration or quantity shown below. It stays empty when
		// there is no item manager.
		if (itemManager != null) {
			unit = itemManager.getCurrentUnit(item.getItem());
			labelUnit = unit.getName();
		}

		txtProject.setVisibility(View.VISIBLE);
		switch (item.getItemType()) {
			// Presence rows hide the project line. They show the start > end range and its length,
			// but only when a display manager is present to format them.
			case PRESENCE:
				txtProject.setVisibility(View.GONE);
				if (displayManager != null){
					txtActivity.setText(displayManager.formatTime(item.getStartTime(), false) + " > " +
							displayManager.formatTime(item.getEndTime(), false));
					txtPeriodTime.setText(formatTime(Math.abs(item.getEndTime() - item.getStartTime())) + " " + labelUnit);
				}
				break;

			case ACTIVITY:
				txtProject.setText(getProjectLabel(item.getProjectId()));
				txtActivity.setText(getActivityLabel(item.getActivityId()));

				// When the end time is zero or more, a kilometre unit shows the item's quantity
				// converted back through the unit's default converter, and any other unit shows
				// the end-minus-start span. A negative end time shows 00:00.
				if (item.getEndTime() >= 0)
					if (unit != null &&
							(unit.getType().code.equals("km")))
						txtPeriodTime.setText(String.valueOf(Convert.getDefaultUnitConverter(unit).convertBack(item.getItem().getQuantity(), null))+ " " + labelUnit);
					else
						txtPeriodTime.setText(formatTime(Math.abs(item.getEndTime() - item.getStartTime())) + " " + labelUnit);
				else {
					// period without end time
					txtPeriodTime.setText(formatTime(0) + " " + labelUnit);
				}
				if (item.isTimesheet()) {
					txtProject.setText(getProjectLabel(item.getProjectId()));
					txtActivity.setText(getActivityLabel(item.getActivityId()));
				}
				if (item.getItemType() == Item.Type.PRESENCE    &&   item.isTimesheet()) {
					txtProject.setText(getProjectLabel(item.getProjectId()));
					txtActivity.setText(getActivityLabel(item.getActivityId()));
				}
				break;

			// Expense rows take their type label from the DAO only, so an adapter built from a
			// display manager alone shows an empty expense-type line.
			case EXPENSE:
				txtProject.setText(getProjectLabel(item.getProjectId()));
				txtActivity.setText(getExpenseTypeLabel(item.getExpenseTypeId()));
				txtPeriodTime.setText(getExpenseQuantity(item));
				break;
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Tries the display manager first, then the enumerator DAO by id. A missing entry or a thrown
	 * exception gives an empty label.
	 */
	private String getProjectLabel(Long projectId) {
		if (displayManager != null) {
			try {
				return displayManager.getProjectLabel(projectId);
			} catch (Exception e) {
				return "";
			}
		} else if (daoSession != null) {
			try {
				return daoSession.getEnumeratorDao().load(projectId).getLabel();
			} catch (Exception e) {
				return "";
			}
		}
		return "";
	}

	/**
	 * Unlike the project lookup, the display-manager path here is not wrapped in a try block, so
	 * its exceptions reach the caller.
	 */
	private String getActivityLabel(Long activityId) {
		if (displayManager != null)
			return displayManager.getActivityLabel(activityId);
		else if (daoSession != null) {
			try {
				return daoSession.getEnumeratorDao().load(activityId).getLabel();
			} catch (Exception e) {
				return "";
			}
		}
		return "";
	}

	private String getExpenseTypeLabel(Long expenseTypeId) {
		if (daoSession != null) {
			try {
				return daoSession.getEnumeratorDao().load(expenseTypeId).getLabel();
			} catch (Exception e) {
				return "";
			}
		}
		return "";
	}

	/**
	 * By default it shows the item's quantity and unit strings. When the expense type's value unit
	 * is described as money (ignoring case), it shows the currency and the amount divided by 1000
	 * with two decimals; for example, 12500 becomes 12.50. If reading the expense type throws, the
	 * non-money path is taken.
	 */
	private String getExpenseQuantity(DisplayItem item) {
		String displayQuantity = "";
		String valueUnit = "";
		DecimalFormat df2 = new DecimalFormat("0.00");
		ItemValues itemValues = item.getItemValues();

		displayQuantity = String.valueOf(itemValues.quantityStr);
		try {
			valueUnit = item.getItem().getExpenseType().getValueUnitDescriptiveName();
		} catch (Exception e) {
			valueUnit = "";
		}
		// TODO: check if we can check the unit code instead of the description
		if (valueUnit.equalsIgnoreCase("money")) {
			valueUnit = item.getExpenseCurrency();
			displayQuantity = df2.format(item.getExpenseAmount().longValue() / 1000.0);
		} else
			valueUnit = itemValues.unitStr.toString();
		return displayQuantity + " " + valueUnit;
	}

	/**
	 * Splits the value by 60 into two zero-padded fields; for example, 125 gives 02:05 and 0 gives
	 * 00:00.
	 */
	private String formatTime(int seconds) {
		int hours = seconds / 60;
		int minutes = seconds % 60;
		String txt = String.format("%02d:%02d", hours, minutes);

		return txt;
	}
}
