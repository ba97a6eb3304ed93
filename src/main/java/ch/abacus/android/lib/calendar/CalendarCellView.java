package ch.abacus.android.lib.calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Date;

/**
 * The square cell of one day in a {@link CalendarPickerView}. Its background is a
 * StateListDrawable whose states show the selection: a circle for a selected single day, a
 * circle joined to a band towards the inside of the range for the first and the last day of a
 * range, and a band for the days in between. The circles are clip drawables, so a decorator can
 * reduce them to the half of a half day by their level:
 * <ul>
 * <li>single day: layer {@code calendar_clip_background_circle_selected_start} clipped from the
 * left (level 5000 shows the afternoon half) and layer
 * {@code calendar_clip_background_circle_selected_end} clipped from the right (level 5000 shows
 * the morning half);</li>
 * <li>first and last day: layer {@code calendar_clip_background_circle_selected}, clipped
 * towards the outside of the range;</li>
 * <li>days in between: layer {@code calendar_selection_background}.</li>
 * </ul>
 */
public class CalendarCellView extends AppCompatTextView {

    private static final int FILL_ALPHA = 40;
    private static final int FULL_LEVEL = 10000;
    private static final int HALF_LEVEL = 5000;

    /**
     * The place of a day within the selection.
     */
    public enum RangeState {
        NONE, SINGLE, FIRST, MIDDLE, LAST
    }

    private Date date;
    private RangeState rangeState = RangeState.NONE;

    public CalendarCellView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackground(createBackground(context));
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Shows the place of the day in the selection; this also resets the changes a decorator made
     * to the background.
     */
    public void setRangeState(RangeState rangeState) {
        this.rangeState = rangeState;
        setBackground(createBackground(getContext()));
        setSelected(rangeState == RangeState.SINGLE || rangeState == RangeState.FIRST || rangeState == RangeState.LAST);
        setTypeface(null, isSelected() ? Typeface.BOLD : Typeface.NORMAL);
        refreshDrawableState();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        final int[] state = super.onCreateDrawableState(extraSpace + 1);
        // null while the super constructor asks for the first time
        if (rangeState != null) {
            switch (rangeState) {
            case SINGLE:
                mergeDrawableStates(state, new int[]{android.R.attr.state_single});
                break;
            case FIRST:
                mergeDrawableStates(state, new int[]{android.R.attr.state_first});
                break;
            case MIDDLE:
                mergeDrawableStates(state, new int[]{android.R.attr.state_middle});
                break;
            case LAST:
                mergeDrawableStates(state, new int[]{android.R.attr.state_last});
                break;
            default:
                break;
            }
        }
        return state;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square cells, so the selection circles are round.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    private static Drawable createBackground(Context context) {
        final TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        final int accent;
        try {
            accent = a.getColor(0, Color.rgb(0x00, 0x96, 0x88));
        } finally {
            a.recycle();
        }
        final int fill = Color.argb(FILL_ALPHA, Color.red(accent), Color.green(accent), Color.blue(accent));

        final LayerDrawable single = new LayerDrawable(new Drawable[]{
                clip(circle(fill), Gravity.RIGHT, FULL_LEVEL),
                clip(circle(fill), Gravity.LEFT, 0),
        });
        single.setId(0, R.id.calendar_clip_background_circle_selected_start);
        single.setId(1, R.id.calendar_clip_background_circle_selected_end);

        final LayerDrawable first = new LayerDrawable(new Drawable[]{
                clip(new ColorDrawable(fill), Gravity.RIGHT, HALF_LEVEL),
                clip(circle(fill), Gravity.RIGHT, FULL_LEVEL),
        });
        first.setId(1, R.id.calendar_clip_background_circle_selected);

        final LayerDrawable last = new LayerDrawable(new Drawable[]{
                clip(new ColorDrawable(fill), Gravity.LEFT, HALF_LEVEL),
                clip(circle(fill), Gravity.LEFT, FULL_LEVEL),
        });
        last.setId(1, R.id.calendar_clip_background_circle_selected);

        final LayerDrawable middle = new LayerDrawable(new Drawable[]{new ColorDrawable(fill)});
        middle.setId(0, R.id.calendar_selection_background);

        final StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_single}, single);
        background.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_first}, first);
        background.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_last}, last);
        background.addState(new int[]{android.R.attr.state_middle}, middle);
        background.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
        return background;
    }

    private static Drawable circle(int color) {
        final GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        return circle;
    }

    private static Drawable clip(Drawable drawable, int gravity, int level) {
        final ClipDrawable clip = new ClipDrawable(drawable, gravity, ClipDrawable.HORIZONTAL);
        clip.setLevel(level);
        return clip;
    }
}
