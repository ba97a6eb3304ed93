/*
 * Draws the intro overlay for the item details screen. It places rounded hint boxes over the
 * attachments view and one shared box around a chosen group of ItemView components. Each onDraw
 * walks the content view tree, draws a tile hint directly, and grows one bounding rectangle over
 * the group members. It then draws the group label over the union, but only if at least one member
 * was found. setGroup must be called before drawing whenever the tree contains ItemViews, because
 * the group ids are searched on every pass.
 */
package ch.abacus.android.abaclik2.activity.item;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.AbstractOverlayRenderer;
import ch.abacus.android.lib.util.android.ViewUtils;
import ch.abacus.android.lib.widget.ItemView;

import java.util.Arrays;

public class ItemDetailsOverlayRenderer extends AbstractOverlayRenderer {

    private int groupText;
    private int[] groupComponentIds;

    /**
     * These are fields rather than locals because the traversal lambda cannot assign to captured
     * locals. They hold the running group bounds in window coordinates.
     */
    private int groupSize = 0;
    private int x = 0, y = 0, x2 = 0, y2 = 0, w = 0, h = 0;

    public ItemDetailsOverlayRenderer(AppCompatActivity activity, ViewGroup contentView) {
        super(activity, contentView);
    }

    /**
     * The copy is sorted because onDraw looks ids up with Arrays.binarySearch, which needs
     * ascending order.
     */
    public void setGroup(int labelStringId, int[] componentIds) {
        this.groupText = labelStringId;
        this.groupComponentIds = Arrays.copyOf(componentIds, componentIds.length);
        Arrays.sort(this.groupComponentIds);
    }

    /**
     * Reports the attachments view and every ItemView as targets. A matched view's own return
     * value decides whether the walk goes deeper, and every other view is descended into.
     */
    @Override
    public void visitOverlayTargets(final ViewUtils.ViewVisitor viewVisitor) {
        ViewUtils.traverse(contentView, (ViewUtils.ViewVisitor) view -> {
            // tile overlays
            if (view.getId() == R.id.attachments) {
                return viewVisitor.visit(view);
            }
            // group overlay
            else if (view instanceof ItemView) {
                return viewVisitor.visit(view);
            }
            else {
                return ViewUtils.ViewVisitor.Action.DESCEND;
            }
        });
    }

    @Override
    public void onDraw(final View overlayView, final Canvas canvas) {
        super.onDraw(overlayView, canvas);
        // preprocess layout
        groupSize = 0;
        // The minimums start at Integer.MAX_VALUE so that the first group member sets them, and
        // the maximums start at 0.
        x = Integer.MAX_VALUE;
        y = Integer.MAX_VALUE;
        x2 = 0;
        y2 = 0;
        w = 0;
        h = 0;
        ViewUtils.traverse(contentView, (ViewUtils.ViewVisitor) view -> {
            // tile overlay
            if (view.getId() == R.id.attachments) {
                onDrawTileOverlay(overlayView, canvas, view);
            }
            // group overlay
            else if (view instanceof ItemView &&
                    Arrays.binarySearch(groupComponentIds, view.getId()) >= 0) {
                view.getLocationInWindow(location);
                x = Math.min(x, location[0]);
                y = Math.min(y, location[1]);
                x2 = Math.max(x2, location[0] + view.getWidth());
                y2 = Math.max(y2, location[1] + view.getHeight());
                groupSize++;
            }
            return ViewUtils.ViewVisitor.Action.DESCEND;
        });
        // For example, two members at window positions (10,100) and (10,160), each 200×50, give
        // x=10, y=100, x2=210, y2=210, so the box is w=200, h=110.
        if (groupSize > 0) {
            w = x2 - x;
            h = y2 - y;
            drawTextOverlay(overlayView, canvas, groupText, x, y, w, h);
        }
    }

    /**
     * Only the attachments id maps to a text. Any other id leaves text at 0 and draws nothing.
     */
    private void onDrawTileOverlay(View overlayView, Canvas canvas, final View componentView) {
        int text = 0;
        switch (componentView.getId()) {
            case R.id.attachments:
                text = R.string.intro_overlay_expense_create_pictures;
                break;
        }
        if (text != 0) {
            componentView.getLocationInWindow(location);
            drawTextOverlay(
                    overlayView,
                    canvas,
                    text,
                    location[0],
                    location[1],
                    componentView.getWidth(),
                    componentView.getHeight());
        }
    }

    /**
     * The view bounds come in window coordinates, so the overlay's own window position is
     * subtracted to draw in canvas space. The border is inset by margin, and the text box by inset
     * plus margin on each side. With margin 8 and inset 4, a 200-wide view gives w0 = 176.
     */
    private void drawTextOverlay(View overlayView, Canvas canvas, int text, int l, int t, int w, int h) {
        // absolute positioning
        overlayView.getLocationInWindow(location);
        int l0 = location[0];
        int t0 = location[1];
        // box
        int w0 = w - (inset + margin) * 2;
        int h0 = h - (inset + margin) * 2;
        // textPaint on box
        if (w0 > 0 && h0 > 0 && text != 0) {
            canvas.save();
            canvas.translate(l - l0 + margin, t - t0 + margin);
            rectf.set(0, 0, w - margin * 2, h - margin * 2);
            canvas.drawRoundRect(rectf, boxRadius, boxRadius, borderPaint);
            canvas.translate(inset, inset);
            StaticLayout l1 = new StaticLayout(overlayView.getResources().getText(text), textPaint, w0, Layout.Alignment.ALIGN_CENTER, 1.0f, 0, false);
            // Centres the laid-out text inside the w0×h0 box.
            canvas.translate(w0 / 2 - l1.getWidth() / 2, h0 / 2 - l1.getHeight() / 2);
            l1.draw(canvas);
            canvas.restore();
        }
    }
}
