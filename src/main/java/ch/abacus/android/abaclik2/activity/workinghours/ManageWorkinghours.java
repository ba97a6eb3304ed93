/*
 * Keeps one account's working-hour slots in a static list, loads and saves them as JSON in private
 * shared preferences, and answers queries over them, with all times in minutes from midnight. load
 * must run before the add, update and delete methods, which use the list directly; edits stay in
 * memory until save rewrites the whole list under the account's key. Day queries, slot
 * suggestions, overlap checks and editing bounds filter that list by weekday, and some fall back
 * to six lazily built Monday–Friday default slots.
 */
package ch.abacus.android.abaclik2.activity.workinghours;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageWorkinghours {


	private static final String PREF_ID = "r9gRi52Ko75IoiL9j-Od3IfWlu5EyV7b";
	private static final String PREF_KEY = "working_hours_";

	public static final String EXTRA_ACCOUNT_ID = ManageWorkinghours.class.getName() + ":account_id";
	public static final String EXTRA_ACCOUNT_NAME = ManageWorkinghours.class.getName() + ":account_name";;

	/**
	 * Slots of the account last loaded, shared by all callers and re-sorted after each change;
	 * null before the first load.
	 */
	private static ArrayList<WorkingHours> workingHours;
	private static ArrayList<WorkingHours> defaultHours;

	private static final WorkingHours.Weekday DAYS[] = {
		WorkingHours.Weekday.Monday,
		WorkingHours.Weekday.Tuesday,
		WorkingHours.Weekday.Wednesday,
		WorkingHours.Weekday.Thursday,
		WorkingHours.Weekday.Friday
	};

	/**
	 * Default slot hours paired by index, START[i] to END[i]; getNextSlot relies on their
	 * ascending order.
	 */
	private static final int START[] = {
		8, 13, 17, 19, 21, 23
	};

	private static final int END[] = {
			12, 17, 19, 21,	23, 24
	};

	public static void load(Context context, long accountId) {

		if (defaultHours == null) {
			setDefaultHours();
		}

		if (workingHours == null)
			workingHours = new ArrayList<>();
		else
			workingHours.clear();

		SharedPreferences pref = context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);
		// One JSON string per account, stored under the prefix plus the id; with no entry the list
		// stays empty.
		String data = pref.getString(PREF_KEY + accountId, null);

		if (data != null) {

			try {

				JSONArray	 holidayData = new JSONArray(data);

				for (int i = 0; i < holidayData.length(); i++) {

					JSONObject jobj = holidayData.getJSONObject(i);

					WorkingHours wh = new WorkingHours();
					wh.setId(jobj.getLong("id"));
					wh.setStartTime(jobj.getInt("start"));
					wh.setEndTime(jobj.getInt("end"));

					// Seven flags, Sunday first; save writes them as "true"/"false" strings, which
					// getBoolean also accepts.
					JSONArray wd = jobj.getJSONArray("weekdays");
					wh.setWorkDay(WorkingHours.Weekday.Sunday, 		wd.getBoolean(0));
					wh.setWorkDay(WorkingHours.Weekday.Monday, 		wd.getBoolean(1));
					wh.setWorkDay(WorkingHours.Weekday.Tuesday, 	wd.getBoolean(2));
					wh.setWorkDay(WorkingHours.Weekday.Wednesday, 	wd.getBoolean(3));
					wh.setWorkDay(WorkingHours.Weekday.Thursday, 	wd.getBoolean(4));
					wh.setWorkDay(WorkingHours.Weekday.Friday, 		wd.getBoolean(5));
					wh.setWorkDay(WorkingHours.Weekday.Saturday, 	wd.getBoolean(6));
					workingHours.add(wh);

				}

				Collections.sort(workingHours);

			}
			catch (JSONException e) {
				// Slots parsed before a malformed entry stay in the list, unsorted.
				System.out.println(e.getMessage());
			}
		}
	}

	public static void save(Context context, long accountId) {

		try {

			JSONArray holidayData = new JSONArray();

			for (WorkingHours wh : workingHours) {

				JSONObject jobj = new JSONObject();

				jobj.put("id", 		wh.getId());
				jobj.put("start", 	wh.getStartTime());
				jobj.put("end",		wh.getEndTime());

				JSONArray	wd = new JSONArray();
				wd.put(String.valueOf(wh.isWorkDay(WorkingHours.Weekday.Sunday)));
				wd.put(String.valueOf(wh.isWorkDay(WorkingHours.Weekday.Monday)));
				wd.put(String.valueOf(wh.isWorkDay(WorkingHours.Weekday.Tuesday)));
				wd.put(String.valueOf(wh.isWorkDay(WorkingHours.Weekday.Wednesday)));
				wd.put(String.valueOf(wh.isWorkDay(WorkingHours.Weekday.Thursday)));
				wd.put(String.valueOf(wh.isWorkDay(WorkingHours.Weekday.Friday)));
				wd.put(String.valueOf(wh.isWorkDay(WorkingHours.Weekday.Saturday)));

				jobj.put("weekdays", wd);
				holidayData.put(jobj);
			}

			SharedPreferences pref = context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);
			pref.edit().putString(PREF_KEY + accountId, holidayData.toString()).apply();

		}
		catch (JSONException e) {
		}

	}


	/**
	 * Returns the live shared list, not a copy.
	 */
	public static ArrayList<WorkingHours> getWorkingHours() {
		return workingHours;
	}

	public static ArrayList<WorkingHours> getWorkingHours(WorkingHours.Weekday day) {
		return getWorkingHours(day, false);
	}

	public static ArrayList<WorkingHours> getWorkingHours(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Calendar numbers Sunday 1 to Saturday 7, so subtracting 1 passes 0 to 6 to fromId.
		return getWorkingHours(WorkingHours.Weekday.fromId(c.get(Calendar.DAY_OF_WEEK) - 1), false);
	}

	public static WorkingHours getWorkingHours(long id) {

		if (workingHours != null) {
			for (WorkingHours wh : workingHours) {
				if (wh.getId() == id) {
					return wh;
				}
			}
		}

		return null;

	}

	/**
	 * When no slot matches and noDefault is false, all default slots are returned, whatever the
	 * day. The elements are the shared objects, so editing one changes stored data.
	 */
	public static ArrayList<WorkingHours> getWorkingHours(WorkingHours.Weekday day, boolean noDefault) {
		ArrayList<WorkingHours> result = new ArrayList<>();

		if (workingHours != null) {
			for (WorkingHours wh : workingHours) {
				if (wh.isWorkDay(day)) {
					result.add(wh);
				}
			}
		}

		if (! noDefault && result.size() == 0) {

			if (defaultHours == null)
				setDefaultHours();

			for (WorkingHours wh : defaultHours) {
				result.add(wh);
			}

		}

		Collections.sort(result);
		return result;
	}

	/**
	 * Returns {earliest start, latest end, x} for the day's stored slots, or zeros when there are
	 * none. x is set to the previous slot's length whenever a slot starts after that one ended, so
	 * 480–720 and 780–1020 give {480, 1020, 240}.
	 */
	public static int[] getWorkingDaySummary(WorkingHours.Weekday day) {

		int result[] = {0, 0, 0};
		int last = 0;
		int lastBreak = 0;

		ArrayList<WorkingHours> slots = getWorkingHours(day, true);

		for (WorkingHours wh : slots) {

			if (wh == slots.get(0) || wh.getStartTime() < result[0])
				result[0] = wh.getStartTime();
			if (wh.getEndTime() > result[1])
				result[1] = wh.getEndTime();

			if (wh.getStartTime() > lastBreak) {
				result[2] = lastBreak - last;
			}

			last = wh.getStartTime();
			lastBreak = wh.getEndTime();

		}

		return result;
	}

	/**
	 * Takes the latest end among the days' slots, then the first default slot starting at or after
	 * it. An end of 1020 yields {1020, 1140}, no slots yield {480, 720}, and an end past 1380
	 * yields null.
	 */
	public static int[] getNextSlot(ArrayList<WorkingHours.Weekday> days) {

		int last = 0;

		ArrayList<WorkingHours> slots = mergeWorkingHours(days);

		for (WorkingHours wh : slots) {
			if (last < wh.getEndTime()) {
				last = wh.getEndTime();
			}
		}

		if (defaultHours == null)
			setDefaultHours();

		for (WorkingHours wh : defaultHours) {
			if (last <= wh.getStartTime()) {
				int result[] = {wh.getStartTime(), wh.getEndTime()};
				return result;
			}
		}

		return null;

	}

	/**
	 * Only stored slots count. A slot covering startTime or starting inside [startTime, endTime)
	 * overlaps, while one ending exactly at startTime does not; the last test adds the case of an
	 * identical zero-length slot.
	 */
	public static boolean periodOverlaps(int startTime, int endTime, WorkingHours.Weekday day) {

		for (WorkingHours wh : getWorkingHours(day, true)) {

			if (wh.getStartTime() <= startTime && wh.getEndTime() > startTime)
				return true;

			if (wh.getStartTime() >= startTime && wh.getStartTime() < endTime)
				return true;

			if (wh.getStartTime() == startTime && wh.getEndTime() == endTime)
				return true;

		}

		return false;

	}

	/**
	 * The new id is the highest existing id plus one, or 0 for an empty list, and it replaces any
	 * id already on wh.
	 */
	public static long addWorkingHours(WorkingHours wh) {

		long id = 0;
		for (WorkingHours wh2 : workingHours) {
			if (id <= wh2.getId()) {
				id = wh2.getId() + 1;
			}
		}

		wh.setId(id);
		workingHours.add(wh);
		Collections.sort(workingHours);
		return id;

	}

	/**
	 * Replaces the slot that has wh's id; an unknown id changes nothing.
	 */
	public static void updateWorkingHours(WorkingHours wh) {
		for (int idx = 0; idx < workingHours.size(); idx++) {
			if (workingHours.get(idx).getId() == wh.getId()) {
				workingHours.set(idx, wh);
				Collections.sort(workingHours);
			}
		}
	}

	public static void deleteWorkingHours(WorkingHours wh) {
		deleteWorkingHours(wh.getId());
	}

	public static void deleteWorkingHours(long id) {

		for (int idx = 0; idx < workingHours.size(); idx++) {
			if (workingHours.get(idx).getId() == id) {
				workingHours.remove(idx);
				Collections.sort(workingHours);
			}
		}

	}

	/**
	 * Defaults to {0, 1440}. result[0] takes the end of the last other slot sorted before
	 * activeWH, and result[1] the start of the first one after it. Slots 480–720 and 1080–1200
	 * around an active 780–1020 give {720, 1080}; a null activeWH keeps the default.
	 */
	public static int[] getBoundries(ArrayList<WorkingHours.Weekday> days, WorkingHours activeWH) {

		int result[] = {0, 24 * 60};

		boolean afterDefault = false;

		ArrayList<WorkingHours> slots = mergeWorkingHours(days);
		for (WorkingHours wh : slots) {

			if (wh != null && activeWH != null) {

				if (wh.getId() == activeWH.getId()) {
					afterDefault = true;
				}
				else {

					if (afterDefault) {
						result[1] = wh.getStartTime();
						break;
					}

					result[0] = wh.getEndTime();

				}

			}

		}

		return result;

	}

	private static void setDefaultHours() {

		defaultHours = new ArrayList<>();

		for (int i = 0; i < START.length; i++) {

			WorkingHours wh = new WorkingHours();
			for (WorkingHours.Weekday day : DAYS)
				wh.setWorkDay(day, true);
			// Hours to minutes, e.g. 23 to 1380.
			wh.setStartTime(START[i] * 60);
			wh.setEndTime(END[i] * 60);
			defaultHours.add(wh);

		}

	}

	/**
	 * Concatenates the per-day lists without removing duplicates, so a slot set on three of the
	 * days appears three times.
	 */
	private static ArrayList<WorkingHours> mergeWorkingHours(ArrayList<WorkingHours.Weekday> days) {

		ArrayList<WorkingHours> result = new ArrayList<>();

		for (WorkingHours.Weekday day : days) {
			for (WorkingHours wh : getWorkingHours(day, true)) {
				result.add(wh);
			}
		}

		Collections.sort(result);
		return result;

	}

}
