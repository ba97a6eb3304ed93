package ch.abacus.android.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A layout whose last child is a layer that the user can slide sideways to uncover the children
 * below it, typically rows of buttons. A child below with {@code layout_gravity} end is uncovered
 * by sliding the top layer towards the start, any other child below by sliding it towards the
 * end. Releasing the top layer opens it fully or closes it, whichever is nearer; a tap on an open
 * layer closes it, a tap on a closed layer clicks this layout.
 * <p>
 * While the top layer is closed the children below are invisible, so the top layer needs no
 * background of its own.
 */
public class LayerSliderLayout extends FrameLayout {

    private static final long ANIMATION_DURATION = 150;

    private final int touchSlop;

    private float downX;
    private float downY;
    private float downOffset;
    private boolean dragging;
    /**
     * The current horizontal translation of the top layer; positive towards the right.
     */
    private float offset;

    public LayerSliderLayout(Context context) {
        this(context, null);
    }

    public LayerSliderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LayerSliderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Shows or hides a child of a layer below, e.g. a button that does not apply to the current
     * item.
     *
     * @param child the view to show or hide, ignored if null
     */
    public void toggleChild(View child, boolean visible) {
        if (child != null) {
            child.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * @return true if the top layer is slid away
     */
    public boolean isOpen() {
        return offset != 0;
    }

    /**
     * Slides the top layer back.
     */
    public void close() {
        slideTo(0, true);
    }

    /**
     * Puts the top layer back at once, e.g. before the layout shows another item.
     */
    public void reset() {
        dragging = false;
        slideTo(0, false);
    }

    /**
     * Puts the top layer at once at a horizontal offset, 0 being closed; the offset is limited to
     * the width of the layer uncovered.
     */
    public void setSliderPosX(int x) {
        dragging = false;
        slideTo(Math.max(-getExtent(false), Math.min(getExtent(true), x)), false);
    }

    private View getTopLayer() {
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }

    /**
     * @param right true for the layers uncovered by sliding the top layer to the right
     * @return how far the top layer slides to uncover the widest of these layers
     */
    private int getExtent(boolean right) {
        int extent = 0;
        for (int i = 0; i < getChildCount() - 1; i++) {
            final View layer = getChildAt(i);
            if (layer.getVisibility() == GONE) {
                continue;
            }
            final LayoutParams params = (LayoutParams) layer.getLayoutParams();
            final int gravity = Gravity.getAbsoluteGravity(params.gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
            // A layer at the right edge is uncovered by sliding to the left.
            if ((gravity == Gravity.RIGHT) != right) {
                extent = Math.max(extent, layer.getMeasuredWidth());
            }
        }
        return extent;
    }

    private void slideTo(float target, boolean animate) {
        final View top = getTopLayer();
        offset = target;
        setLayersVisible(target != 0 || dragging);
        if (top == null) {
            return;
        }
        top.animate().cancel();
        if (animate) {
            top.animate().translationX(target).setDuration(ANIMATION_DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    setLayersVisible(offset != 0 || dragging);
                }
            });
            // the layers stay visible while the top layer moves back over them
            setLayersVisible(true);
        } else {
            top.setTranslationX(target);
        }
    }

    private void setLayersVisible(boolean visible) {
        for (int i = 0; i < getChildCount() - 1; i++) {
            final View layer = getChildAt(i);
            if (layer.getVisibility() != GONE) {
                layer.setVisibility(visible ? VISIBLE : INVISIBLE);
            }
        }
    }

    private void drag(MotionEvent event) {
        final float target = Math.max(-getExtent(false), Math.min(getExtent(true), downOffset + event.getX() - downX));
        offset = target;
        final View top = getTopLayer();
        if (top != null) {
            top.animate().cancel();
            top.setTranslationX(target);
        }
    }

    private boolean startDrag(MotionEvent event) {
        final float dx = event.getX() - downX;
        final float dy = event.getY() - downY;
        if (!dragging && getTopLayer() != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)
                && (dx > 0 ? getExtent(true) > 0 || offset < 0 : getExtent(false) > 0 || offset > 0)) {
            dragging = true;
            setLayersVisible(true);
            setPressed(false);
            cancelLongPress();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }

    private void release() {
        dragging = false;
        final int right = getExtent(true);
        final int left = getExtent(false);
        if (offset > 0) {
            slideTo(offset > right / 2f ? right : 0, true);
        } else if (offset < 0) {
            slideTo(-offset > left / 2f ? -left : 0, true);
        } else {
            slideTo(0, false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            downY = event.getY();
            downOffset = offset;
            dragging = false;
            // A tap on an open top layer closes it instead of reaching the children.
            return isOpen();
        case MotionEvent.ACTION_MOVE:
            return startDrag(event);
        default:
            return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            downY = event.getY();
            downOffset = offset;
            dragging = false;
            super.onTouchEvent(event);
            return true;
        case MotionEvent.ACTION_MOVE:
            if (startDrag(event)) {
                drag(event);
                return true;
            }
            return super.onTouchEvent(event);
        case MotionEvent.ACTION_UP:
            if (dragging) {
                release();
                return true;
            } else if (isOpen()) {
                setPressed(false);
                close();
                return true;
            }
            return super.onTouchEvent(event);
        case MotionEvent.ACTION_CANCEL:
            if (dragging) {
                release();
            }
            return super.onTouchEvent(event);
        default:
            return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Buttons shown or hidden meanwhile may have narrowed the layer that is uncovered.
        if (!dragging && offset != 0) {
            final float clamped = Math.max(-getExtent(false), Math.min(getExtent(true), offset));
            if (clamped != offset) {
                slideTo(clamped, false);
            }
        } else if (!dragging) {
            setLayersVisible(false);
        }
    }
}
