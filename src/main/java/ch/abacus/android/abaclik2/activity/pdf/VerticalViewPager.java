package ch.abacus.android.abaclik2.activity.pdf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that pages vertically: pages are moved by the transformer and touch axes are
 * swapped, so the horizontal paging logic drives vertical motion.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        super(context);
        init();
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // true draws pages in reverse order.
        setPageTransformer(true, new VerticalPageTransformer());
        setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
    }

    private class VerticalPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(@NonNull View view, float position) {
            if (position < -1) {
                // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 1) {
                // [-1,1]
                view.setAlpha(1);

                // Counteract the default slide transition
                view.setTranslationX(view.getWidth() * -position);

                //set Y position to swipe in from top
                float yPosition = position * view.getHeight();
                // E.g. position -0.5 on a 1920 px page gives -960, so the page sits half above the
                // viewport.
                view.setTranslationY(yPosition);

            } else {
                // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

    /**
     * Swaps the X and Y coordinates of your touch event.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();

        // Swapped coordinates are rescaled to the other axis, e.g. on 1080x1920 a touch at (540,
        // 480) becomes (270, 960).
        float newX = ev.getY() / height * width;
        float newY = ev.getX() / width * height;

        // The event is changed in place, and applying the swap twice restores the original point:
        // (270, 960) maps back to (540, 480).
        ev.setLocation(newX, newY);

        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The pager decides on interception using swapped coordinates, so a vertical drag looks
        // horizontal to it.
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        swapXY(ev); // return touch coordinates to original reference frame for any child views
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The coordinates stay swapped here, because the pager itself consumes this event.
        return super.onTouchEvent(swapXY(ev));
    }
}
