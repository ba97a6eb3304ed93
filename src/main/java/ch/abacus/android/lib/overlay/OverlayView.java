package ch.abacus.android.lib.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import ch.abacus.android.lib.util.android.ViewUtils;

/**
 * A translucent layer put over a screen, e.g. to explain its controls. What it shows is drawn by
 * a {@link Renderer}; a tap anywhere removes the layer.
 */
public class OverlayView extends View {

    private static final int BACKGROUND_COLOR = 0xB4000000;

    /**
     * Draws the content of an overlay.
     */
    public interface Renderer {

        /**
         * Passes the views the overlay points out to the visitor.
         */
        void visitOverlayTargets(ViewUtils.ViewVisitor viewVisitor);

        /**
         * Draws over the dimmed screen.
         *
         * @param overlayView the overlay, e.g. to map window coordinates of targets
         */
        void onDraw(View overlayView, Canvas canvas);

        /**
         * Called when the overlay is removed; the renderer is not used afterwards.
         */
        void onDestroy();
    }

    private Renderer renderer;

    public OverlayView(Context context) {
        super(context);
        setClickable(true);
        setFocusable(true);
    }

    /**
     * Shows the overlay over a view, replacing a renderer shown before.
     *
     * @param activity the activity showing the view
     * @param root     the view to cover, usually the root of the activity's window
     * @param renderer draws the content
     */
    public void attach(Activity activity, ViewGroup root, Renderer renderer) {
        if (this.renderer != null && this.renderer != renderer) {
            this.renderer.onDestroy();
        }
        this.renderer = renderer;
        if (getParent() != root) {
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
            root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        bringToFront();
        invalidate();
    }

    /**
     * Removes the overlay and releases its renderer.
     */
    public void detach() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (renderer != null) {
            renderer.onDestroy();
            renderer = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(BACKGROUND_COLOR);
        if (renderer != null) {
            renderer.onDraw(this, canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The overlay takes every touch, so the screen below cannot be used while it is shown.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
            detach();
        }
        return true;
    }
}
