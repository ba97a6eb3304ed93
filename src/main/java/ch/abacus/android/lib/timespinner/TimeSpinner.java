/*
 * Runs a dialog for picking a start time, an end time or a duration within one day, held as
 * minutes since midnight in times, by turning a Knob from the inflated layout, with a second
 * screen for placing one break inside that period. The constructor inflates the dialog and
 * restores or defaults the values, and show() wires the click and swipe listeners. Each knob step
 * reaches onState, which turns the knob position into minutes, clamps them against the other time,
 * the boundaries and the day limits, and redraws the texts through updateUI. On the break screen
 * the same knob moves the break start held in bTime, and updateBreaks redraws the bars. OK, crop
 * and cancel report to the OnTimeSpinnerListener, with times converted to milliseconds.
 */
package ch.abacus.android.lib.timespinner;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class TimeSpinner extends Knob implements View.OnClickListener, Knob.OnStateChanged {

    /**
     * Theme used when the constructor receives 0; also published as TRANSITION.INIT.
     */
    private static final int DEFAULT_STYLE = R.style.TimeSpinnerTheme_Init;

    /**
     * Bundle keys shared by onSaveInstanceState and the restore branch of the constructor, so both
     * sides must use the same names.
     */
    private static final String STARTTIME = "STARTTIME";
    private static final String ENDTIME = "ENDTIME";
    private static final String BREAKS = "BREAKS";
    private static final String BREAKSCREEN = "BREAKSCREEN";
    private static final String BREAK_STARTTIME = "BREAK_STARTTIME";
    private static final String BREAK_LENGTH = "BREAK_LENGTH";
    /**
     * Minutes since midnight: 480 / 60 gives 08:00 and 720 / 60 gives 12:00 as the initial period.
     */
    private static final int DEFAULT_STARTTIME = 480;
    private static final int DEFAULT_ENDTIME = 720;
    private static final boolean DEFAULT_BREAKS = false;
    private static final boolean DEFAULT_CROPTOOL = false;

    /**
     * A length of 0 with a start of -1 means no break is placed; launchBreakDialog treats a start
     * of -1 as unplaced and centres the break when a length is picked.
     */
    private static final int DEFAULT_BREAK_LENGTH = 0;
    private static final int DEFAULT_BREAK_STARTTIME = -1;
    /**
     * Break lengths in minutes offered by launchBreakDialog; the filling loop there and the
     * backwards scan in cropTimePeriod rely on the list being in ascending order.
     */
    private static final int[] DEFAULT_BREAK_OPTIONS = new int[]{0, 5, 10, 15, 20, 30, 45, 60};

    /**
     * Knob minutes are rounded down to a multiple of this step unless ignoreSingleIncs was
     * cleared; cropTimePeriod also uses it as the minimum gap between break end and period end.
     */
    private static final int DEFAULT_IGNORE_INCS = 5;
    private static final int DEFAULT_ROTATION_INCS = 1;

    private static final int DEFAULT_SELECTEDCOLOR = Color.WHITE;

    /**
     * Index 0 is the start text, 1 the end text and 2 the duration text; the same index is stored
     * in timeSelected.
     */
    private TextView[] timeViews = new TextView[3];
    /**
     * Start and end in minutes since midnight; a negative end marks a running timer, and updateUI
     * then shows the timer text instead of a time.
     */
    private int[] times = new int[2];
    /**
     * Working copy of the break as {start minute, length in minutes}, filled by launchBreakDialog
     * or by a restore; it is copied into breakStart and breaklength only when OK is pressed on the
     * break screen.
     */
    private int[] bTime;
    /**
     * Earliest allowed start and latest allowed end in minutes; -1 turns a limit off.
     */
    private int[] boundries = new int[]{-1, -1};

    /**
     * Which time the knob currently edits: 0 start, 1 end, 2 duration.
     */
    private int timeSelected;
    private Dialog screen;
    OnTimeSpinnerListener onTimeSpinnerListener;
    private Context context;

    private int breaklength;
    private int breakStart;
    private boolean isBreakSubScreen;
    private boolean showCropTool;

    private int selectedTextColor;
    private int unselectedTextColor;

    /**
     * When false, the next onState call only sets it back to true and changes nothing, so it is
     * cleared right before the knob is positioned by code.
     */
    private boolean updateState;
    private boolean incrementEnabled;
    private Knob knob;
    /**
     * When true, onState rounds to DEFAULT_IGNORE_INCS minutes; the plus-one button and a running
     * timer clear it so that a single step lands as one minute.
     */
    private boolean ignoreSingleIncs;
    /**
     * Set for one second after an error toast so that repeated knob steps past a limit don't stack
     * toasts.
     */
    private boolean quickpaused;
    private boolean newEntry;
    private Long projectId;
    private Long activityId;
    private String projectLabel;
    private String activityLabel;
    private String timerRunning;
    private boolean timerActive;
    private boolean isWorkingHours;
    private Date day;
    private boolean categoriesRequired;
    /**
     * Scratch values of onState: the minutes within the current hour, or the break offset, and the
     * whole hours of the edited time.
     */
    private int previousTimeValue;
    private int timeRotations;

    /**
     * Edit flags for start, end and duration, read by updateMutability.
     */
    private boolean[] mutability = new boolean[]{true, true, true};
    private int lastValue = 0;
    /**
     * While true, onRelease moves the selection from start to end or back, so a new entry is set
     * in one pass.
     */
    private boolean engageWizard = true;

    private View knobDetector;

    /**
     * Multiplier on the minutes per knob step; with its initial 0 a full knob turn is one hour.
     */
    private int rounds = 0;
    private boolean[] isTimer = new boolean[]{false, false};
    /**
     * Break lengths offered to the user; starts as DEFAULT_BREAK_OPTIONS.
     */
    private int[] breaklengths;

    private boolean isNewPeriod;

    public TimeSpinner(Context context, Bundle savedInstanceState)
    {
        // Theme 0 makes the three-argument constructor pick DEFAULT_STYLE.
        this(context, savedInstanceState, 0);
    }

    public TimeSpinner(Context context, Bundle savedInstanceState, int theme) {

        super(context);

        this.context = context;
        if (theme == 0) {
            theme = DEFAULT_STYLE;
        }

        // The dialog is not cancelable, so the back key reaches only the key listener below.
        this.screen = new Dialog(context, theme);
        screen.setContentView(R.layout.timespinner1);
        screen.setCancelable(false);
        screen.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Acts on key press rather than release, so one back press triggers once: it
                // leaves the break screen or reports a cancel. Returning false leaves the event
                // unconsumed.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() != KeyEvent.ACTION_UP) {
                    if (isBreakSubScreen) {
                        toggleBreakManagement();
                    } else {
                        if (onTimeSpinnerListener != null) {
                            onTimeSpinnerListener.onCancel();
                        }
                    }

                }
                return false;
            }
        });

        // The layout must provide these three ids; the click loop below dereferences each one.
        timeViews[0] = (TextView) screen.findViewById(R.id.txt_time1);
        timeViews[1] = (TextView) screen.findViewById(R.id.txt_time2);
        timeViews[2] = (TextView) screen.findViewById(R.id.txt_durationtext);

        for (int i = 0; i < timeViews.length; i++) {
            timeViews[i].setOnClickListener(this);
        }

        selectedTextColor = DEFAULT_SELECTEDCOLOR;
        // The layout's own text colour of the start view becomes the unselected colour, taken
        // before any view has been recoloured.
        unselectedTextColor = timeViews[0].getTextColors().getDefaultColor();

        incrementEnabled = true;
        knob = (Knob) screen.findViewById(R.id.knob);
        knob.setOnClickListener(this);
        knob.setOnStateChanged(this);

        // Without saved state the default period 08:00 to 12:00 with no break is used; otherwise
        // each value is read back, falling back to the same defaults.
        if (savedInstanceState == null) {
            setTimesInMinutes(DEFAULT_STARTTIME, DEFAULT_ENDTIME);
            setBreaksEnabled(DEFAULT_BREAKS);
            breakStart = DEFAULT_BREAK_STARTTIME;
            breaklength = DEFAULT_BREAK_LENGTH;
            isBreakSubScreen = false;
            showCropTool = DEFAULT_CROPTOOL;
        } else {
            setTimesInMinutes(savedInstanceState.getInt(STARTTIME, DEFAULT_STARTTIME),
                    savedInstanceState.getInt(ENDTIME, DEFAULT_ENDTIME));
            setBreaksEnabled(savedInstanceState.getBoolean(BREAKS, DEFAULT_BREAKS));
            breakStart = savedInstanceState.getInt(BREAK_STARTTIME, DEFAULT_BREAK_STARTTIME);
            breaklength = savedInstanceState.getInt(BREAK_LENGTH, DEFAULT_BREAK_LENGTH);
            isBreakSubScreen = savedInstanceState.getBoolean(BREAKSCREEN, false);
            // The restored break is copied into bTime so that the break screen can reopen on it.
            bTime = new int[]{breakStart, breaklength};
        }
        categoriesRequired = true;
        updateState = false;
        ignoreSingleIncs = true;
        breaklengths = DEFAULT_BREAK_OPTIONS;
        setProject();
        setActivity();
        // Overrides the earlier call: the break button stays visible only if the dialog was
        // restored into the break screen.
        setBreaksEnabled(isBreakSubScreen);
        setTimerRunningText("");
    }

    /**
     * The flags are stored first because updateMutability reads them, and then the views and the
     * knob are updated right away.
     */
    public void setMutability(boolean startTime, boolean endTime, boolean duration)
    {
        mutability[0] = startTime;
        mutability[1] = endTime;
        mutability[2] = duration;

        updateMutability();
    }

    /**
     * Only the end and duration flags decide: an editable end with a fixed duration selects the
     * start and disables the end view; a fixed end with an editable duration selects the end; any
     * other mix selects the start and enables both. Each branch loads the chosen time into the
     * knob.
     */
    private void updateMutability()
    {
        //Enable/Disable startTime
        if (mutability[1] && !mutability[2])
        {
            timeViews[0].setTextColor(selectedTextColor);
            timeViews[0].setEnabled(true);
            timeViews[1].setTextColor(unselectedTextColor);
            timeViews[1].setEnabled(false);
            timeSelected = 0;
            knob.setState(times[0], true);
        }
        else if (!mutability[1] && mutability[2])
        {
            timeViews[0].setEnabled(false);
            timeViews[0].setTextColor(unselectedTextColor);
            timeViews[1].setTextColor(selectedTextColor);
            timeViews[1].setEnabled(true);
            timeSelected = 1;
            knob.setState(times[1], true);
        }
        else
        {
            timeViews[0].setTextColor(selectedTextColor);
            timeViews[0].setEnabled(true);
            timeViews[1].setTextColor(unselectedTextColor);
            timeViews[1].setEnabled(true);
            knob.setState(times[0], true);
        }
    }

    /**
     * bar is one of the BREAK_BAR view ids; colouring the period bar also colours the day label of
     * the break screen so that both match.
     */
    public void setBarColor(int bar, int color) {
        screen.findViewById(bar).setBackgroundColor(color);
        if (bar == BREAK_BAR.PERIOD) {
            ((TextView) screen.findViewById(R.id.txt_breakdaytext)).setTextColor(color);
        }
    }

    public void setSelectedTextColor(int color) {
        this.selectedTextColor = color;
    }

    public void setBreaksEnabled(boolean breaks) {
        screen.findViewById(R.id.b_coffee).setVisibility(breaks ? View.VISIBLE : View.GONE);
    }

    public void setCropTool(boolean cropTool) {
        this.showCropTool = cropTool;
    }

    /**
     * Swaps the times only when the end is not negative, so a running-timer end of -1 is kept as
     * it is. For example, 720 and 480 become 480 and 720 and show 08:00 and 12:00.
     */
    public void setTimesInMinutes(int startTime, int endTime) {
        if (startTime > endTime && endTime > -1) {
            int helper = endTime;
            endTime = startTime;
            startTime = helper;
        }
        setTime(0, startTime / 60, startTime % 60);
        setTime(1, endTime / 60, endTime % 60);
    }

    /**
     * Stored as given and applied only while the knob is turned in onState.
     */
    public void setBoundryTimesInMinutes(int startTime, int endTime) {
        this.boundries[0] = startTime;
        this.boundries[1] = endTime;
    }

    /**
     * Turns a start and end pair into start and length; for example 630 and 600 are swapped and
     * give a start of 600 with a length of 30.
     */
    public void setBreakTimesInMinutes(int breakStart, int breakEnd) {
        if (breakStart > breakEnd) {
            int helper = breakEnd;
            breakEnd = breakStart;
            breakStart = helper;
        }
        this.breakStart = breakStart;
        this.breaklength = breakEnd - breakStart;
    }

    public void setPanelColor(int color) {
        screen.findViewById(R.id.lay_main).setBackgroundColor(color);
    }

    /**
     * Both screens carry a day label, so each setter writes both.
     */
    public void setDayText(String dayText) {
        ((TextView) screen.findViewById(R.id.txt_daytext)).setText(dayText);
        ((TextView) screen.findViewById(R.id.txt_breakdaytext)).setText(dayText);
    }

    public void setDayText(int daytext) {
        ((TextView) screen.findViewById(R.id.txt_daytext)).setText(daytext);
        ((TextView) screen.findViewById(R.id.txt_breakdaytext)).setText(daytext);
    }

    /**
     * -1 with an empty label means no project; show() then asks the listener for one when a new
     * entry is opened.
     */
    public void setProject() {
        setProject(-1L, "");
    }

    public void setProject(Long id, String text) {
        this.projectId = id;
        projectLabel = text;
        ((TextView) screen.findViewById(R.id.txt_main_project)).setText(text);
    }

    public Long getProjectId() {
        return projectId;
    }

    /**
     * -1 with an empty label means no activity, which show() checks after the project.
     */
    public void setActivity() {
        setActivity(-1L, "");
    }

    public void setActivity(Long id, String text) {
        this.activityId = id;
        activityLabel = text;
        ((TextView) screen.findViewById(R.id.txt_main_activity)).setText(text);
    }

    public Long getActivityId() {
        return activityId;
    }

    public void setTimerActive(boolean timerActive) {
        this.timerActive = timerActive;
    }

    public String getTimerRunningText() {
        return timerRunning;
    }

    public void setTimerRunningText(String text) {
        timerRunning = text;
    }

    public Date getDay() {
        return day;
    }

    public void setDay(Date day) {
        this.day = day;
    }

    /**
     * Opens the dialog in normal mode, not in working-hours mode.
     */
    public void show() {
        show(false);
    }

    public void setNewEntry(boolean newEntry) {
        this.newEntry = newEntry;
    }

    public void setPlusOneEnabled(boolean enabled) {
        this.incrementEnabled = enabled;
    }

    /**
     * The first call wires the listeners, hides the buttons that don't apply and opens the dialog;
     * a call while it is already showing only redraws the current values and screen.
     */
    public void show(boolean workingHours) {
        isWorkingHours = workingHours;
        if (!screen.isShowing()) {
            screen.findViewById(R.id.b_ok).setOnClickListener(this);
            screen.findViewById(R.id.b_plusone).setOnClickListener(this);
            screen.findViewById(R.id.b_coffee).setOnClickListener(this);
            screen.findViewById(R.id.b_scissors).setOnClickListener(this);
            screen.findViewById(R.id.txt_main_project).setOnClickListener(this);
            screen.findViewById(R.id.txt_main_activity).setOnClickListener(this);

            screen.findViewById(R.id.lay_main).setOnTouchListener(swipeListener);
            screen.findViewById(R.id.lay_breaks).setOnTouchListener(swipeListener);
            screen.findViewById(R.id.lay_control).setOnTouchListener(swipeListener);

            // A negative end marks a running timer, which has no period to place a break in, so
            // the break button is hidden.
            if (times[1] < 0) {
                screen.findViewById(R.id.b_coffee).setVisibility(View.GONE);
            }

            if (!incrementEnabled) {
                screen.findViewById(R.id.b_plusone).setVisibility(View.GONE);
                screen.findViewById(R.id.b_plusone).setOnClickListener(null);
            }

            // init=true keeps the current screen and only applies its visibility and knob range.
            toggleBreakManagement(true);

            if (isBreakSubScreen) {

                // updateBreaks sizes the bars from the width of the day bar, which is 0 until
                // layout has run, so the runnable posts itself again until a width exists.
                final Handler threadHandler = new Handler();

                (new Timer()).schedule(new TimerTask() {

                    @Override
                    public void run() {
                        threadHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                FrameLayout main = (FrameLayout) screen.findViewById(R.id.lay_daybar);
                                // wait until the day bar has been laid out
                                if (main.getWidth() == 0) {
                                    threadHandler.post(this);
                                    return;
                                }

                                updateBreaks();
                            }
                        });
                    }
                }, 0);
            }

            // The dialog is shown before the category requests, so the listener is asked while the
            // screen is already up.
            screen.show();

            // For a new entry outside working hours, the project is requested first and the
            // activity only once a project is set.
            if (newEntry && !isWorkingHours) {
                engageWizard = true;
                if (onTimeSpinnerListener != null) {
                    if (projectId == -1L) {
                        onTimeSpinnerListener.onRequestCategoryUpdate(CATEGORY.PROJECT);
                    } else if (activityId == -1L) {
                        onTimeSpinnerListener.onRequestCategoryUpdate(CATEGORY.ACTIVITY);
                    }
                }
            }
        } else {
            // A repeat call redraws whichever screen is active; setTime rewrites the texts from
            // times.
            if (isBreakSubScreen) {
                updateBreaks();
            } else {
                setTime(0, times[0] / 60, times[0] % 60);
                setTime(1, times[1] / 60, times[1] % 60);
            }
            toggleBreakManagement(true);
        }
    }

    /**
     * Removes each listener that show() attached, so a later show() attaches them again.
     */
    public void dismiss() {
        screen.findViewById(R.id.b_plusone).setOnClickListener(null);
        screen.findViewById(R.id.b_ok).setOnClickListener(null);
        screen.findViewById(R.id.b_coffee).setOnClickListener(null);
        screen.findViewById(R.id.b_scissors).setOnClickListener(null);
        screen.findViewById(R.id.txt_main_project).setOnClickListener(null);
        screen.findViewById(R.id.txt_main_activity).setOnClickListener(null);
        screen.findViewById(R.id.lay_main).setOnTouchListener(null);
        screen.findViewById(R.id.lay_breaks).setOnTouchListener(null);
        screen.findViewById(R.id.lay_control).setOnTouchListener(null);

        for (int i = 0; i < timeViews.length; i++) {
            timeViews[i].setOnClickListener(null);
        }
        isWorkingHours = false;
        screen.dismiss();
    }

    /**
     * Saves the committed break values breakStart and breaklength, not the bTime being edited, and
     * whether the break screen was open.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STARTTIME, times[0]);
        outState.putInt(ENDTIME, times[1]);
        outState.putBoolean(BREAKS, screen.findViewById(R.id.b_coffee).getVisibility() == View.VISIBLE);
        outState.putInt(BREAK_STARTTIME, breakStart);
        outState.putInt(BREAK_LENGTH, breaklength);
        outState.putBoolean(BREAKSCREEN, isBreakSubScreen);
    }

    /**
     * With which == 2, time is a duration and the end text shows start plus duration. A negative
     * end shows the timer text, disables the end view and hides the duration. The knob gets only
     * the minutes within the hour. The duration label is always recomputed; for example start 480
     * and end 750 give 04:30h.
     */
    private void updateUI(int time, int which, boolean updateKnob) {

        if (which == 2) {
            timeViews[1].setText(formatTime(times[0] + time));

        } else if (time < 0 && which == 1) {
            timeViews[which].setText(getTimerRunningText());
            timeViews[1].setEnabled(false);
            timeViews[2].setVisibility(View.INVISIBLE);
        } else {
            timeViews[which].setText(formatTime(time));
        }

        // Clearing the flag makes the knob position set below skip the next onState, so the knob
        // doesn't write the value back.
        updateState = false;
        if (updateKnob) knob.setState(time % 60, true);

        ((TextView) screen.findViewById(R.id.txt_durationtext)).setText(
                formatTime(Math.abs(times[1] - times[0])) + "h"
        );
    }

    /**
     * Stores hours and minutes as total minutes, for example 8 and 5 as 485, and leaves the knob
     * where it is.
     */
    private void setTime(int which, int hour, int minutes) {

        times[which] = hour * 60 + minutes;
        updateUI(times[which],which,false);
    }

    /**
     * The Handler is created on the calling thread, so the flag is reset on that thread after the
     * delay and not on the Timer thread.
     */
    private void quickPause(long delay) {

        quickpaused = true;

        final Handler threadHandler = new Handler();

        (new Timer()).schedule(new TimerTask() {

            @Override
            public void run() {
                threadHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        quickpaused = false;
                    }
                });
            }
        }, delay);
    }

    public boolean isCategoriesRequired() {
        return categoriesRequired;
    }

    public void setCategoriesRequired(boolean required) {
        this.categoriesRequired = required;
    }

    /**
     * Dispatches on the id of the clicked view; any id not matched here is checked against the
     * three time views.
     */
    @Override
    public void onClick(View v) {
        if (R.id.b_plusone == v.getId()) {
            // Plus one turns off the 5-minute rounding for the next onState and makes sure that
            // call is handled, so the knob step adds exactly one minute.
            ignoreSingleIncs = false;
            updateState = true;
            knob.increaseValue();
        } else if (R.id.b_coffee == v.getId()) {
            launchBreakDialog();
        } else if (R.id.b_scissors == v.getId()) {
            cropTimePeriod();
        } else if (R.id.txt_main_project == v.getId()) {
            if (onTimeSpinnerListener != null) {
                onTimeSpinnerListener.onRequestCategoryUpdate(CATEGORY.PROJECT);
            }
        } else if (R.id.txt_main_activity == v.getId()) {
            if (onTimeSpinnerListener != null) {
                onTimeSpinnerListener.onRequestCategoryUpdate(CATEGORY.ACTIVITY);
            }
        } else if (R.id.b_ok == v.getId()) {
            // On the break screen the edited bTime is committed first; both branches then report
            // with minutes times 60000 as milliseconds, for example 480 as 28800000.
            if (isBreakSubScreen) {
                breakStart = bTime[0];
                breaklength = bTime[1];

                if (onTimeSpinnerListener != null) {
                    onTimeSpinnerListener.onTimesChosen(true, day, (long) times[0] * 60000, (long) times[1] * 60000,
                            (long) breakStart * 60000,
                            (long) (breakStart + breaklength) * 60000, projectId, activityId);
                }
            } else {
                if (onTimeSpinnerListener != null)
                    onTimeSpinnerListener.onTimesChosen(true, day, (long) times[0] * 60000, (long) times[1] * 60000,
                            (long) breakStart * 60000,
                            (long) (breakStart + breaklength) * 60000, projectId, activityId);

            }
        } else {
            // The clicked time becomes the edited one and is highlighted while the others are
            // dimmed; the knob is loaded with end minus start for the duration view and with the
            // stored minutes otherwise.
            for (int i = 0; i < timeViews.length; i++) {
                if (timeViews[i].getId() == v.getId()) {
                    timeSelected = i;
                    timeViews[i].setTextColor(selectedTextColor);

                    updateState = false;
                    if (i == 2) {
                        knob.setState(times[1] - times[0], true);
                    } else {
                        knob.setState(times[i], true);
                    }

                } else {
                    timeViews[i].setTextColor(unselectedTextColor);
                }
            }
        }
    }

    /**
     * Minute-based helpers: 750 minutes gives hour 12 and minutes 30.
     */
    public static int getHour(int time) {
        return (time / 60);
    }

    public static int getMinutes(int time) {
        return (time % 60);
    }

    /**
     * Millisecond overloads: 45000000 ms is divided by 60000 into 750 minutes, then split as
     * above.
     */
    public static int getHour(long time) {
        return (getHour((int) (time / 60000)));
    }

    public static int getMinutes(long time) {
        return (getMinutes((int)(time / 60000)));
    }


    /**
     * Zero-pads hours and minutes to two digits: 65 gives 01:05 and 1440 gives 24:00.
     */
    private String formatTime(int time) {
        return (new StringBuffer()).append((time / 60 < 10) ? "0" : "").append(String.valueOf(time / 60)).append(
               ":").append((time % 60 < 10) ? "0" : "").append(String.valueOf(time % 60)).toString();
    }

    /**
     * After the start is released the end is selected and after the end the start, as long as the
     * target view is enabled; in any other case, including the break screen, the wizard is
     * switched off until show() starts a new entry.
     */
    @Override
    public void onRelease() {

        if (engageWizard) {
            if (timeSelected == 0 && !isBreakSubScreen && timeViews[1].isEnabled()) {
                onClick(timeViews[1]);
            } else if (timeSelected == 1 && !isBreakSubScreen && timeViews[0].isEnabled()) {
                onClick(timeViews[0]);
            } else {
                engageWizard = false;
            }
        }
    }

    /**
     * Turns a knob position into a time. On the break screen the value is the break offset from
     * the period start; on the main screen it is the minute within the current hour, and turning
     * past the top of the dial moves the hour up or down.
     */
    public void onState(int value) {

        int new_value;

        // Positions beyond the knob's number of states are ignored.
        if (value <= knob.getNumberOfStates()) {

            if (updateState) {
                new_value = 1 * value;
                String error = null;
                // 42 percent of the states marks the zones near both ends of the dial; with 60
                // states it is 60 * 42 / 100 = 25, so a jump from above 35 to below 25 counts as
                // crossing the top.
                int stepThreshold = knob.getNumberOfStates() * 42 / 100;

                // A jump across the top of the dial on the break screen would move the break from
                // one end of the period to the other, so it is refused with an error and the break
                // is set to one minute from that end. Otherwise the start is the offset rounded
                // down to 5 minutes: start 480 with value 37 gives 517, then 515.
                if (isBreakSubScreen) {
                    previousTimeValue = ((bTime[0] - times[0]));

                    if (previousTimeValue > (knob.getNumberOfStates() - stepThreshold) && new_value < stepThreshold) {
                        error = String.format(context
                                .getString(R.string.timespinner_error_conflictend), formatTime(times[1]));
                        updateState = false;
                        knob.setState(0);
                        bTime[0] = times[0] + knob.getNumberOfStates() - 1;
                    } else if (previousTimeValue < stepThreshold && new_value > (knob.getNumberOfStates() - stepThreshold)) {
                        error = String.format(context.getString(R.string.timespinner_error_conflictstart),
                                formatTime(times[0]));
                        updateState = false;
                        knob.setState(0);
                        bTime[0] = times[0] + 1;
                    } else {
                        bTime[0] = times[0] + new_value;
                        bTime[0] = bTime[0] / 5 * 5;
                    }

                    updateBreaks();
                } else {
                    // A running timer works in single minutes.
                    if (times[1] < 0){
                        ignoreSingleIncs = false;
                        Calendar.getInstance();
                    }

                    // With 60 states and rounds at 0 each state is one minute, so value 37 gives
                    // 37.
                    new_value = 60 / knob.getNumberOfStates() * new_value * (rounds + 1);

                    // Splits the edited time into whole hours and the minute within the hour; 530
                    // gives 8 hours and 50 minutes.
                    if (timeSelected == 2) {
                        timeRotations = (times[1] - times[0]) / ((rounds + 1) * 60);
                        previousTimeValue = (times[1] - times[0]) % ((rounds + 1) * 60);
                    } else {
                        timeRotations = times[timeSelected] / ((rounds + 1) * 60);
                        previousTimeValue = times[timeSelected] % ((rounds + 1) * 60);
                    }

                    // Going from 50 to 3 crosses the top forwards and adds an hour; going from 3
                    // to 50 removes one.
                    if (previousTimeValue > (knob.getNumberOfStates() - stepThreshold)
                            && new_value < stepThreshold) {
                        timeRotations++;
                    } else if (previousTimeValue < stepThreshold && new_value > (knob.getNumberOfStates() - stepThreshold)) {
                        timeRotations--;
                    }

                    lastValue = value;

                    int hours = timeRotations * (rounds + 1);

                    // With rounds at 0 this is hours * 60 plus the minute: 9 hours and 3 minutes
                    // give 543, which the modulo keeps inside one day.
                    new_value = (timeRotations * 60) + new_value + (( rounds ) * 60 *
                             (timeRotations ));
                    new_value %= 24*60;



                    // 543 rounds down to 540; after a single-step press the rounding is skipped
                    // once and turned back on.
                    if (ignoreSingleIncs) {
                        new_value = (new_value / DEFAULT_IGNORE_INCS) * DEFAULT_IGNORE_INCS;
                    } else {
                        ignoreSingleIncs = true;
                    }

                    // The start may not pass the end, unless the end is a running timer, and then
                    // it is kept at or below boundries[1]. It may not go before boundries[0], and
                    // past hour 23 or below 0 it is held to the day edges.
                    switch (timeSelected) {
                    case 0:
                        if (new_value >= 0) {

                            if (new_value > times[1] && times[1] > -1) {
                                new_value = times[1];
                                error = String.format(context
                                        .getString(R.string.timespinner_error_conflictend), formatTime(new_value));
                            } else if (boundries[1] > -1 && new_value > boundries[1] && times[1] < 0) {

                                new_value = boundries[1];
                            }  else if (boundries[0] > -1 && new_value < boundries[0]) {
                                new_value = boundries[0];
                                error = String.format(context.getString(R.string.timespinner_error_conflictprevperiod),
                                        formatTime(new_value));
                            }else if (hours > 23) {
                                error = String.format(context.getString(R.string.timespinner_error_conflictdayend),
                                        formatTime(24 * 60));
                                new_value = 24 * 60;
                            }
                        } else {
                            error = String.format(context.getString(R.string.timespinner_error_conflictdaystart), formatTime(0));
                            new_value = 0;
                        }
                        break;
                    // The end is held between the start and boundries[1] and is capped at 24:00.
                    case 1:
                        if (hours > 23) {

                            error = String.format(context.getString(R.string.timespinner_error_conflictdayend), formatTime(24 * 60));
                            new_value = 24 * 60;
                        } else {
                            if (new_value < times[0]) {
                                new_value = times[0];
                                error = String.format(context.getString(R.string.timespinner_error_conflictstart),
                                        formatTime(new_value));
                            } else if (boundries[1] > -1 && new_value > boundries[1]) {
                                new_value = boundries[1];
                                error = String.format(
                                        context.getString(R.string.timespinner_error_conflictsubsperiod),
                                        formatTime(new_value));
                            } else if (new_value < 0) {
                                new_value = 0;
                                error = String.format(context.getString(R.string.timespinner_error_conflictdaystart),
                                        formatTime(new_value));
                            }
                        }
                        break;
                    // Here new_value is a duration, so the day-end limit is 24:00 minus the start,
                    // for example 1440 - 480 = 960 minutes.
                    case 2:
                        if (times[0] / 60 + hours > 23) {

                            error = String.format(context.getString(R.string.timespinner_error_conflictdayend), formatTime(24 * 60 - times[0]));
                            new_value = 24 * 60 - times[0];
                        } else {
                            if (new_value < 0) {
                                new_value = 0;
                                error = String.format(context.getString(R.string.timespinner_error_conflictstart),
                                        formatTime(new_value));
                            } else if (boundries[1] > -1 && (times[0] + new_value) > boundries[1]) {
                                new_value = boundries[1] - times[0];
                                error = String.format(
                                        context.getString(R.string.timespinner_error_conflictsubsperiod),
                                        formatTime(new_value));
                            }
                        }

                        break;
                    }

                    // A duration is stored as a new end, so times keeps only start and end.
                    if (timeSelected == 2) {
                        times[1] = times[0] + new_value;
                    } else {
                        times[timeSelected] = new_value;
                    }

                    // The knob is reset only when a value was clamped, which snaps it back to the
                    // limit it was pushed past.
                    updateUI(new_value,timeSelected,error != null);

                }
                // Each error is shown at most once a second through quickPause.
                if (error != null && !quickpaused) {
                    Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                    quickPause(1000);
                }
            } else {
                // Swallows one call after a position set by code and re-arms the handling for the
                // next one.
                updateState = true;
            }
        }
    }

    // BreakMangement -------------------------------------------------------

    private void toggleBreakManagement() {
        toggleBreakManagement(false);
    }

    /**
     * init=true keeps the current screen; false switches it. On the break screen the knob has one
     * state per minute a break can start: a period of 480 to 720 with a 30-minute break gives 210
     * states. The main screen gets 60 states, one per minute of an hour.
     */
    private void toggleBreakManagement(boolean init) {
        if (!init) isBreakSubScreen = !isBreakSubScreen;
        screen.findViewById(R.id.lay_main).setVisibility(isBreakSubScreen ? View.GONE : View.VISIBLE);
        screen.findViewById(R.id.lay_breaks).setVisibility(isBreakSubScreen ? View.VISIBLE : View.GONE);
        screen.findViewById(R.id.b_scissors).setVisibility(isBreakSubScreen && showCropTool ? View.VISIBLE
                : View.GONE);

        updateState = false;
        knob.setNumberOfStates(isBreakSubScreen ? times[1] - times[0] - bTime[1] : 60);

        if (isBreakSubScreen) {
            knob.setState(bTime[0] - times[0]);
        } else {
            if (timeSelected == 2) {
                knob.setState(times[1] - times[0], true);
            } else {
                knob.setState(times[timeSelected] % 60, true);
            }
        }

    }

    /**
     * Offers the break lengths that fit and lists them longest first.
     */
    private void launchBreakDialog() {

        final Resources res = context.getResources();

        bTime = new int[]{breakStart, breaklength};

        // A committed break that falls outside the current period is dropped and treated as
        // unplaced.
        if (bTime[0] < times[0] || bTime[0] + bTime[1] > times[1]) {
            bTime[0] = -1;
            bTime[1] = 0;
        }

        // A placed break may last up to the period end; an unplaced one, which is centred later,
        // may last up to half the period: 480 to 720 allows 120 minutes.
        int maxarray = times[1] - bTime[0];

        if (bTime[0] == -1) {
            maxarray = (times[1] - times[0]) / 2;
        }

        int arraylen = 0;
        for (int i = 0; i < breaklengths.length; i++) {
            if (breaklengths[i] <= maxarray) {
                arraylen++;
            }
        }

        final String[] itemnames = new String[arraylen];
        final int[] itemvalues = new int[arraylen];

        // Walking only the first arraylen options assumes the ones that fit come first, which
        // holds for an ascending list; they are written from the back so the longest comes first,
        // for example 60, 45, ... 0.
        for (int i = 0; i < arraylen; i++) {
            if (breaklengths[i] <= maxarray) {
                if (breaklengths[i] / 60 > 0) {
                    itemnames[arraylen - (i + 1)] = String.format(
                            res.getString(R.string.timespinner_break_time_hr), breaklengths[i] / 60);
                } else {
                    itemnames[arraylen - (i + 1)] = String.format(
                            res.getString(R.string.timespinner_break_time_min), breaklengths[i]);
                }
                itemvalues[arraylen - (i + 1)] = breaklengths[i];
            }
        }

        // Menu item ids are indexes into itemvalues, which is how the click listener finds the
        // chosen length.
        PopupMenu popup = new PopupMenu(context, screen.findViewById(R.id.b_coffee));
        for (int i = 0; i < arraylen; i++) {
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, itemnames[i]);
        }

        // With no length fitting, no menu is shown.
        if (popup.getMenu().size() > 0) {
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // An unplaced break is centred in the period: 480 + (720 - 480) / 2 = 600.
                    if (bTime[0] == -1) {
                        bTime[0] = times[0] + (times[1] - times[0]) / 2;
                    }
                    bTime[1] = itemvalues[item.getItemId()];
                    updateState = false;
                    // The knob range is cut by the break length so that any position keeps the
                    // break inside the period.
                    knob.setNumberOfStates(times[1] - times[0] - bTime[1]);
                    knob.setState(bTime[0] - times[0]);

                    if (bTime[1] == -10000) {
                        bTime[0] = DEFAULT_BREAK_STARTTIME;

                        if (isBreakSubScreen) {
                            toggleBreakManagement();
                        }

                    } else {

                        // Already on the break screen only the bars are redrawn; otherwise the
                        // screen is switched and the redraw waits for the day bar to get a width.
                        if (isBreakSubScreen) {
                            updateBreaks();
                        } else {
                            toggleBreakManagement();

                            final Handler threadHandler = new Handler();

                            (new Timer()).schedule(new TimerTask() {

                                @Override
                                public void run() {
                                    threadHandler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            FrameLayout main = (FrameLayout) screen
                                                    .findViewById(R.id.lay_daybar);
                                            // wait until the day bar has been laid out
                                            if (main.getWidth() == 0) {
                                                threadHandler.post(this);
                                                return;
                                            }

                                            updateBreaks();

                                        }
                                    });
                                }
                            }, 0);

                        }
                    }

                    // Returning false leaves the menu click unconsumed.
                    return false;
                }
            });
            popup.show();
        }
    }

    /**
     * Half the width of the day bar stands for the whole period; the work bar is moved so that the
     * centre of the break sits in the middle of the day bar. With 480 px and 480 to 720 there is 1
     * px a minute, a 30-minute break at 600 has offset 120, the work bar x is 240 - 120 - 15 = 105
     * and the indicator lands at 240.
     */
    private void updateBreaks() {

        FrameLayout main = (FrameLayout) screen.findViewById(R.id.lay_daybar);
        FrameLayout work = (FrameLayout) screen.findViewById(R.id.lay_workbar);
        FrameLayout pause = (FrameLayout) screen.findViewById(R.id.lay_breakbar);

        float pixel = main.getWidth() / 2.0F / ((float) (times[1] - times[0]));

        float worktime = main.getWidth() / 2;
        float breaktime = (bTime[1]) * pixel;
        float offset = ((bTime[0] - times[0])) * pixel;

        work.setLayoutParams(new FrameLayout.LayoutParams((int) worktime, FrameLayout.LayoutParams.MATCH_PARENT));
        pause.setLayoutParams(new FrameLayout.LayoutParams((int) breaktime, FrameLayout.LayoutParams.MATCH_PARENT));

        pause.setX(offset);

        work.setX(worktime - offset - breaktime / 2);

        screen.findViewById(R.id.lay_breaksindicator).setX(work.getX() + offset + breaktime / 2);

        ((TextView) screen.findViewById(R.id.txt_daystart)).setText(formatTime(times[0]));
        screen.findViewById(R.id.txt_daystart).setX(work.getX());

        ((TextView) screen.findViewById(R.id.txt_dayend)).setText(formatTime(times[1]));

        // Keeps the end label inside the right edge of the day bar.
        float endpoint = worktime + work.getX();

        float txtWidth = screen.findViewById(R.id.txt_dayend).getWidth();

        if ((endpoint + txtWidth) > (main.getX() + main.getWidth())) {
            endpoint = (main.getX() + main.getWidth()) - txtWidth;
        }

        screen.findViewById(R.id.txt_dayend).setX(endpoint);

        ((TextView) screen.findViewById(R.id.txt_breakindlength)).setText(formatTime((bTime[1])));
        ((TextView) screen.findViewById(R.id.txt_breakindstart)).setText(formatTime((bTime[0])));
    }

    /**
     * Runs only for a break that starts after the period start and ends more than 5 minutes before
     * the period end. It reports the part up to the break end as a non-final edit and keeps the
     * rest as the new period, with a new break centred in it. Example: 480 to 720 with a break at
     * 600 for 30 reports 480 to 630; the new start is 630, the break start 675 and the limit 45,
     * so 30 stays.
     */
    private void cropTimePeriod() {
        if (bTime[0] + bTime[1] < times[1] - DEFAULT_IGNORE_INCS && bTime[0] > times[0]) {

            if (onTimeSpinnerListener != null) {
                onTimeSpinnerListener.onTimesChosen(false, day, (long) times[0] * 60000, (long) (bTime[0] + bTime[1])
                        * 60000, (long) bTime[0] * 60000, (long) (bTime[0] + bTime[1]) * 60000, projectId, activityId);
            }
            times[0] = (bTime[0] + bTime[1]);
            bTime[0] = times[0] + (times[1] - times[0]) / 2;
            int maxarray = times[1] - bTime[0];
            // A break that would run past the end is shortened to the longest option that fits.
            if (bTime[1] > maxarray) {

                for (int i = breaklengths.length - 1; i >= 0; i--) {
                    if (breaklengths[i] <= maxarray) {
                        bTime[1] = breaklengths[i];
                        break;
                    }
                }
            }
            setTime(0, times[0] / 60, times[0] % 60);
            setTime(1, times[1] / 60, times[1] % 60);
            // On the break screen init=true keeps the screen and resizes the knob to the shorter
            // period; from the main screen false switches to the break screen.
            toggleBreakManagement(isBreakSubScreen);
            updateBreaks();
        }
    }

    public void setOnTimeSpinnerListener(OnTimeSpinnerListener listener) {
        this.onTimeSpinnerListener = listener;
    }

    /**
     * Reports the swipe direction and whether the main time screen was shown; vertical swipes do
     * nothing.
     */
    private OnSwipeTouchListener swipeListener = new OnSwipeTouchListener(context) {

        public void onSwipeRight() {
            if (onTimeSpinnerListener != null) {
                onTimeSpinnerListener.onSwipe(true, !isBreakSubScreen);
            }
        }

        public void onSwipeLeft() {
            if (onTimeSpinnerListener != null) {
                onTimeSpinnerListener.onSwipe(false, !isBreakSubScreen);
            }
        }

        public void onSwipeBottom() {
        }

        public void onSwipeTop() {
        }

    };

    /**
     * Prints each line that isn't blank, trimmed and prefixed, to standard output.
     */
    public static void logMessage(String message) {
        String[] msgs = message.split("\n");

        for (String msg : msgs) {
            if (msg.trim().length() > 0) {
                System.out.println("[Timespinner] " + msg.trim());
            }
        }
    }

    /**
     * Callbacks of the dialog. Times are in milliseconds since midnight; finalEdit is true from OK
     * and false from cropping; requestId is a CATEGORY value.
     */
    public interface OnTimeSpinnerListener {
        void onSwipe(boolean swipeRight, boolean inTimeSelectorOfADay);

        void onCancel();

        void onTimesChosen(boolean finalEdit, Date day, long startTime, long endTime, long breakStartTime,
                long breakEndTime, long projectId, long activityId);

        void onRequestCategoryUpdate(int requestId);
    }

    /**
     * View ids accepted by setBarColor.
     */
    public static class BREAK_BAR {
        public static final int DAY = R.id.lay_daybar;
        public static final int PERIOD = R.id.lay_workbar;
        public static final int BREAK = R.id.lay_breakbar;
    }

    /**
     * Theme ids for the constructor's theme argument.
     */
    public static class TRANSITION {
        public static final int INIT = DEFAULT_STYLE;
        public static final int SWIPE_PREV = R.style.TimeSpinnerTheme_Prev;
        public static final int SWIPE_NEXT = R.style.TimeSpinnerTheme_Next;
    }

    /**
     * Codes passed to onRequestCategoryUpdate to say which category the listener should supply.
     */
    public static class CATEGORY {
        public static final int PROJECT = 4;
        public static final int ACTIVITY = 2;
    }

}
