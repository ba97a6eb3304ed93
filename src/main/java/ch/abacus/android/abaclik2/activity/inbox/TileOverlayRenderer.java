/*
 * Draws help overlays for dashboard tiles. Every view in the content tree whose tag is a
 * `DashboardTile` gets a rounded border and its help text centred inside it. `visitOverlayTargets`
 * walks the tree, passing tile views to the caller's visitor and descending into all other views.
 * `onDraw` uses that walk to draw each tile's overlay on the overlay view's canvas, using the
 * inherited paints, sizes and scratch `location` and `rectf`.
 */
package ch.abacus.android.abaclik2.activity.inbox;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import ch.abacus.android.abaclik2.activity.AbstractOverlayRenderer;
import ch.abacus.android.abaclik2.dashboard.DashboardTile;
import ch.abacus.android.lib.util.android.ViewUtils;

class TileOverlayRenderer extends AbstractOverlayRenderer {
    public TileOverlayRenderer(AppCompatActivity activity, ViewGroup contentView) {
        super(activity, contentView);
    }

    @Override
    public void visitOverlayTargets(final ViewUtils.ViewVisitor viewVisitor) {
        ViewUtils.traverse(contentView, new ViewUtils.ViewVisitor() {
            @Override
            public ViewUtils.ViewVisitor.Action visit(View view) {
                // Tile views go to the caller's visitor, which decides whether to descend. All
                // other views are always descended into.
                if (view.getTag() instanceof DashboardTile)
                    return viewVisitor.visit(view);
                else
                    return ViewUtils.ViewVisitor.Action.DESCEND;
            }
        });
    }

    @Override
    public void onDraw(final View overlayView, final Canvas canvas) {
        super.onDraw(overlayView, canvas);
        visitOverlayTargets(new ViewUtils.ViewVisitor() {
            @Override
            public Action visit(View view) {
                onDrawTileOverlay(overlayView, canvas, view, (DashboardTile) view.getTag());
                // Not descending stops tile views nested inside a tile from getting a second
                // overlay.
                return Action.DONT_DESCEND;
            }
        });
    }

    private void onDrawTileOverlay(View overlayView, Canvas canvas, View target, DashboardTile tile) {
        // A help description of 0 means the tile has none, and nothing is drawn for it.
        if (tile.getHelpDescription() != 0) {
            target.getLocationInWindow(location);
            final int left = location[0];
            final int top = location[1];
            final int w = target.getWidth();
            final int h = target.getHeight();

            overlayView.getLocationInWindow(location);
            // Converts window coordinates to overlay coordinates. For example, a target at
            // (120,300) and an overlay at (0,80) is drawn at (120,220).
            final int x = left - location[0];
            final int y = top - location[1];

            canvas.save();
            canvas.translate(x + margin, y + margin);
            // The border box is inset by `margin` on every side, so it is `2*margin` smaller than
            // the tile in each dimension.
            rectf.set(0, 0, w - 2 * margin, h - 2 * margin);
            canvas.drawRoundRect(rectf, boxRadius, boxRadius, borderPaint);

            canvas.translate(inset, inset);
            // The text area is a further `inset` in from the border on each side.
            final int ww = w - 2 * (inset + margin);
            final int hh = h - 2 * (inset + margin);

            if (tile.getHelpDescription() != 0) {
                StaticLayout layout = new StaticLayout(overlayView.getResources().getText(tile.getHelpDescription()), textPaint, ww, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
                // The layout's width equals `ww`, so the horizontal shift is 0 and only the
                // vertical one centres the text. For example, with `hh` = 200 and a text height of
                // 60 the shift is 70.
                canvas.translate(
                    ww / 2 - layout.getWidth() / 2,
                    hh / 2 - layout.getHeight() / 2
                );
                layout.draw(canvas);
            }
            // Undoes all three translations so the next tile starts again from the overlay's
            // origin.
            canvas.restore();
        }

    }
}
