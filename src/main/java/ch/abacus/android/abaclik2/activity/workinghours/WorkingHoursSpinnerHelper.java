/*
 * Wraps a TimeSpinner dialog for picking a working-hour range and reports the chosen start and end
 * in minutes to a listener. Callers set bounds and the listener, then call launch; the spinner's
 * callback converts its millisecond times and dismisses the dialog.
 */
package ch.abacus.android.abaclik2.activity.workinghours;

import android.content.Context;
import android.graphics.Color;

import ch.abacus.android.abaclik2.util.AppConfigUtils;
import ch.abacus.android.lib.timespinner.TimeSpinner;

import java.lang.reflect.Method;
import java.util.Date;

public class WorkingHoursSpinnerHelper implements TimeSpinner.OnTimeSpinnerListener {

	private TimeSpinner timeSpinner;
	private Context context;

	private long accountId;
	private AppConfigUtils appConfigUtils;

	private OnWorkingHoursSpinnerEditListener onWorkingHoursSpinnerEditListener;

	/**
	 * Minute limits {min, max} passed to the spinner; null skips setBoundryTimesInMinutes.
	 */
	private int bounds[] = new int[2];

	public WorkingHoursSpinnerHelper(Context context, AppConfigUtils appConfigUtils, long accountId) {

		this.context = context;
		this.accountId = accountId;
		this.appConfigUtils = appConfigUtils;

		// Stays 0 when the reflective theme lookup fails, which also skips the custom panel colour
		// below.
		int themeResId = 0;

		try {

			Method method = Context.class.getMethod("getThemeResId");
			method.setAccessible(true);
			themeResId = (Integer) method.invoke(context);

		}
		catch(Exception e) {
		}

		timeSpinner = new TimeSpinner(context, null, themeResId);
		timeSpinner.setPlusOneEnabled(false);

		if (themeResId > 0)
			timeSpinner.setPanelColor(Color.parseColor("#de323c"));

	}

	public void setBounds(int bounds[]) {
		this.bounds = bounds;
	}

	public void launch() {
		launch(-1, -1);
	}

	public void launch(int startTime, int endTime) {

		timeSpinner.setTimesInMinutes(startTime, endTime);

		timeSpinner.setDayText("");
		timeSpinner.setProject(-1L, "");
		timeSpinner.setActivity(-1L, "");
		timeSpinner.setCropTool(false);

		// The extra step is enabled only when the configured spinner resolution is 1.
		boolean quarters = appConfigUtils != null && appConfigUtils.getTimeSpinnerResolution() == 1;
		timeSpinner.setPlusOneEnabled(quarters);
		timeSpinner.setOnTimeSpinnerListener(this);

		if (bounds != null)
			timeSpinner.setBoundryTimesInMinutes(bounds[0], bounds[1]);

		timeSpinner.show(true);

	}


	public void setOnWorkingHoursSpinnerEditListener(OnWorkingHoursSpinnerEditListener onWorkingHoursSpinnerEditListener) {
		this.onWorkingHoursSpinnerEditListener = onWorkingHoursSpinnerEditListener;

	}

	public interface OnWorkingHoursSpinnerEditListener {
		void onTimesChosen(int startTime, int endTime);
	}

	@Override
	public void onSwipe(boolean toLeft, boolean bp) {
	}

	@Override
	public void onRequestCategoryUpdate(int id) {
	}

	@Override
	public void onTimesChosen(boolean finished, Date compareDate, long startTime, long endTime, long timeOffset, long ko1Offset, long ko2Offset, long manualOffset) {
		// Spinner times are milliseconds, so dividing by 60000 gives minutes, e.g. 28,800,000
		// becomes 480. The dialog closes even when no listener is set.
		if (onWorkingHoursSpinnerEditListener != null)
			onWorkingHoursSpinnerEditListener.onTimesChosen((int) (startTime / 60000), (int) (endTime / 60000));
        timeSpinner.dismiss();
	}

	@Override
	public void onCancel() {
		// Cancelling detaches the helper and reports nothing to the edit listener.
		timeSpinner.setOnTimeSpinnerListener(null);
		timeSpinner.dismiss();
	}

}
