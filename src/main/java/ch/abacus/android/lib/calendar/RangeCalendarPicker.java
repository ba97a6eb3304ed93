/*
 * Shows a RangeCalendarView in an AlertDialog and reports the user's range through
 * OnRangeCalendarListener. The Builder copies the starting range into the fragment arguments and
 * sets the listener directly on the new instance. When the dialog is built, the range comes from
 * saved state if there is any, and otherwise from the arguments. OK hands the view's current range
 * to the listener, while Cancel and a cancelled dialog both report a cancel. The current range is
 * saved with the instance state, so a recreated dialog keeps the user's picks.
 */
package ch.abacus.android.lib.calendar;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

/**
 * A dialog in which the user picks a range of days, optionally with half days or times, in a
 * {@link RangeCalendarView}. Create it with a {@link Builder}. The listener is not kept when the
 * dialog is recreated, so it must be set again on the restored fragment.
 */
public class RangeCalendarPicker extends AppCompatDialogFragment {

    /**
     * The argument holds the range given to the Builder, and the state entry holds the range as
     * the user left it; the two keys live in separate bundles.
     */
    private static final String ARG_RANGE_SELECTION = "rangeSelection";
    private static final String STATE_RANGE_SELECTION = "rangeSelection";

    /**
     * Receives the result of the dialog.
     */
    public interface OnRangeCalendarListener {

        void onRangeSelectionCancel();

        /**
         * @param rangeSelection the range picked
         */
        void onRangeSelectionAccept(RangeSelection rangeSelection);
    }

    /**
     * Creates a {@link RangeCalendarPicker}.
     */
    public static class Builder {

        private RangeSelection rangeSelection;
        private OnRangeCalendarListener listener;

        /**
         * @param rangeSelection the range shown first, a copy is taken
         */
        public Builder setRangeSelection(RangeSelection rangeSelection) {
            this.rangeSelection = rangeSelection != null ? new RangeSelection(rangeSelection) : null;
            return this;
        }

        public Builder setOnRangeCalendarListener(OnRangeCalendarListener listener) {
            this.listener = listener;
            return this;
        }

        public RangeCalendarPicker create() {
            final RangeCalendarPicker picker = new RangeCalendarPicker();
            final Bundle args = new Bundle();
            // A null range is stored as well; onCreateDialog then reads null and leaves the view
            // in its own starting state.
            args.putSerializable(ARG_RANGE_SELECTION, rangeSelection);
            picker.setArguments(args);
            picker.setOnRangeCalendarListener(listener);
            return picker;
        }
    }

    private OnRangeCalendarListener listener;
    private RangeCalendarView rangeCalendarView;

    public void setOnRangeCalendarListener(OnRangeCalendarListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RangeSelection rangeSelection = null;
        // Saved state is checked before the arguments, so after recreation the dialog shows the
        // range the user had picked, not the Builder's range.
        if (savedInstanceState != null) {
            rangeSelection = (RangeSelection) savedInstanceState.getSerializable(STATE_RANGE_SELECTION);
        } else if (getArguments() != null) {
            rangeSelection = (RangeSelection) getArguments().getSerializable(ARG_RANGE_SELECTION);
        }

        // Kept in a field so the button handlers and onSaveInstanceState read the live range from
        // the view.
        rangeCalendarView = new RangeCalendarView(requireContext());
        if (rangeSelection != null) {
            rangeCalendarView.initRangeSelection(rangeSelection);
        }

        return new AlertDialog.Builder(requireContext())
                .setView(rangeCalendarView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener may be null, for example on a restored fragment that nobody
                        // has set it on again; the range is then dropped.
                        if (listener != null) {
                            listener.onRangeSelectionAccept(rangeCalendarView.getRangeSelection());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onRangeSelectionCancel();
                        }
                    }
                })
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Reached when the dialog is cancelled, for example by the back key, so the listener gets
        // the same cancel as from the Cancel button.
        if (listener != null) {
            listener.onRangeSelectionCancel();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The view is null if onCreateDialog has not run; nothing is saved then, and a restore
        // falls back to the arguments.
        if (rangeCalendarView != null) {
            outState.putSerializable(STATE_RANGE_SELECTION, rangeCalendarView.getRangeSelection());
        }
    }
}
