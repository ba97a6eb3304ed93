/*
 * Shows a recycler list of API entries, each with a status-coloured icon, optionally split into
 * groups headed by the entry name. The constructor registers APIInfoViewHolder for items. Because
 * group is true, it also registers a group key function and ItemGroupViewHolder for headers, and
 * the base adapter is typed with String group keys. Each row's bind() fills its texts from the
 * APIEntry and hides the empty ones.
 */
package ch.abacus.android.abaclik2.activity.account;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.viewmodel.GroupedList;
import ch.abacus.android.lib.viewmodel.butterknife.ButterKnifeViewHolder;
import ch.abacus.android.lib.viewmodel.butterknife.SimpleButterKnifeViewHolder;
import ch.abacus.android.lib.viewmodel.recyclerview.SimpleRecyclerViewAdapter;
import ch.abacus.android.lib.widget.IconView;
import ch.abacus.api.gen.discovery.v1.client.retrofit2.model.APIEntry;

public class APIListAdapter extends SimpleRecyclerViewAdapter<APIListAdapter.APIInfo, String> {

    /**
     * Fixed to true here. It turns on grouping in the constructor and blanks the name in each row,
     * since the header receives the name as its key.
     */
    private boolean group = true;

    /**
     * Pairs an entry with its status. bind() reads both fields, so neither may be null when a row
     * is shown.
     */
    public static class APIInfo {
        public enum Status {NOT_IN_USE_FAILED, NOT_IN_USE_BLACKLISTED, NOT_IN_USE, IN_USE }
        public APIEntry apiEntry;
        public Status status;
    }

    @InjectContent(value = R.layout.api_info_row)
    public class APIInfoViewHolder extends SimpleButterKnifeViewHolder<APIInfo> {
        @BindView(R.id.name_text) TextView nameText;
        @BindView(R.id.version_text) TextView versionText;
        @BindView(R.id.url_text) TextView urText;
        @BindView(R.id.title_text) TextView titleText;
        @BindView(R.id.description_text) TextView descriptionText;
        @BindView(R.id.status_icon) IconView statusIcon;

        public APIInfoViewHolder(final @NonNull View itemView) {
            super(itemView, 0);
        }

        @Override
        public void bind(final APIInfo content, final int position) {

            // Setting null while grouping leaves the text empty, so the visibility check below
            // hides the name view.
            nameText.setText(!group ? content.apiEntry.getName() : null);
            versionText.setText(content.apiEntry.getVersion());
            urText.setText(content.apiEntry.getUrl());
            titleText.setText(content.apiEntry.getTitle());
            descriptionText.setText(content.apiEntry.getDescription());
            switch (content.status) {
                case NOT_IN_USE_BLACKLISTED:
                    statusIcon.setIconColorRes(R.color.indicator_warning, PorterDuff.Mode.SRC_ATOP);
                    break;
                case NOT_IN_USE:
                    statusIcon.setIconColorRes(R.color.indicator_disabled, PorterDuff.Mode.SRC_ATOP);
                    break;
                case IN_USE:
                    statusIcon.setIconColorRes(R.color.indicator_success, PorterDuff.Mode.SRC_ATOP);
                    break;
                // Any other status, here NOT_IN_USE_FAILED, gets the error colour.
                default:
                    statusIcon.setIconColorRes(R.color.indicator_error, PorterDuff.Mode.SRC_ATOP);
                    break;
            }

            // Visibility is set on every bind because holders are reused, so a view hidden for one
            // entry must be shown again for the next.
            nameText.setVisibility(nameText.length() > 0 ? View.VISIBLE : View.GONE);
            versionText.setVisibility(View.VISIBLE);
            urText.setVisibility(View.VISIBLE);
            titleText.setVisibility(titleText.length() > 0 ? View.VISIBLE : View.GONE);
            descriptionText.setVisibility(descriptionText.length() > 0 ? View.VISIBLE : View.GONE);
            statusIcon.setVisibility(statusIcon.getIconDrawable() != null ? View.VISIBLE : View.GONE);
        }
    }

    @InjectContent(value = R.layout.api_group_header)
    public class ItemGroupViewHolder extends ButterKnifeViewHolder<String, Void> {
        @BindView(R.id.label_text) TextView labelText;

        public ItemGroupViewHolder(final @NonNull View itemView) {
            super(itemView);
        }

        @Override
        public void bind(final String content, final int position) {
            labelText.setText(content);

        }
    }

    /**
     * The group key uses only the entry's name and ignores the last position and last key passed
     * in.
     */
    public <ActionListener> APIListAdapter(final @NonNull Context context) {
        super(context, null, null, APIInfoViewHolder.class);
        if (group) {
            setGroupViewHolder(new GroupedList.GroupKeyAdapter<String, APIInfo>() {
                @Override
                public String getGroupKey(final APIInfo content, final int lastContentPosition, final String lastGroupKey) {
                    return content.apiEntry.getName();
                }
            }, ItemGroupViewHolder.class);
        }
    }
}
