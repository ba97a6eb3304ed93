package ch.abacus.android.abaclik2.activity.log;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ch.abacus.android.abaclik2.viewmodel.Resources;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.lib.viewmodel.recyclerview.BasicRecyclerViewAdapter;
import ch.abacus.android.lib.viewmodel.recyclerview.SimpleRecyclerViewAdapter;
import ch.abacus.android.lib.widget.IconView;
import ch.abacus.android.message.LogMessage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Binds LogMessage rows. The tag and the message line are coloured, and an icon is shown,
 * according to the message level.
 */
public class LogMessageAdapter extends SimpleRecyclerViewAdapter<LogMessage, Object> {
    private final int iconView;
    private final int tagTextView;
    private final int messageTextView;
    private final DateFormat dateFormat;

    public LogMessageAdapter(Context context, int viewRowResourceId, int iconView, int tagTextView, int messageTextView) {
        super(context, null, null, viewRowResourceId, LogMessageAdapter.MessageViewHolder.class);
        // An id of 0 means none was given. The platform ids icon, text1 and text2 are used
        // instead.
        this.iconView = iconView == 0 ? android.R.id.icon : iconView;
        this.tagTextView = tagTextView == 0 ? android.R.id.text1 : tagTextView;
        this.messageTextView = messageTextView == 0 ? android.R.id.text2 : messageTextView;
        dateFormat = new SimpleDateFormat("MM/dd HH:mm.ss.SSS");
    }

    /**
     * Defines the listener for actions on message rows
     *
     * @param listener Interface of type {@link ActionListener}
     */
    public void setItemActionListener(ActionListener listener) {
        setViewHolderListener(MessageViewHolder.class, listener);
    }

    /**
     * Listener for events from the recycler view in the activity
     */
    public interface ActionListener {
        /**
         * Called when a row of the message list has been clicked
         *
         * @param position Position of the clicked row
         */
        void onClick(int position);
    }

    /**
     * ViewHolder class for the list of messages in the list of the recycler view
     */
    public class MessageViewHolder extends BasicRecyclerViewAdapter.ViewHolder<LogMessage, ActionListener> {
        private final IconView iconView;
        private final TextView tagText;
        private final TextView messageText;
        private final StringBuilder buffer = new StringBuilder();

        /**
         * Looks up the row views
         *
         * @param itemView Row view
         */
        public MessageViewHolder(View itemView) {
            super(itemView);
            iconView = (IconView) itemView.findViewById(LogMessageAdapter.this.iconView);
            tagText = (TextView) itemView.findViewById(LogMessageAdapter.this.tagTextView);
            messageText = (TextView) itemView.findViewById(LogMessageAdapter.this.messageTextView);
        }

        /**
         * Binds the log message data to the row views
         *
         * @param logMessage Log message to be bound to a view
         * @param position   Position in the data list
         */
        @Override
        public void bind(LogMessage logMessage, int position) {
            // Index 1 is the text colour resource and index 2 is the icon resource for this level.
            int[] resources = Resources.getLogLevelResources(logMessage.getLevel());
            final int textColor = ContextCompat.getColor(itemView.getContext(), resources[1]);
            final int iconResource = resources[2];
            // The row layout may lack any of the three views, so each one is bound only if it was
            // found.
            if (iconView != null) {
                iconView.setIconResource(iconResource);
            }

            if (tagText != null) {
                tagText.setText(logMessage.getTag());
                tagText.setTextColor(textColor);
            }

            if (messageText != null) {
                // One buffer is reused per holder to avoid allocating on every bind. It is emptied
                // before each use.
                buffer.setLength(0);
                Long timestamp = logMessage.getTimestamp();
                // Parts are joined with " : ". Lines that did not match the logcat pattern have no
                // timestamp or tag, so those parts are passed as null.
                StringUtils.nullSafeConcat(buffer, " : ", Arrays.asList(
                        timestamp != null ? dateFormat.format(new Date(timestamp)) : null,
                        logMessage.getTag(),
                        logMessage.getText()
                ));

                messageText.setText(buffer);
                messageText.setTextColor(textColor);
            }
        }

        @Override
        public void recycle() {
            super.recycle();
            if (messageText != null) {
                messageText.setText(null);
            }
            buffer.setLength(0);
        }
    }
}
