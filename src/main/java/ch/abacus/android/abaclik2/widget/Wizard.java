package ch.abacus.android.abaclik2.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A pager whose pages are wizard steps. The steps are changed by the hosting code only, so the user
 * cannot swipe between them.
 */
public class Wizard extends ViewPager {

    public Wizard(Context context) {
        super(context);
    }

    public Wizard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // touches go to the step's own views, never to paging
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
