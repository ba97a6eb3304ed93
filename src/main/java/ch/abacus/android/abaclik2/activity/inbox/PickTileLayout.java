/*
 * Container that sizes its first child as a square half the length of its own smaller side and
 * centres it. For example, at 800×600 the side is 300 and the child sits at (250,150)–(550,450).
 * `getChildAt(0)` is called unchecked, so a child must be added before measure and layout.
 */
package ch.abacus.android.abaclik2.activity.inbox;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class PickTileLayout extends ViewGroup {
    public PickTileLayout(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h = b - t;

        View child = getChildAt(0);
        child.layout(
            (w - child.getMeasuredWidth()) / 2, (h - child.getMeasuredHeight()) / 2,
            (w + child.getMeasuredWidth()) / 2, (h + child.getMeasuredHeight()) / 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sets this view's own size from the specs first, because the child's size is derived from
        // it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int size = Math.min(
            getMeasuredHeight(),
            getMeasuredWidth()
        ) / 2;

        measureChild(getChildAt(0),
            MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
    }
}
