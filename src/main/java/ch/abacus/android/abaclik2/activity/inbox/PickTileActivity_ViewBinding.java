/*
 * Attaches the pick-tile screen's pager and page indicator from a view tree to the activity's
 * fields. The one-argument constructor uses the window's decor view. `unbind` nulls both fields,
 * fails on a second call, and then lets the parent binding release its own views.
 */
package ch.abacus.android.abaclik2.activity.inbox;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding;
import ch.abacus.android.abaclik2.widget.PageIndicator;

public class PickTileActivity_ViewBinding extends AbaCliKActivity_ViewBinding {
    private PickTileActivity target;

    public PickTileActivity_ViewBinding(PickTileActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public PickTileActivity_ViewBinding(PickTileActivity target, View source) {
        super(target, source);

        this.target = target;

        // `findRequiredViewAsType` fails if the id is missing or has the wrong type, so the layout
        // must contain both views.
        target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
        target.pageIndicator = Utils.findRequiredViewAsType(source, R.id.pageIndicator, "field 'pageIndicator'", PageIndicator.class);
    }

    @Override
    public void unbind() {
        PickTileActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pager = null;
        target.pageIndicator = null;

        super.unbind();
    }
}
