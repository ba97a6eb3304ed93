/*
 * A centred text badge styled entirely in code from app resources. Every constructor runs the same
 * setup, and setValue shows a number, switching to a wider background for values that need it.
 */
package ch.abacus.android.abaclik2.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import ch.abacus.android.abaclik2.R;

public class Badge extends AppCompatTextView {

    public Badge(Context context) {
        super(context);
        initialize();
    }

    public Badge(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public Badge(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        Resources resources = getResources();

        setBackgroundResource(R.drawable.background_badge);

        setGravity(Gravity.CENTER);
        setIncludeFontPadding(false);
        setMinHeight(resources.getDimensionPixelSize(R.dimen.minHeight_badge));
        setMinWidth(resources.getDimensionPixelSize(R.dimen.minWidth_badge));
        setTextColor(resources.getColor(R.color.text_inverse));
        // getDimension already returns pixels, so the unit must be PX; a scaled unit would apply
        // display scaling a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.textSize_badge));
    }

    public void setValue(long newValue) {
        // Only 0 to 9 keep the narrow background: 7 uses background_badge, while 12 or -1 use
        // background_badge_wide.
        int backgroundRes = newValue < 0L || newValue > 9L
                ? R.drawable.background_badge_wide
                : R.drawable.background_badge;
        setBackgroundResource(backgroundRes);
        setText(String.valueOf(newValue));
    }
}
