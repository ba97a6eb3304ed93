/*
 * Binds EssActivity's tab bar, view pager and progress bar after the base binding has bound
 * AbaCliKActivity's views, and clears them again on unbind.
 */
package ch.abacus.android.abainbox.activities.ess;

import android.view.View;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding;
import ch.abacus.android.abaclik2.widget.TabBar;

public class EssActivity_ViewBinding extends AbaCliKActivity_ViewBinding {
    private EssActivity target;

    public EssActivity_ViewBinding(EssActivity essActivity) {
        // When no root view is given, the activity window's decor view is searched.
        this(essActivity, essActivity.getWindow().getDecorView());
    }

    public EssActivity_ViewBinding(EssActivity essActivity, View view) {
        super(essActivity, view);
        this.target = essActivity;
        // Each lookup is required: a missing view, or one of another type, raises an exception
        // that names the field.
        essActivity.m_tabBar = Utils.findRequiredViewAsType(view, R.id.tabBar, "field 'm_tabBar'", TabBar.class);
        essActivity.m_ViewPager = Utils.findRequiredViewAsType(view, R.id.tabPager, "field 'm_ViewPager'", ViewPager.class);
        essActivity.m_ProgressBar = Utils.findRequiredViewAsType(view, R.id.progressBar, "field 'm_ProgressBar'", ProgressBar.class);
    }

    @Override // ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding, butterknife.Unbinder
    public void unbind() {
        EssActivity essActivity = this.target;
        // A second unbind throws. Otherwise the target is cleared first, then these fields, then
        // the base class's views.
        if (essActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        essActivity.m_tabBar = null;
        essActivity.m_ViewPager = null;
        essActivity.m_ProgressBar = null;
        super.unbind();
    }
}
