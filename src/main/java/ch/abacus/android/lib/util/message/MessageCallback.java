package ch.abacus.android.lib.util.message;

import android.app.Activity;
import android.content.Context;

/**
 * Callback of a message shown to the user: offers actions (shown as buttons) and is told when the message is shown,
 * an action is clicked and the message is dismissed.
 */
public interface MessageCallback {

    /**
     * Returns the ids of the actions offered with the message.
     */
    int[] getActions();

    /**
     * Returns the label of the action.
     */
    CharSequence getActionLabel(Context context, int id);

    /**
     * Called when the action was clicked.
     *
     * @return true if the action was handled and the message is to be dismissed
     */
    boolean onActionClicked(Activity activity, int id);

    void onShown();

    void onDismissed();

}
