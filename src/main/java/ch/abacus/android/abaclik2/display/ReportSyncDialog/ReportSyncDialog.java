/*
 * Lets the user choose which periods, grouped by day, to send, either to a sync listener as a set
 * of ids or to MailReport as a mail report. Callers must first supply the activity and context,
 * the type and, for the show that takes only a listener, the day data. show then filters that data
 * and builds the dialog and a DayAdapter. If exactly one period qualifies it sends that period at
 * once; if several qualify it opens the dialog. The execute button collects only the checked
 * periods, dispatches them by the current TYPE and then dismisses.
 */
package ch.abacus.android.abaclik2.display.ReportSyncDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateFormat;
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
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.activity.item.tasks.MailReport;
import ch.abacus.android.abaclik2.display.DisplayDay;
import ch.abacus.android.abaclik2.display.DisplayItem;
import ch.abacus.android.abaclik2.display.DisplayManager;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

public class ReportSyncDialog implements View.OnClickListener {
	public enum TYPE {
		SYNC,		// Is used when items are synchronised with the server
		MAIL		// Is used when an email is attached to its own email-client what allows to send the report
	}

	/**
	 * Row adapter for the choice between sync and mail. The base array holds only nulls and just
	 * sets the row count, while each row's text and icon are read from the label and icon arrays
	 * at the same position.
	 */
	private class ChooseTypeAdapter extends ArrayAdapter<String> {
		private final Context context;
		private final int [] icons;
		private final int [] labels;

