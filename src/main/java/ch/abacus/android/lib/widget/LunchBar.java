package ch.abacus.android.lib.widget;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.ContentViewCallback;

public final class LunchBar extends BaseTransientBottomBar<LunchBar> {

    /**
     * Starts true so the first show() goes through. Repeated show() or dismiss() calls do nothing
     * until the opposite call has run, or the bar has closed by itself (timeout or swipe).
     */
    private boolean dismissed = true;

    public LunchBar(ViewGroup parent, View view, ContentViewCallback callback) {
        super(parent, view, callback);
        View barView = getView();
        barView.setOnClickListener(v -> dismiss());
        barView.setPadding(0, 0, 0, 0);
        barView.setBackground(null);
        addCallback(new BaseCallback<LunchBar>() {
            @Override
            public void onDismissed(LunchBar transientBottomBar, int event) {
                dismissed = true;
            }
        });
    }

    @Override
    public void dismiss() {
        if (!dismissed) {
            dismissed = true;
            super.dismiss();
        }
    }

    @Override
    public void show() {
        if (dismissed) {
            dismissed = false;
            super.show();
        }
    }
}
