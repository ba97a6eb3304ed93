/*
 * Base overlay renderer that prepares shared paints, sizes and a close icon, and on each draw
 * paints that icon horizontally centred on the canvas, level with the vertical centre of the
 * activity's toolbar. The constructor searches the window's view tree once, first for an AppCompat
 * toolbar, then for a platform toolbar, then for an action bar container. If none is found,
 * nothing is drawn. Subclasses use the protected paints, scratch location and rect objects and the
 * margin and inset values for their own drawing. onDestroy recycles the icon bitmap and clears the
 * field, so onDraw must not run afterwards.
 */
package ch.abacus.android.abaclik2.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ActionBarContainer;
import androidx.appcompat.widget.Toolbar;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.overlay.OverlayView;
import ch.abacus.android.lib.util.DisplayUtils;
import ch.abacus.android.lib.util.android.ViewUtils;

/**
 * Abstract base class which takes care of common overlay rendering functionality.
 */
public abstract class AbstractOverlayRenderer implements OverlayView.Renderer {

    private static final String TAG = AbstractOverlayRenderer.class.getName();

    protected final ViewGroup contentView;

    /**
     * Scratch buffer that getLocationInWindow fills on each draw, so drawing allocates nothing.
     */
    protected final int[] location;
    protected final RectF rectf;
    protected final Rect recti;

    protected final Paint bitmapPaint;
    protected final Paint borderPaint;
    protected final TextPaint textPaint;

    protected float boxRadius;

    protected int margin;
    protected int inset;

    private View toolbarView;

    private Bitmap closeIcon;

    public AbstractOverlayRenderer(AppCompatActivity activity, ViewGroup contentView) {
        this.contentView = contentView;

        location = new int[2];
        rectf = new RectF();
        recti = new Rect();

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setARGB(255, 255, 255, 255);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DisplayUtils.dpToPx(1f));
        borderPaint.setStrokeJoin(Paint.Join.ROUND);
        borderPaint.setStrokeCap(Paint.Cap.ROUND);
        // Dash pattern of 16px drawn, then a 20px gap, starting at phase 0.
        borderPaint.setPathEffect(new DashPathEffect(new float[]{16f, 20f}, 0));

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setARGB(255, 255, 255, 255);
        textPaint.setTextSize(DisplayUtils.dpToPx(16f));

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(false);
        bitmapPaint.setFilterBitmap(false);
        bitmapPaint.setStyle(Paint.Style.FILL);

        boxRadius = DisplayUtils.dpToPx(6f);

        // Half the stroke width, rounded up, plus one pixel, so that a stroke centred on an edge
        // is not clipped; a 3px stroke gives ceil(1.5) + 1 = 3.
        margin = (int) Math.ceil(borderPaint.getStrokeWidth() / 2f) + 1;
        inset = (int) (boxRadius + DisplayUtils.dpToPx(2f));

        closeIcon = BitmapFactory.decodeResource(contentView.getResources(), R.drawable.cwac_cam2_ic_close_white);

        final View decorView = activity.getWindow().getDecorView();
        final View rootView = decorView.getRootView();
        // The fallbacks run in order and stop at the first view found.
        if ((toolbarView = ViewUtils.findViewOfType(rootView, Toolbar.class)) == null) {
            toolbarView = ViewUtils.findViewOfType(rootView, android.widget.Toolbar.class);
        }
        if (toolbarView == null) {
            toolbarView = ViewUtils.findViewOfType(rootView, ActionBarContainer.class);
        }
    }

    @Override
    public void onDraw(View outlineView, Canvas canvas) {
        if (toolbarView != null) {
            toolbarView.getLocationInWindow(location);
            recti.set(location[0], location[1], location[0] + toolbarView.getWidth(), location[1] + toolbarView.getHeight());
            // The top is clamped at 0 so a toolbar near the top edge never places the icon above
            // the canvas; a toolbar centre of 20 with a 48px icon gives 20 - 24 = -4, which
            // becomes 0.
            final int y = Math.max(0, recti.centerY() - closeIcon.getHeight() / 2);
            canvas.drawBitmap(closeIcon, canvas.getWidth() / 2 - closeIcon.getWidth() / 2, y, bitmapPaint);
        }
    }

    @Override
    public void onDestroy() {
        closeIcon.recycle();
        closeIcon = null;
    }
}
