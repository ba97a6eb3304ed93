package ch.abacus.android.abaclik2.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import ch.abacus.android.abaclik2.R;

/**
 * Displays a tab bar.
 */
public class TabBar extends LinearLayout implements ViewPager.OnPageChangeListener
{
    private final Paint paint = new Paint();
    private int tabCount, tabIndex, scrollState;
    private float scrollPosition;

    /**
     * {@link View} constructor.
     */
    public TabBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // if the color attribute is defined, use it to paint the underline, otherwise fallback to black
        final TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, false)) {
            paint.setColor(ContextCompat.getColor(context, typedValue.data));
        }

        // set the paint style for the underline
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Attaches this TabBar to the provided {@link ViewPager}.
     * @param tabPager {@link ViewPager} to attach to
     */
    public void attachTo(final ViewPager tabPager) {
        // register to the provide ViewPager as a listener for page changes
        tabPager.addOnPageChangeListener(this);

        // preinitialise
        this.scrollPosition = 0f;
        // 0 is ViewPager.SCROLL_STATE_IDLE, so the onPageSelected call below moves the underline
        // immediately.
        this.scrollState = 0;
        // The pager must already have its adapter when this is called.
        this.tabCount = tabPager.getAdapter().getCount();
        this.tabIndex = tabPager.getCurrentItem();

        // iterate through available tabs
        for (int i = 0; i < tabCount; i++) {
            // create a new TextView and apply layout and style attributes
            final TextView textView = new TextView(new ContextThemeWrapper(getContext(), R.style.tabStyle));
            // Zero width with weight 1 gives every tab an equal share, which matches the width /
            // tabCount slices used in dispatchDraw.
            textView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

            // set the title and add an onClick handler
            textView.setText(tabPager.getAdapter().getPageTitle(i));
            // A copy of the loop variable, because the listener needs a final value.
            final int childIndex = i;
            textView.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    tabPager.setCurrentItem(childIndex);
                }
            });

            addView(textView);
        }

        // select the current tab
        onPageSelected(tabPager.getCurrentItem());
        invalidate();
    }

    /**
     * Draws the animated indicator for the current tab.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the underline is painted on top of the tab labels.
        super.dispatchDraw(canvas);
        // Guards the division by tabCount before attachTo has run. Each tab spans width / tabCount
        // pixels using integer division (320 / 3 = 106). With tabIndex 1 and scrollPosition 0.5,
        // the underline runs from 159 to 265. Its height is 5 * (density + 0.5), e.g. 12.5 px at
        // density 2.
        if (tabCount == 0) {
            return;
        }

        // draw the underline
        canvas.drawRect(
                (canvas.getWidth() / tabCount) * (tabIndex + scrollPosition),
                canvas.getHeight() - (5f * (getResources().getDisplayMetrics().density + 0.5f)),
                (canvas.getWidth() / tabCount) * (tabIndex + scrollPosition + 1),
                (float) (canvas.getHeight()),
                paint);
    }

    /**
     * The pager reports the leftmost visible page and an offset from 0 to 1. The parameters shadow
     * the fields, hence this.
     */
    @Override public void onPageScrolled(int tabIndex, float scrollPosition, int positionOffsetPixels) {
        this.scrollPosition = scrollPosition;
        this.tabIndex = tabIndex;
        invalidate();
    }

    @Override public void onPageSelected(int tabIndex)
    {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // Only the child at tabIndex is selected; all the others are cleared.
            getChildAt(i).setSelected(i == tabIndex);
        }

        // While dragging or settling, onPageScrolled drives the underline. Snapping it here would
        // make it jump, so it is only set directly when idle.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            scrollPosition = 0f;
            this.tabIndex = tabIndex;
            invalidate();
        }
    }

    @Override public void onPageScrollStateChanged(int state)
    {
        this.scrollState = state;
    }
}
