/*
 * Shows a fixed list of texts, one padded full-width TextView per row, in the collection's
 * iteration order. The adapter keeps its own copy, so the rows change only if a new adapter is
 * set.
 */
package ch.abacus.android.abaclik2.widget;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Shows a list of message texts, one text row each, in the order of the collection.
 */
public class TimePeriodsAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<TimePeriodsAdapter.MessageViewHolder> {

    private final List<String> messages;

    public TimePeriodsAdapter(Collection<String> messages) {
        // Copying means later changes to the caller's collection do not reach the list, which the
        // adapter never notifies about.
        this.messages = new ArrayList<>(messages);
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final TextView textView = new TextView(parent.getContext());
        // Each row is as wide as the list, and as tall as its text.
        textView.setLayoutParams(new androidx.recyclerview.widget.RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 4 dp converted to pixels; at density 2.0 this is Math.round(8.0) = 8 px, and at 1.5 it
        // is 6 px.
        final int padding = Math.round(4 * parent.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return new MessageViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        holder.textView.setText(messages.get(position));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Holds the row's TextView so that binding only sets its text.
     */
    static class MessageViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
        final TextView textView;

        MessageViewHolder(TextView textView) {
            super(textView);
            this.textView = textView;
        }
    }
}
