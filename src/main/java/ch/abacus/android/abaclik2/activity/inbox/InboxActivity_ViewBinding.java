/*
 * Attaches the inbox activity's account spinner, dashboard and add-account button from a view tree
 * to the activity's fields, and sends button clicks to `addAccountClicked` through a debouncing
 * listener. The one-argument constructor uses the window's decor view as that tree. `unbind`
 * clears the fields and the click listener, then lets the parent binding clear its own. It may run
 * only once.
 */
package ch.abacus.android.abaclik2.activity.inbox;

import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding;
import ch.abacus.android.abaclik2.dashboard.Dashboard;

public class InboxActivity_ViewBinding extends AbaCliKActivity_ViewBinding {
    private InboxActivity target;

    private View addAccountView;

    public InboxActivity_ViewBinding(InboxActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public InboxActivity_ViewBinding(final InboxActivity target, View source) {
        super(target, source);

        this.target = target;

        View view;
        target.toolbarAccountSpinner = Utils.findRequiredViewAsType(source, R.id.toolbar_account_spinner, "field 'toolbarAccountSpinner'", Spinner.class);
        target.dashboard = Utils.findRequiredViewAsType(source, R.id.dashboard, "field 'dashboard'", Dashboard.class);
        // One lookup serves both the field and the click handler. The raw view is kept in
        // `addAccountView` so that `unbind` can detach the listener even after the activity's
        // field is nulled.
        view = Utils.findRequiredView(source, R.id.add_account_button, "field 'addAccount' and method 'addAccountClicked'");
        target.addAccount = Utils.castView(view, R.id.add_account_button, "field 'addAccount'", Button.class);
        addAccountView = view;
        // ButterKnife's `DebouncingOnClickListener` filters rapid repeated clicks before calling
        // `doClick`.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addAccountClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        InboxActivity target = this.target;
        // `target` is nulled just below, so a second `unbind` call fails here instead of clearing
        // fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbarAccountSpinner = null;
        target.dashboard = null;
        target.addAccount = null;

        addAccountView.setOnClickListener(null);
        addAccountView = null;

        // The parent is unbound last, after this class has released everything it bound.
        super.unbind();
    }
}