		public ChooseTypeAdapter(Context context, int[] icons, int[] labels) {
			super(context, R.layout.row_report_method , new String[labels.length]);
			this.context = context;
			this.icons = icons;
			this.labels = labels;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.mailreport_selectoptionlist, parent, false);
			TextView textView = (TextView) rowView.findViewById(R.id.text1);
			textView.setText(labels[position]);
			ImageView imgView = (ImageView) rowView.findViewById(R.id.icon);
			imgView.setImageResource(icons[position]);
			return rowView;
		}
	}

	private Context				context;
	private Activity			activity;
	private Dialog				dialog;

	private TextView				selectButton;
	private ImageView			executeButton;
	private RecyclerView			dayItemsView;
	private DayAdapter 			dayAdapter;
	private TYPE					type;

	private ArrayList<DisplayDay>	data;
	private Listener				listener;

	private boolean					selectAll;
	private final boolean			DEFAULT_SELECTION = true;

	private DisplayManager displayManager;
	private MailReport mailReport;

	public interface Listener {
		void onSyncBatch(Set<Long> selectedIds);
	}

	public ReportSyncDialog(DisplayManager displayManager, MailReport mailReport) {
		this.displayManager = displayManager;
		this.mailReport = mailReport;
	}

	/**
	 * Builds a new dialog on every show and resets selectAll to false, so the later
	 * toggleSelection in show sets it to true and every period starts checked. It uses context and
	 * activity, so setActivityContext must have run first.
	 */
	private void init(final Listener listener) {
		dialog = new Dialog(context);
		dialog.setContentView(R.layout.timesheet_sync_dialog);

		executeButton = (ImageView) dialog.findViewById(R.id.b_sync_button);
		this.listener = listener;

		selectButton = (TextView) dialog.findViewById(R.id.b_sync_selector);
		dayItemsView = (RecyclerView) dialog.findViewById(R.id.sync_list);

		selectAll = false;
		dialog.setCancelable(true);

		// Cancelling goes through dismiss so that the button listeners are cleared too.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dismiss();
			}
		});

		LinearLayoutManager recyclerViewManager = new LinearLayoutManager(activity);
		recyclerViewManager.setOrientation(RecyclerView.VERTICAL);
		dayItemsView.setLayoutManager(recyclerViewManager);
		dayItemsView.setHasFixedSize(true);

		executeButton.setOnClickListener(this);
		selectButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.b_sync_button) {
			if (dayAdapter != null) {
				// Copies each day with only its selected periods. A day with none selected is
				// still added, empty, and contributes no ids.
				ArrayList<DisplayDay> days = new ArrayList<>();

				for (DisplayDay adapterDay: dayAdapter.getData()) {
					DisplayDay selectedDay = new DisplayDay(adapterDay.getDate(), DisplayManager.Type.ACTIVITY);
					for (DisplayItem period: adapterDay.getPeriods(true))
						if (period.isSelected())
							selectedDay.addPeriod(period);
					days.add(selectedDay);
				}

				if(type == TYPE.SYNC)
					syncData(days);
				else
					reportData(days);
			}
			// Dismisses even when there is no adapter, in which case nothing is sent.
			dismiss();
		} else if (id == R.id.b_sync_selector) {
			toggleSelection();
		}
	}

	// region public functions including Getter Setter
	public void setActivityContext(Activity activity, Context context) {
		this.context = context;
		this.activity = activity;
	}

	public void setListener(Listener listener) { this.listener = listener; }

	public void setData(ArrayList<DisplayDay> data) {
		this.data = data;
	}

	public TYPE getType() {
		return type;
	}

	public void setType(TYPE type) {
		this.type = type;
	}
	// endregion

	public void show(Listener listener) { show(listener, getData()); }

	/**
	 * Shows the given day as it is, without the editable and modified-locally filtering that
	 * getData applies.
	 */
	public void show(Listener listener, DisplayDay day) {
		ArrayList<DisplayDay> days = new ArrayList<>();
		days.add(day);
		show(listener, days);
	}

	/**
	 * Counts the periods across all days. With none, nothing happens; with exactly one, the dialog
	 * is skipped and that period is sent at once; with more, the dialog opens and every period
	 * starts checked.
	 */
	private void show(Listener listener, ArrayList<DisplayDay> daysData) {
		init(listener);
		dialog.setTitle((type == TYPE.SYNC)	?  R.string.reportsyncdialog_lbl_sync
										:  R.string.reportsyncdialog_lbl_report);

		executeButton.setImageResource((type == TYPE.SYNC)	?  R.drawable.selector_foobar_button_synchronize
															:  R.drawable.selector_foobar_button_mail);
		dayAdapter = new DayAdapter(activity, daysData, displayManager);
		dayItemsView.setAdapter(dayAdapter);

		// The window attributes are copied and widened to MATCH_PARENT, then applied after
		// dialog.show().
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.copyFrom(dialog.getWindow().getAttributes());
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;

		// set behavior depending on number of selected items
		int selectedItemCount = 0;
		for (DisplayDay day: daysData)
			selectedItemCount += day.getPeriodCount();

		// in case only one item, dialog is not necessary
		if (selectedItemCount == 1)
			if (type == TYPE.SYNC)
				syncData(daysData);
			else
				reportData(daysData);
		// in case more than one item, dialog allows to (de)select items
		else if (selectedItemCount > 1) {
			dialog.show();
			dialog.getWindow().setAttributes(layoutParams);
			toggleSelection();
		}
	}

	/**
	 * Requires init to have run. It clears both button listeners before closing the dialog.
	 */
	public void dismiss() {
		executeButton.setOnClickListener(null);
		selectButton.setOnClickListener(null);
		dialog.dismiss();
	}

	/**
	 * Offers sync or mail as a list. Position 0 picks SYNC and any other position picks MAIL,
	 * matching the order of the icon and label arrays. The normal show flow then runs with the
	 * stored data.
	 */
	public void showViaChoice(Listener listener) {
		AlertDialog.Builder choiceDialog = new AlertDialog.Builder(context);

		int[] icons  = new int[] {
					  R.drawable.selector_foobar_button_synchronize
					, R.drawable.selector_foobar_button_mail
					};
		int[] labels = new int[] {
					  R.string.reportsyncdialog_lbl_sync
					, R.string.reportsyncdialog_lbl_report
				};

		final Listener providedListener = listener;
		ArrayAdapter<?> adapter = new ChooseTypeAdapter(activity, icons, labels);

		choiceDialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int id) {
				dlg.dismiss();
				type = (id == 0)  ?  TYPE.SYNC  :  TYPE.MAIL;
				show(providedListener);
			}
		});
		choiceDialog.show();
	}

	/**
	 * Forces SYNC and runs the normal show flow, so a single qualifying period is synced without
	 * any dialog.
	 */
	public void autoSync(Listener listener) {
		type = TYPE.SYNC;
		show(listener);
	}

	/**
	 * For each day with periods, keeps those that are both editable and modified locally, or every
	 * period when the type is MAIL. Each kept period's selection flag is reset to the current
	 * selectAll. Days left with no periods are dropped, so an empty result makes show do nothing.
	 */
	private ArrayList<DisplayDay> getData() {
		ArrayList<DisplayDay> workDays = new ArrayList<>();

		for (DisplayDay day : data) {

			if (day.getPeriodCount() > 0) {
				DisplayDay workDay = new DisplayDay(day.getDate(), DisplayManager.Type.ACTIVITY);

				for (DisplayItem period: day.getPeriods(true, true)) {

					if ((period.isEditable(displayManager.getItemManager())
							&&  period.isModifiedLocally())
								||  type == TYPE.MAIL) {
						period.setSelected(selectAll);
						workDay.addPeriod(period);
					}
				}
				if (workDay.getPeriodCount() > 0)
					workDays.add(workDay);
			}
		}
		return workDays;
	}

	/**
	 * Flips selectAll and applies it to every period. The button then offers the opposite action;
	 * for example, after selecting all it reads select none.
	 */
	private void toggleSelection() {
		selectAll = !selectAll;
		selectButton.setText((selectAll)  ?  R.string.reportsyncdialog_lbl_select_none
											:  R.string.reportsyncdialog_lbl_select_all);
		if (dayAdapter != null)
			dayAdapter.checkAll(selectAll);
	}

	/**
	 * A TreeSet drops duplicate ids and sorts them in ascending order before they reach the
	 * listener.
	 */
	private void syncData(ArrayList<DisplayDay> days) {
		Set<Long> syncIds = new TreeSet<Long>();

		for (DisplayDay day: days)
			for (DisplayItem period : day.getPeriods(true))
				syncIds.add(period.getId());
		listener.onSyncBatch(syncIds);
	}

	/**
	 * Ids keep their day and period order, including any duplicates. The activity must be an
	 * AbaCliKActivity for the cast to succeed.
	 */
	private void reportData(ArrayList<DisplayDay> days) {
		Collection<Long> reportIds = new ArrayList<>();
		for (DisplayDay day: days)
			for (DisplayItem period : day.getPeriods(true))
				reportIds.add(period.getId());

		mailReport.send((AbaCliKActivity) activity, reportIds);
	}

	/**
	 * Sends one item without any dialog. SYNC needs a listener to have been set, and MAIL needs
	 * the activity to have been set.
	 */
	public void processSingleItem(DisplayItem item, TYPE type) {
		switch (type) {
			case SYNC: {
				Set<Long> itemIdSet = new TreeSet<Long>();
				itemIdSet.add(item.getId());
				listener.onSyncBatch(itemIdSet);
			} break;

			case MAIL: {
				Collection<Long> itemIdSet = new ArrayList<>();
				itemIdSet.add(item.getId());
				mailReport.send((AbaCliKActivity) activity, itemIdSet);
			} break;
		}
	}

	/**
	 * Prints each period's date, its start > end times and its selection flag to standard output.
	 */
	private void logData(ArrayList<DisplayDay> days) {
		String date, message;

		for (DisplayDay day: days) {
			for (DisplayItem period: day.getPeriods(true)) {
				date 		= DateFormat.getLongDateFormat(activity).format(period.getDate());
				message 	= formatTime(period.getStartTime()) + " > " + formatTime(period.getEndTime());
				message		+= ", " + String.valueOf(period.isSelected()).toUpperCase();
				System.out.println("[Foobar] " + date + ", " + message);
			}
		}
	}

	/**
	 * Builds whole hours, a colon and the minutes padded to two digits; for example, 65 gives 1:05
	 * and 600 gives 10:00.
	 */
	public static String formatTime(int startTime) {
		StringWriter time = new StringWriter();
		time.append(String.valueOf(startTime / 60) + ":");
		int minutes = startTime % 60;

		if (minutes < 10)
			time.append("0");
		time.append(String.valueOf(minutes));
		return time.toString();
	}

}
