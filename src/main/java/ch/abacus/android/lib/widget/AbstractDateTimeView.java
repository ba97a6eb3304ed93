package ch.abacus.android.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Date;

/**
 * A view showing a date and time which the user can pick.
 */
public abstract class AbstractDateTimeView extends LinearLayout {

    /**
     * Notified when the user has picked a date or time.
     */
    public interface OnDateTimeChangedListener {

        /**
         * Called when a pick dialog was confirmed; the view then holds the new date.
         */
        void onPickDialogFinished();
    }

    public AbstractDateTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the date without showing it.
     */
    public abstract void setInitialDate(Date date);

    /**
     * Sets and shows the date.
     */
    public abstract void setDate(Date date);

    public abstract Date getDate();

    public abstract void setOnDateTimeChangedListener(OnDateTimeChangedListener onDateTimeChangedListener);

    /**
     * Shows an error text, or clears it with null.
     */
    public abstract void setError(String text);
}
