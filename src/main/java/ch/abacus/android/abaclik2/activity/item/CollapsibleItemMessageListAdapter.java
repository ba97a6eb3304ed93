/*
 * Works out the status colour, status text and error messages shown in a collapsible message list
 * for one item, and pushes them into the inherited list view. setMessagesOfItem is the entry
 * point: it reads the item's last errors from the ItemManager, asks getMessageData for a colour
 * and text resource pair, turns the text resource into a string, and passes everything to
 * setMessages. Both methods use the same rule: an error list whose entries are all "" or " "
 * counts as having no messages.
 */
package ch.abacus.android.abaclik2.activity.item;

import android.content.Context;
import android.view.View;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.widget.CollapsibleMessageListAdapter;

import java.util.ArrayList;
import java.util.List;

public class CollapsibleItemMessageListAdapter extends CollapsibleMessageListAdapter {

    private final Context context;
    private final ItemManager itemManager;

    public CollapsibleItemMessageListAdapter(View containerView, Context context, ItemManager itemManager) {
        super(containerView);
        this.context = context;
        this.itemManager = itemManager;
    }

    /**
     * Loads the errors a second time inside getMessageData, so both calls must see the same list
     * for the shown count to match the chosen status.
     */
    public void setMessagesOfItem(Item item, Boolean defaultExpanded, boolean immediate) {
        List<String> messageData = itemManager.getLastErrors(context, item);
        // Stays true only if every entry is exactly "" or " ". For example, ["", " "] stays true,
        // while ["", "Timeout"] becomes false and keeps both entries, blank one included.
        boolean empty = true;
        for (int i = 0; i < messageData.size(); i++) {
            if (!messageData.get(i).equals("") && !messageData.get(i).equals(" ")) {
                empty = false;
            }
        }
        //If any of the elements are not empty, then display the messages to the user, if not, there have been no real exceptions.
        List<String> messages;

        // An empty list already means no messages, so only a non-empty, all-blank list needs to be
        // swapped for a fresh empty list.
        if (!messageData.isEmpty() && empty) {
            messages = new ArrayList<>();
        } else {
            messages = messageData;
        }
        int[] colorAndText = getMessageData(item);

        // A text id of 0 gives no text. The n_errors plural is formatted with the message count,
        // so three messages pick the plural form for 3 and fill in "3". Any other id is used as a
        // plain string.
        String text = colorAndText[1] == 0 ? null : (colorAndText[1] == R.plurals.n_errors ? String.format(layout
                .getResources().getQuantityString(R.plurals.n_errors, messages.size()), messages.size()) :
                layout.getResources().getString(colorAndText[1]));
        setMessages(colorAndText[0], text, messages, defaultExpanded, immediate);
    }

    /**
     * Returns {colour resource id, text resource id}, where 0 in either slot means none. The
     * status enum decides first, and the error list only matters for statuses without their own
     * case.
     */
    public int[] getMessageData(Item item) {
        List<String> messageData = itemManager.getLastErrors(context, item);
        int color;
        int text;
        boolean empty = true;
        for (int i = 0; i < messageData.size(); i++) {
            if (!messageData.get(i).equals("") && !messageData.get(i).equals(" ")) {
                empty = false;
            }
        }
        //If any of the elements are not empty, then display the messages to the user, if not, there have been no real exceptions.
        List<String> messages;

        if (!messageData.isEmpty() && empty) {
            messages = new ArrayList<>();
        } else {
            messages = messageData;
        }

        switch (item.getStatusEnum()) {
            case FLAGGED:
                text = R.string.item_status_flagged;
                color = R.color.indicator_warning;
                break;
            case REMOTE_PENDING:
            case REMOTE_UPLOADING:
            case REMOTE_PROCESSING:
                text = R.string.item_status_processing;
                color = R.color.indicator_warning;
                break;
            case REMOTE_FAILED:
                text = R.string.item_status_processing_failed;
                color = R.color.indicator_error;
                break;
            case INVALID:
                text = R.string.item_status_sync_failed;
                color = R.color.indicator_error;
                break;
            case REMOTE_PROCESSED:
                text = R.string.item_status_processed;
                color = R.color.border_toast_success;
                break;
            default:
                // Falls back in this order: any real error gives the n_errors plural in the error
                // colour, a local change gives "not synced", and otherwise the result is {0, 0}.
                if (!messages.isEmpty()) {
                    text = R.plurals.n_errors;
                    color = R.color.indicator_error;
                } else if (item.getModifiedLocally()) {
                    text = R.string.item_status_not_synced;
                    color = R.color.indicator_not_synced;
                } else {
                    text = 0;
                    color = 0;
                }
                break;
        }
        return new int[]{color, text};
    }
}
