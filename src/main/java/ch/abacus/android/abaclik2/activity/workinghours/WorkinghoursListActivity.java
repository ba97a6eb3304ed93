/*
 * Lists an account's working-hour slots. onCreate loads them into ManageWorkinghours' static list,
 * the loader hands that same list to the adapter, the new action appends a suggested Monday–Friday
 * slot, and the accept action saves everything and closes. Edits live only in memory until accept;
 * a later load reloads from storage and drops them.
 */
package ch.abacus.android.abaclik2.activity.workinghours;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncLoader;
import ch.abacus.android.abaclik2.util.AppConfigUtils;
import ch.abacus.android.lib.util.android.Action;
import ch.abacus.android.lib.util.android.ActionMap;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class WorkinghoursListActivity extends ListActivity<WorkingHours> {

	@BindView(R.id.app_bar_caption)
	TextView appBarCaption;

	@Inject
	@SuppressWarnings("WeakerAccess")
	AppConfigUtils appConfigUtils;

	private WorkinghoursListAdapter whla;

	private long accountId;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// A missing extra falls back to account 0, whose stored slots are then loaded and saved.
		accountId = getIntent().getLongExtra(ManageWorkinghours.EXTRA_ACCOUNT_ID, 0L);

		setSearchEnabled(false);
		// Must come before the adapter and menu actions, which read and change the static list.
		ManageWorkinghours.load(this, accountId);

		listView.setItemAnimator(null);
        setListContent(whla = new WorkinghoursListAdapter(this, appConfigUtils, accountId), null);

		ActionMap actionMap = getOptionsActionMap();
		actionMap.clear();

		actionMap.appendAction(addMenuAction(true, R.drawable.ic_action_new, R.string.action_new, runAdd));
		actionMap.appendAction(addMenuAction(true, R.drawable.ic_action_accept, R.string.action_accept, runOK));

		invalidateOptionsMenu();

	}

	@SuppressWarnings("SameParameterValue")
	public Action addMenuAction(boolean alwaysVisible, int icon, int title, Runnable action) {
		Action menuItem = new Action(icon, title, action);
		menuItem.setAlwaysVisible(alwaysVisible);
		return menuItem;
	}

	@Override
	protected AsyncLoader<List<WorkingHours>> createLoader(String value) {
		return new AsyncLoader<List<WorkingHours>>() {

			@Override
			public List<WorkingHours> load(TaskCallbacks callbacks) throws Exception {

				if (callbacks.isCancelled()) {
					return null;
				}

				// Returns the shared list itself, not a copy.
				return ManageWorkinghours.getWorkingHours();

			}

			@Override
			public void onApplyResult(List<WorkingHours> data) {
				whla.setDataByRef(data);
			}

		};

	}

	private Runnable runAdd = new Runnable() {
		@Override
		public void run() {
			editWorkHour();
		}
	};

	private Runnable runOK = new Runnable() {
		@Override
		public void run() {
			acceptChanges();
		}
	};

	/**
	 * Proposes the next free default slot after the latest slot on any weekday and applies it to
	 * Monday–Friday. When getNextSlot finds none, e.g. because a slot already ends after 23:00, it
	 * shows an error toast instead.
	 */
	private void editWorkHour() {

		ArrayList<WorkingHours.Weekday> days = new ArrayList<>();
		days.add(WorkingHours.Weekday.Monday);
		days.add(WorkingHours.Weekday.Tuesday);
		days.add(WorkingHours.Weekday.Wednesday);
		days.add(WorkingHours.Weekday.Thursday);
		days.add(WorkingHours.Weekday.Friday);

		int defaultTimes[] = ManageWorkinghours.getNextSlot(days);

		if (defaultTimes != null) {

			WorkingHours workingHour = new WorkingHours();
			for (WorkingHours.Weekday day : days)
				workingHour.setWorkDay(day, true);
			workingHour.setStartTime(defaultTimes[0]);
			workingHour.setEndTime(defaultTimes[1]);

			ManageWorkinghours.addWorkingHours(workingHour);

            // Resets the adapter data to the re-sorted shared list so the new slot appears in
            // order.
            whla.setData(ManageWorkinghours.getWorkingHours());

            whla.notifyDataSetChanged();

		}
		else {
			Toast.makeText(this, R.string.error_no_more_slots, Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * The only path that persists edits; save's write is applied asynchronously while the screen
	 * finishes.
	 */
	private void acceptChanges() {
		ManageWorkinghours.save(this, accountId);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The caption shows the account name from the intent and is hidden when the name is
		// absent.
		String accountName = getIntent().getStringExtra(ManageWorkinghours.EXTRA_ACCOUNT_NAME);
		if (accountName != null) {
			appBarCaption.setText(accountName);
			appBarCaption.setVisibility(View.VISIBLE);
		}
		else
			appBarCaption.setVisibility(View.GONE);
	}

}
