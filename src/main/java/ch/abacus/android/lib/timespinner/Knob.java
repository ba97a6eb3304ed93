package ch.abacus.android.lib.timespinner;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A rotary knob that the user turns with a finger. One turn passes through
 * {@link #getNumberOfStates()} states, 0 at the top and counting clockwise; every new state is
 * reported to the {@link OnStateChanged} listener. A tap that does not turn the knob clicks it.
 */
public class Knob extends View {

    private static final int DEFAULT_NUMBER_OF_STATES = 60;
    private static final long ANIMATION_DURATION = 200;

    /**
     * Notified of the states of a {@link Knob}.
     */
    public interface OnStateChanged {

        /**
         * Called whenever the state changes, by the user or by {@link #setState(int)}.
         *
         * @param value the new state, from 0 to the number of states - 1
         */
        void onState(int value);

        /**
         * Called when the user lets go of the knob after turning it.
         */
        void onRelease();
    }

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;

    private int numberOfStates = DEFAULT_NUMBER_OF_STATES;
    private int state;
    /**
     * The angle drawn, in degrees clockwise from the top; it follows the state, animated if asked.
     */
    private float angle;
    private ValueAnimator animator;
    private OnStateChanged onStateChanged;

    private float downX;
    private float downY;
    private boolean turning;

    public Knob(Context context) {
        this(context, null);
    }

    public Knob(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        final float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.WHITE);
        tickPaint.setStrokeWidth(stroke / 2);
        tickPaint.setColor(Color.LTGRAY);
        indicatorPaint.setColor(Color.WHITE);
        setClickable(true);
    }

    public void setOnStateChanged(OnStateChanged onStateChanged) {
        this.onStateChanged = onStateChanged;
    }

    public int getNumberOfStates() {
        return numberOfStates;
    }

    /**
     * Changes the number of states per turn; the state is kept within the new number.
     */
    public void setNumberOfStates(int numberOfStates) {
        this.numberOfStates = Math.max(1, numberOfStates);
        state = wrap(state);
        showState(false);
    }

    /**
     * Turns the knob to a state, which is taken modulo the number of states, and reports it.
     */
    public void setState(int state) {
        setState(state, false);
    }

    /**
     * Turns the knob to a state, which is taken modulo the number of states, and reports it.
     *
     * @param animate if the knob turns visibly to the new state
     */
    public void setState(int state, boolean animate) {
        this.state = wrap(state);
        showState(animate);
        if (onStateChanged != null) {
            onStateChanged.onState(this.state);
        }
    }

    /**
     * Turns the knob one state further.
     */
    public void increaseValue() {
        setState(state + 1, true);
    }

    private int wrap(int value) {
        return ((value % numberOfStates) + numberOfStates) % numberOfStates;
    }

    private void showState(boolean animate) {
        final float target = 360f * state / numberOfStates;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (animate) {
            // the shorter way round
            float start = angle;
            if (target - start > 180) {
                start += 360;
            } else if (start - target > 180) {
                start -= 360;
            }
            animator = ValueAnimator.ofFloat(start, target);
            animator.setDuration(ANIMATION_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    angle = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            angle = target;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        final float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        final float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) / 2f
                - ringPaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, radius, ringPaint);

        // at most 60 ticks, evenly spread
        final int ticks = Math.min(numberOfStates, 60);
        for (int i = 0; i < ticks; i++) {
            final double a = Math.toRadians(360.0 * i / ticks);
            final float inner = radius * (i % 5 == 0 ? 0.82f : 0.9f);
            canvas.drawLine(cx + (float) Math.sin(a) * inner, cy - (float) Math.cos(a) * inner,
                    cx + (float) Math.sin(a) * radius, cy - (float) Math.cos(a) * radius, tickPaint);
        }

        final double a = Math.toRadians(angle);
        final float distance = radius * 0.65f;
        canvas.drawCircle(cx + (float) Math.sin(a) * distance, cy - (float) Math.cos(a) * distance, radius * 0.1f, indicatorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            downY = event.getY();
            turning = false;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        case MotionEvent.ACTION_MOVE:
            if (!turning && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                turning = true;
            }
            if (turning) {
                turnTo(event.getX(), event.getY());
            }
            return true;
        case MotionEvent.ACTION_UP:
            if (turning) {
                turning = false;
                if (onStateChanged != null) {
                    onStateChanged.onRelease();
                }
            } else {
                performClick();
            }
            return true;
        case MotionEvent.ACTION_CANCEL:
            turning = false;
            return true;
        default:
            return true;
        }
    }

    private void turnTo(float x, float y) {
        final float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        final float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // clockwise from the top
        double degrees = Math.toDegrees(Math.atan2(x - cx, cy - y));
        if (degrees < 0) {
            degrees += 360;
        }
        final int newState = wrap((int) Math.round(degrees * numberOfStates / 360.0));
        if (newState != state) {
            setState(newState, false);
        }
    }
}
