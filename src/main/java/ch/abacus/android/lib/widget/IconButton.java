package ch.abacus.android.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * An {@link IconView} acting as a button: it is clickable and focusable, and shows the
 * borderless touch feedback of the theme unless the layout gives it a background.
 */
public class IconButton extends IconView {

    /**
     * The size of the icon in pixels, 0 for the size of the drawable.
     */
    private int iconSize;

    public IconButton(Context context) {
        this(context, null);
    }

    public IconButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setFocusable(true);
        if (getBackground() == null) {
            final TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackgroundBorderless});
            try {
                setBackground(a.getDrawable(0));
            } finally {
                a.recycle();
            }
        }
    }

    /**
     * Sets the size the icon is scaled to, in pixels; without a fixed layout size the button
     * measures this size plus its padding.
     */
    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
        setScaleType(ScaleType.FIT_CENTER);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (iconSize > 0) {
            setMeasuredDimension(resolveSize(iconSize + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                    resolveSize(iconSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
