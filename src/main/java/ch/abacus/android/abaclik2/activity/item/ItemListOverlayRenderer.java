/*
 * Draws an intro hint over the item list: a rounded box on the first tile whose view id is
 * R.id.slider, with two lines of swipe-left and swipe-right text centred inside.
 * visitOverlayTargets() walks the content view tree and passes each slider child to a visitor.
 * onDraw() reuses that walk and stops after the first tile. The geometry uses the location, rectf,
 * margin, inset, boxRadius and paint fields inherited from AbstractOverlayRenderer.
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

class ItemListOverlayRenderer extends AbstractOverlayRenderer {
    public ItemListOverlayRenderer(AppCompatActivity activity, ViewGroup contentView) {
        super(activity, contentView);
    }

    @Override
    public void visitOverlayTargets(final ViewUtils.ViewVisitor viewVisitor) {
        // Matching is done on the children of each ViewGroup, so contentView itself is never
        // tested against R.id.slider.
        ViewUtils.traverse(contentView, new ViewUtils.ViewVisitor() {
            @Override
            public Action visit(View v) {
                if (v instanceof ViewGroup) {
                    for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++) {
                        View child = ((ViewGroup)v).getChildAt(i);
                        if (child.getId() == R.id.slider) {
                            // An abort from the caller's visitor is passed up so the whole
                            // traversal stops, not just this group's loop.
                            if (viewVisitor.visit(child) == Action.ABORT_TRAVERSAL) {
                                return Action.ABORT_TRAVERSAL;
                            }
                        }
                    }
                }
                return Action.DESCEND;
            }
        });
    }

    @Override
    public void onDraw(final View overlayView, final Canvas canvas) {
        super.onDraw(overlayView, canvas);

        visitOverlayTargets(new ViewUtils.ViewVisitor() {
            @Override
            public Action visit(View v) {
                onDrawTileOverlay(overlayView, canvas, v);
                // Aborting after the first match limits the hint to a single tile even when many
                // rows are visible.
                return Action.ABORT_TRAVERSAL; // Only render one tile
            }
        });
    }

    /**
     * The tile and the overlay are both measured in window coordinates, and the overlay's origin
     * is subtracted to map the tile into the overlay's canvas. For example, with a tile at
     * (100,300) of size 400x200, the overlay at (0,80), margin 8 and inset 16, the canvas moves to
     * (108,228), the box is 384x184 and the text area is 352x152.
     */
    private void onDrawTileOverlay(View overlayView, Canvas canvas, View targetView) {
        targetView.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        int right = left + targetView.getWidth();
        int bottom = top + targetView.getHeight();

        // The shared location array is overwritten here, which is why the tile's values are copied
        // into locals first.
        overlayView.getLocationInWindow(location);
        int overlayLeft = location[0];
        int overlayTop = location[1];

        int innerWidth = right - left - margin * 2 - inset * 2;
        int innerHeight = bottom - top - margin * 2 - inset * 2;
        // Tiles too small to hold the inset text area get no overlay at all.
        if (innerWidth <= 0 || innerHeight <= 0) return;

        canvas.save();
        canvas.translate(left - overlayLeft + margin, top - overlayTop + margin);
        rectf.set(0, 0, right - left - margin * 2, bottom - top - margin * 2);
        canvas.drawRoundRect(rectf, boxRadius, boxRadius, borderPaint);

        // Draw text
        canvas.translate(inset, inset);
        CharSequence text = overlayView.getResources().getText(R.string.intro_overlay_table_swipe_left) +
                "\n" + overlayView.getResources().getText(R.string.intro_overlay_table_swipe_right);
        // The layout is built with innerWidth, so its width equals innerWidth. The horizontal
        // shift below is therefore zero, and ALIGN_CENTER centres each line.
        StaticLayout layout = new StaticLayout(
                text,
                textPaint,
                innerWidth,
                Layout.Alignment.ALIGN_CENTER,
                1.0f, 0,
                false);
        // Centres the text block vertically in the inner area. With innerHeight 152 and a text
        // height of 60, the text moves down by 46.
        canvas.translate(innerWidth / 2 - layout.getWidth() / 2, innerHeight / 2 - layout.getHeight() / 2);
        layout.draw(canvas);

        // Undoes all three translations so later drawing on the shared canvas is not offset.
        canvas.restore();
    }

}
