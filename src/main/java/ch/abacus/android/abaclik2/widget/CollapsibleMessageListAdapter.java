/*
 * Controls a collapsible panel with a status icon, a title and a list of message strings. The
 * constructor binds the child views, makes the header toggle the expanded state and draws the
 * initial empty state. setMessages replaces the data; after it, updateContent refreshes the icon
 * colour, title and list adapter, and updateExpandableLayout derives visibility from the expanded
 * state, heading and messages. The listener hears only changes made through setExpanded, including
 * header taps.
 */
package ch.abacus.android.abaclik2.widget;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconView;

import java.util.Collection;
import java.util.Collections;

public class CollapsibleMessageListAdapter {

    public interface OnListStateChangedListener {
        void onExpandedStateChanged(boolean expanded);
    }

    @BindView(R.id.collapsibleMessageListStatusIcon)
    IconView collapsibleMessageListStatusIcon;

    @BindView(R.id.collapsibleMessageListHeader)
    ViewGroup collapsibleMessageListHeader;

    @BindView(R.id.collapsibleMessageListTitle)
    TextView collapsibleMessageListTitle;

    @BindView(R.id.collapsibleMessageListCollapseExpandIcon)
    IconView collapsibleMessageListCollapseExpandIcon;

    @BindView(R.id.collapsibleMessageListContentLayout)
    RecyclerView collapsibleMessageListContentLayout;

    /**
     * Colour resource for the status icon; 0 means the colour is chosen by whether any messages
     * exist.
     */
    private int statusColorRes;
    private boolean expanded = false;
    private Collection<String> messages = Collections.emptySet();
    private String heading = null;
    private OnListStateChangedListener onListStateChangedListener;
    protected final View layout;


    public CollapsibleMessageListAdapter(View layout) {
        this.layout = layout;
        // Binding must happen first, because the listener and update calls below use the bound
        // views.
        ButterKnife.bind(this, layout);

        collapsibleMessageListHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setExpanded(!isExpanded());
            }
        });

        // With no messages and no heading yet, this leaves the whole layout hidden and the header
        // not clickable.
        updateContent();
        updateExpandableLayout();
    }

    public OnListStateChangedListener getOnListStateChangedListener() {
        return onListStateChangedListener;
    }

    public void setOnListStateChangedListener(OnListStateChangedListener onListStateChangedListener) {
        this.onListStateChangedListener = onListStateChangedListener;
    }

    public void setOnListClickedListener(View.OnClickListener onListContentClickListener) {
        collapsibleMessageListContentLayout.setOnClickListener(onListContentClickListener);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        // Acts only on a real change, so setting the current value neither redraws nor notifies
        // the listener.
        if (this.expanded != expanded) {
            this.expanded = expanded;
            updateExpandableLayout();

            // Read once into a local so the null check and the call see the same listener.
            final OnListStateChangedListener listener = onListStateChangedListener;
            if (listener != null) {
                listener.onExpandedStateChanged(expanded);
            }
        }
    }

    public Collection<String> getMessages() {
        return messages;
    }

    public void setMessages(@ColorRes int statusColorRes,
                            @Nullable String heading,
                            @Nullable Collection<String> messages,
                            @Nullable Boolean forceExpand,
                            boolean collapseEmpty) {

        if (messages == null) {
            messages = Collections.emptyList();
        }

        this.messages = messages;
        this.heading = heading;
        this.statusColorRes = statusColorRes;
        // With collapseEmpty, expansion follows whether there are messages and forceExpand is
        // ignored; otherwise only a forceExpand of TRUE expands, with null counting as false. This
        // assignment bypasses setExpanded, so no listener is notified.
        this.expanded = collapseEmpty
                ? !messages.isEmpty()
                : (forceExpand != null && forceExpand);

        updateContent();
        updateExpandableLayout();
    }

    private void updateExpandableLayout() {
        // Keeps the rule that an empty list is never shown expanded, whatever expanded was set to
        // before.
        expanded &= !messages.isEmpty();
        // The panel disappears only when there is neither a heading nor a message; a heading alone
        // shows the panel without the toggle icon.
        layout.setVisibility(heading == null && messages.isEmpty() ? GONE : VISIBLE);

        if (!messages.isEmpty()) {
            if (expanded) {
                collapsibleMessageListContentLayout.setVisibility(VISIBLE);
                collapsibleMessageListCollapseExpandIcon.setIconResource(R.drawable.ic_hint_row_collapse);

            } else {
                collapsibleMessageListContentLayout.setVisibility(GONE);
                collapsibleMessageListCollapseExpandIcon.setIconResource(R.drawable.ic_hint_row_expand);
            }

            collapsibleMessageListCollapseExpandIcon.setVisibility(VISIBLE);
            collapsibleMessageListHeader.setClickable(true);

        } else {
            collapsibleMessageListContentLayout.setVisibility(GONE);
            collapsibleMessageListCollapseExpandIcon.setVisibility(GONE);
            collapsibleMessageListHeader.setClickable(false);
        }
    }

    private void updateContent() {
        // An explicit colour wins; with 0, any message gives indicator_error and an empty list
        // gives indicator_success.
        final int colorResolved = (statusColorRes != 0) ? statusColorRes
                : (!messages.isEmpty() ? R.color.indicator_error : R.color.indicator_success);

        collapsibleMessageListStatusIcon.setIconColorRes(colorResolved, PorterDuff.Mode.SRC_ATOP);
        collapsibleMessageListTitle.setText(
                heading != null ? heading : String.format(layout.getResources().getQuantityString(R.plurals.n_messages, messages.size()), messages.size()));

        // A new adapter and layout manager are set on every refresh, replacing the previous ones.
        final TimePeriodsAdapter adapter = new TimePeriodsAdapter(messages);
        collapsibleMessageListContentLayout.setAdapter(adapter);

        collapsibleMessageListContentLayout.setLayoutManager(new LinearLayoutManager(
                collapsibleMessageListContentLayout.getContext()));
    }

}
