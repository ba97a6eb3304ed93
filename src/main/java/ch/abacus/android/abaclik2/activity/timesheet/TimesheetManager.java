/*
 * Extends DisplayManager for timesheet data and keeps a second DisplayManager of the in/out type,
 * built from the same dependencies, so in/out days can be fetched alongside timesheet days. The
 * constructor also overrides the first three bar colors; TimesheetListAdapter reads index 1 for
 * today's date label.
 */
package ch.abacus.android.abaclik2.activity.timesheet;

import android.content.Context;
import android.graphics.Color;

import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.display.DisplayDay;
import ch.abacus.android.abaclik2.display.DisplayManager;
import ch.abacus.android.abaclik2.display.DisplayPrefs;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.util.AppConfigUtils;

import java.util.Date;

public class TimesheetManager extends DisplayManager {

    private DisplayManager inoutManager;

    TimesheetManager(Context context,
                     AbaCliKAccountManager accountManager,
                     AppConfigUtils configUtils,
                     ItemManager itemManager,
                     DaoSession daoSession,
                     DisplayPrefs displayPrefs) {
        super(Type.TIMESHEET, context, accountManager, configUtils, itemManager, daoSession, displayPrefs);

        // Shares the context, account, config, item manager, session and prefs with the timesheet
        // side.
        inoutManager = new DisplayManager(Type.INOUT, context, accountManager, configUtils, itemManager, daoSession, displayPrefs);

        // setting timesheet's bar color to AbaClik blue
        barColors[0] = Color.parseColor("#d0e4f5");
        barColors[1] = Color.parseColor("#1677cb");
        barColors[2] = Color.parseColor("#5fa2db");
    }

    /**
     * Returns a DisplayDay for the Inout section
     * @param date  The date the Inout period is searched
     */
    public DisplayDay getInOutDay(Date date) {
        // Answers from the in/out manager, not from this timesheet manager's own data.
        return inoutManager.getDay(date);
    }

}
