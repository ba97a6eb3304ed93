/*
 * Butter Knife unbinder that fills AbaCliKActivity's four view fields from a source view and nulls
 * them again on unbind. Each lookup is optional, so a layout without one of the ids leaves that
 * field null; this is why the activity null-checks the drawer views and toolbar.
 */
package ch.abacus.android.abaclik2.activity.base;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;

public class AbaCliKActivity_ViewBinding implements Unbinder {
    private AbaCliKActivity target;

    @UiThread
    public AbaCliKActivity_ViewBinding(AbaCliKActivity target) {
        // The window's decor view is used as the source when no view is given.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AbaCliKActivity_ViewBinding(AbaCliKActivity target, View source) {
        this.target = target;

        target.appBarLayout = Utils.findOptionalViewAsType(source, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
        target.toolbar = Utils.findOptionalViewAsType(source, R.id.activity_toolbar, "field 'toolbar'", Toolbar.class);
        target.drawerLayout = Utils.findOptionalViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
        target.drawerView = Utils.findOptionalViewAsType(source, R.id.drawer_view, "field 'drawerView'", NavigationView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AbaCliKActivity target = this.target;
        // A second unbind throws, because the target reference is cleared on the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.appBarLayout = null;
        target.toolbar = null;
        target.drawerLayout = null;
        target.drawerView = null;
    }
}
