/*
 * A RecyclerView adapter that shows LogMessage items. Each row takes its background colour and
 * icon from the message's log level. The adapter holds view ids, with Android's standard ids used
 * when an id is 0. Each MessageViewHolder looks up its views by those ids when it is created. bind
 * then fills them, hiding the tag or text view when that value is null and picking black or white
 * text to contrast with the level colour.
 */
package ch.abacus.android.abaclik2.log;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ch.abacus.android.abaclik2.viewmodel.Resources;
import ch.abacus.android.lib.util.android.ColorUtils;
import ch.abacus.android.lib.viewmodel.recyclerview.BasicRecyclerViewAdapter;
import ch.abacus.android.lib.viewmodel.recyclerview.SimpleRecyclerViewAdapter;
import ch.abacus.android.lib.widget.IconView;
import ch.abacus.android.message.LogMessage;

public class MessageAdapter extends SimpleRecyclerViewAdapter<LogMessage, Object> {

    /**
     * These hold layout view ids, not views; the view holder looks up the actual views.
     */
    private final int iconView;
    private final int tagTextView;
    private final int messageTextView;

    /**
     * Passing 0 for an id selects android.R.id.icon, text1 or text2, so a layout built on those
     * standard ids needs no explicit ids.
     */
    public MessageAdapter(Context context, int itemLayoutId, int iconViewId, int tagTextViewId, int messageTextViewId) {
        super(context, null, null, itemLayoutId, MessageViewHolder.class);
        this.iconView = iconViewId == 0 ? android.R.id.icon : iconViewId;
        this.tagTextView = tagTextViewId == 0 ? android.R.id.text1 : tagTextViewId;
        this.messageTextView = messageTextViewId == 0 ? android.R.id.text2 : messageTextViewId;
    }

    /**
     * The listener is registered for MessageViewHolder rows, which is the view holder's
     * ActionListener type.
     */
    public void setItemActionListener(ActionListener listener) {
        setViewHolderListener(MessageViewHolder.class, listener);
    }

    public interface ActionListener {
        void onClick(int itemPosition);
    }

    /**
     * An inner class, so that it can read the enclosing adapter's view ids and context.
     */
    public class MessageViewHolder extends BasicRecyclerViewAdapter.ViewHolder<LogMessage, ActionListener> {

        private final IconView iconView;
        private final TextView tagText;
        private final TextView messageText;

        /**
         * findViewById returns null when the row layout lacks a view, so bind checks each view
         * before use.
         */
        public MessageViewHolder(View itemView) {
            super(itemView);
            this.iconView = (IconView) itemView.findViewById(MessageAdapter.this.iconView);
            this.tagText = (TextView) itemView.findViewById(MessageAdapter.this.tagTextView);
            this.messageText = (TextView) itemView.findViewById(MessageAdapter.this.messageTextView);
        }

        @Override
        public void bind(LogMessage logMessage, int position) {
            // Entry 1 of the level's resource array is a colour resource and entry 2 an icon
            // resource.
            int[] resources = Resources.getLogLevelResources(logMessage.getLevel());
            final int levelColor = ContextCompat.getColor(MessageAdapter.this.getContext(), resources[1]);
            // Dark text on bright level colours and white text on dark ones keeps the text
            // readable on the coloured background.
            final int color =  ColorUtils.isBrightColorRGB(levelColor) ? Color.BLACK : Color.WHITE;
            final int iconResource = resources[2];

            itemView.setBackgroundColor(levelColor);
            if (this.iconView != null) {
                this.iconView.setIconResource(iconResource);
            }

            if (tagText != null) {
                // A null tag collapses the view with GONE, so it takes no space in the row.
                if (logMessage.getTag() != null) {
                    tagText.setVisibility(View.VISIBLE);
                    tagText.setText(logMessage.getTag());
                    tagText.setTextColor(color);
                } else {
                    tagText.setVisibility(View.GONE);
                }
            }

            if (messageText != null) {
                if (logMessage.getText() != null) {
                    messageText.setVisibility(View.VISIBLE);
                    messageText.setText(logMessage.getText());
                    messageText.setTextColor(color);
                } else {
                    messageText.setVisibility(View.GONE);
                }
            }
        }
    }
}
