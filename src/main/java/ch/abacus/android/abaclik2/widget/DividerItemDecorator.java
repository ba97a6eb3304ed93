/*
 * Paints a divider drawable at the bottom edge of each visible RecyclerView child except the last,
 * inset from the sides by two dimension resources.
 */
package ch.abacus.android.abaclik2.widget;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.abaclik2.R;

/**
 * Helper class to decorate a recycler view with a divider between the entries
 */
public class DividerItemDecorator extends RecyclerView.ItemDecoration {
    /**
     * Its bounds are reset before each draw, and its height is its intrinsic height.
     */
    private Drawable mDivider;

    public DividerItemDecorator(Drawable divider) {
        mDivider = divider;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int marginStart = parent.getContext().getResources().getDimensionPixelSize(R.dimen.margin_start_list_divider);
        // This is an absolute right coordinate: a width of 1080 with a 48 px end margin gives
        // 1032.
        int marginEnd = parent.getWidth() -
                parent.getContext().getResources().getDimensionPixelSize(R.dimen.margin_end_list_divider);

        int childCount = parent.getChildCount();
        // Stops before the last child, so zero or one child draws nothing.
        for (int i = 0; i <= childCount - 2; i++) {
            View child = parent.getChildAt(i);
            // onDraw paints beneath the children, so a child that overlaps this strip covers the
            // divider.
            int top = child.getBottom();
            int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(marginStart, top, marginEnd, bottom);
            mDivider.draw(c);
        }
    }
}
