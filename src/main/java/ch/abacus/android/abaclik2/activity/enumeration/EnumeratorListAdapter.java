/*
 * Shows enumerators in a grouped RecyclerView list, where each row has a label, secondary and
 * identifier lines, a unit and slide-out edit, link, unlink and delete buttons.
 * EnumeratorGroupKeyAdapter gives each item a group key: the first suggestionCount positions form
 * one suggestion group, and the rest are grouped by remote id, type, category or secondary label,
 * with groups sorted by key string. EnumeratorViewHolder.bind reads the adapter's account, item
 * manager, helper and activated id to resolve links and choose which buttons the slider shows.
 * Button taps reach the ActionListener passed to setActionListener. EnumeratorGroupViewHolder
 * shows the group name and an expand or collapse hint.
 */
package ch.abacus.android.abaclik2.activity.enumeration;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.manager.EnumeratorHelper;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.viewmodel.Resources;
import ch.abacus.android.data.Unit;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.util.TextUtils2;
import ch.abacus.android.lib.viewmodel.GroupedList;
import ch.abacus.android.lib.viewmodel.butterknife.ButterKnifeViewHolder;
import ch.abacus.android.lib.viewmodel.recyclerview.SimpleRecyclerViewAdapter;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.IconView;
import ch.abacus.android.lib.widget.LayerSliderLayout;

import com.google.common.base.Strings;

import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

public class EnumeratorListAdapter extends SimpleRecyclerViewAdapter<Enumerator, EnumeratorListAdapter.EnumeratorGroupKey> {
    public static final boolean COLLAPSIBLE_GROUPS = false;
    private AbaCliKAccount account;
    private final ItemManager itemManager;
    private final EnumeratorHelper enumeratorHelper;
    /**
     * Id of the row drawn as activated; null means no row is marked. bind compares it with each
     * enumerator's id.
     */
    private Long activatedEnumeratorId = null;

    public EnumeratorListAdapter(Context context, ItemManager itemManager, EnumeratorHelper enumeratorHelper) {
        // Items are ordered with Enumerator.ID_COMPARATOR and rows are built as
        // EnumeratorViewHolder; header rows use EnumeratorGroupViewHolder, registered on the next
        // line.
        super(context, Enumerator.ID_COMPARATOR, null, EnumeratorViewHolder.class);
        this.itemManager = itemManager;
        this.enumeratorHelper = enumeratorHelper;
        setGroupViewHolder(null, EnumeratorGroupViewHolder.class);
    }

    /**
     * @return the item manager set in the constructor
     */
    public ItemManager getItemManager() {
        return itemManager;
    }

    /**
     * @return the account of the linked Enumerators
     * @see EnumeratorListAdapter#setAccount
     */
    public AbaCliKAccount getAccount() {
        return account;
    }

    /**
     * Sets the account whose associated linked Enumerators should be shown.
     */
    public void setAccount(AbaCliKAccount account) {
        // Unlike setActivatedEnumeratorId, this triggers no refresh, so rows already bound keep
        // the link state computed for the previous account until they are bound again.
        this.account = account;
    }

    /**
     * Callbacks for a row's tap targets. Each receives the holder's adapter position and the
     * enumerator it last bound. onClick comes from the slider surface, and the others come from
     * the four slide-out buttons.
     */
    public static interface ActionListener {
        void onClick(int position, Enumerator enumerator);
        void onEdit(int position, Enumerator enumerator);
        void onDelete(int position, Enumerator enumerator);
        void onLink(int position, Enumerator enumerator);
        void onUnlink(int position, Enumerator enumerator);
    }

    public void setActionListener(ActionListener listener) {
        // The listener is registered for row holders only; each holder reads it through
        // getListener() and ignores taps while it is null.
        setViewHolderListener(EnumeratorViewHolder.class, listener);
    }

    public Long getActivatedEnumeratorId() {
        return activatedEnumeratorId;
    }

    public void setActivatedEnumeratorId(Long activatedEnumeratorId) {
        this.activatedEnumeratorId = activatedEnumeratorId;
        // A full refresh is needed because every row sets its activated state in bind, and the row
        // that was activated before must be cleared as well.
        notifyDataSetChanged();
    }

    /**
     * Key to use for those Enumerators which have no remote id. See {@link ch.abacus.android.abaclik2.data.Enumerator#getRemoteId()}.
     */
    public static EnumeratorGroupKey createLocalGroupKey(Context context) {
        EnumeratorGroupKey result = new EnumeratorGroupKey();
        result.setName(context.getString(R.string.enumerator_group_local));
        // The key is the local prefix, a colon and the localized name; a name N gives
        // LocalGroupKey:N. Any other key built from the same name is equal to it, including a
        // suggestion group whose label matches.
        result.setKey(EnumeratorGroupKey.LOCAL_GROUP_KEY + ":" + result.getName());
        return result;
    }

    /**
     * Identity of a group header: equality, hash and ordering use only key, while name is the
     * displayed text. Keys start with LocalGroupKey or ServerGroupKey, so every local-prefixed
     * group sorts before every server-prefixed one, since 'L' precedes 'S', and groups with the
     * same prefix sort by name.
     */
    public static class EnumeratorGroupKey implements Comparable<EnumeratorGroupKey>, Parcelable {
        private static final String LOCAL_GROUP_KEY = "LocalGroupKey";
        private static final String SERVER_GROUP_KEY = "ServerGroupKey";
        private String name;
        public String key;

        public EnumeratorGroupKey() {}

        public EnumeratorGroupKey(String key, String name) {
            this.name = name;
            this.key = key;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            EnumeratorGroupKey that = (EnumeratorGroupKey) o;

            return key != null ? key.equals(that.key) : that.key == null;
        }

        @Override
        public int hashCode() {
            return key != null ? key.hashCode() : 0;
        }

        /**
         * Unlike equals and hashCode, this throws NullPointerException when either key is null, so
         * every key that gets sorted must be set.
         */
        @Override
        public int compareTo(EnumeratorGroupKey other) {
            // The groups are sorted by their unique key, where the LOCAL_GROUP_KEY is lexicographically before the
            // SERVER_GROUP_KEY
            return key.compareTo(other.key);
        }

        @Override
        public String toString() {
            return key;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Name is written before key; createFromParcel reads them in the same order, then
            // passes them to a constructor that takes key first.
            dest.writeString(name);
            dest.writeString(key);
        }

        public static final Parcelable.Creator<EnumeratorGroupKey> CREATOR = new Parcelable.Creator<EnumeratorGroupKey>() {
            @Override
            public EnumeratorGroupKey createFromParcel(Parcel in) {
                String name = in.readString();
                String key = in.readString();
                return new EnumeratorGroupKey(key, name);
            }

            @Override
            public EnumeratorGroupKey[] newArray(int size) {
                return new EnumeratorGroupKey[size];
            }
        };
    }

    public static class EnumeratorGroupKeyAdapter implements GroupedList.GroupKeyAdapter<EnumeratorGroupKey, Enumerator> {
        /**
         * The two types whose server group is chosen per item in getGroupKey's switch; any other
         * type with a remote id goes to the fixed remote group.
         */
        public static final Set<Enumerator.Type> DYNAMICALLY_GROUPED_ENUMERATIONS = EnumSet.of(Enumerator.Type.TARIFF, Enumerator.Type.EXPENSE_TYPE);
        private final Context context;
        /**
         * Number of leading positions that form the suggestion group; 0 means no item is put in
         * it.
         */
        private int suggestionCount;
        private ItemManager.SuggestionType suggestionType;

        public EnumeratorGroupKeyAdapter(Context context, ItemManager.SuggestionType suggestionType, int suggestionCount) {
            this.context = context;
            this.suggestionType = suggestionType;
            this.suggestionCount = suggestionCount;
        }

        @Override
        public EnumeratorGroupKey getGroupKey(Enumerator item, int position, EnumeratorGroupKey previousIndex) {
            EnumeratorGroupKey result;
            // Every item needs a type, even a suggestion or a local one; otherwise
            // IllegalArgumentException is thrown before any grouping.
            if (item.getTypeEnum() == null) {
                throw new IllegalArgumentException();
            }

            // Positions below suggestionCount share one group named by the suggestion type's
            // label, whatever their type or remote id. With suggestionCount 3, positions 0 to 2
            // are suggestions and position 3 is grouped normally. The local prefix sorts this
            // group among the other local groups.
            if (position < suggestionCount) {
                result = new EnumeratorGroupKey();
                int labelResId = Resources.getSuggestionTypeLabel(suggestionType);
                result.setName(context.getString(labelResId));
                result.setKey(EnumeratorGroupKey.LOCAL_GROUP_KEY + ":" + result.getName());
                return result;
            }

            // Items with no remote id share the single local group, whatever their type.
            if (item.getRemoteId() == null) {
                result = EnumeratorListAdapter.createLocalGroupKey(context);
            } else {
                result = new EnumeratorGroupKey();
                switch (item.getTypeEnum()) {
                    case EXPENSE_TYPE:
                        // An expense type with a category gets its own server-prefixed group per
                        // category label, which sorts after all local groups; one without a
                        // category joins the general remote group.
                        String categoryLabel = item.getCategoryLabel();
                        if (categoryLabel != null) {
                            result.setName(categoryLabel);
                            result.setKey(EnumeratorGroupKey.SERVER_GROUP_KEY + ":" + result.getName());
                        } else {
                            result.setName(context.getString(R.string.enumerator_group_remote));
                            result.setKey(EnumeratorGroupKey.LOCAL_GROUP_KEY + ":" + result.getName());
                        }
                        break;
                    case TARIFF:
                        // Tariffs without a secondary label are grouped as countries, the others as regions.
                        if (Strings.isNullOrEmpty(item.getSecondaryLabel())) {
                            // Countries take the server prefix and regions the local prefix, so
                            // the regions group sorts before the countries group.
                            result.setName(context.getString(R.string.tariff_countries));
                            result.setKey(EnumeratorGroupKey.SERVER_GROUP_KEY + ":" + result.getName());
                        } else {
                            result.setName(context.getString(R.string.tariff_regions));
                            result.setKey(EnumeratorGroupKey.LOCAL_GROUP_KEY + ":" + result.getName());
                        }
                        break;
                    default:
                        // for all other Enumeration types, the group label is not dynamic (remote)
                        result.setName(context.getString(R.string.enumerator_group_remote));
                        result.setKey(EnumeratorGroupKey.LOCAL_GROUP_KEY + ":" + result.getName());
                }
            }
            return result;
        }
    }

    @InjectContent(R.layout.enumerator_row)
    public class EnumeratorViewHolder extends ButterKnifeViewHolder<Enumerator, ActionListener> {
        @BindView(R.id.delete_button)
        IconButton deleteButton;
        @BindView(R.id.details_icon)
        IconView detailsIcon;
        @BindView(R.id.details_layout)
        View detailsLayout;
        @BindView(R.id.edit_button)
        IconButton editButton;
        @BindView(R.id.identifier_label)
        TextView identifierLabelText;
        @BindView(R.id.label_text)
        TextView labelText;
        @BindView(R.id.link_button)
        IconButton linkButton;
        @BindView(R.id.secondary_label)
        TextView secondaryLabelText;
        @BindView(R.id.slider)
        LayerSliderLayout slider;
        @BindView(R.id.type_icon)
        IconView typeIcon;
        @BindView(R.id.unit_text)
        TextView unitText;
        @BindView(R.id.unlink_button)
        IconButton unlinkButton;

        public EnumeratorViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Enumerator enumeratorToDisplay, int position) {
            // Current selection
            itemView.setActivated(Objects.equals(enumeratorToDisplay.getId(), activatedEnumeratorId));
            // Holders are reused, so any open slider state from the previously bound item is
            // closed first.
            slider.reset();
            final boolean editable, deletable, linkable, unlinkable;
            // Enumerator icon
            int typeIconRes = Resources.getEnumeratorRowIcon(enumeratorToDisplay, 0);
            // A value of 0 means there is no icon for this enumerator; the old icon is then left
            // in place, but the view is hidden further down.
            if (typeIconRes != 0) {
                typeIcon.setIconResource(typeIconRes);
            }

            final ItemManager itemManager = getItemManager();
            final AbaCliKAccount account = getAccount();

            // Enumerator is already linked?
            final Enumerator linkedEnumerator = enumeratorHelper.resolveLink(enumeratorToDisplay, account);
            // When a link resolves, the linked enumerator supplies type, identifier and unit,
            // while the label and the edit, delete and link checks still use the displayed
            // enumerator.
            final Enumerator enumerator = (linkedEnumerator != null) ? linkedEnumerator : enumeratorToDisplay;

            // labels
            final String label = enumeratorToDisplay.getLabel();
            final Enumerator.Type enumeratorType = enumerator.getTypeEnum();
            // With a link, the secondary line shows the linked label, or the linked secondary
            // label if that label is blank; without a link it shows the row's own secondary label.
            final String secondaryLabel = (linkedEnumerator != null)?
                    TextUtils2.coalesceNonBlank(linkedEnumerator.getLabel(), linkedEnumerator.getSecondaryLabel())
                    : TextUtils2.coalesceNonBlank(enumeratorToDisplay.getSecondaryLabel());
            String identifierDisplay = TextUtils2.coalesceNonBlank(enumerator.getRemoteCustomId());
            // Only activity types and projects fall back to the remote id when no non-blank custom
            // id is found; other types are left without that fallback.
            if (identifierDisplay == null && enumeratorType != null) {
                switch (enumeratorType) {
                    case ACTIVITY_TYPE:
                    case PROJECT:
                        identifierDisplay = TextUtils2.coalesceNonBlank(identifierDisplay, enumerator.getRemoteId());
                        break;
                }
            }

            // Currency display
            Unit unit;
            // A currency enumerator shows its own remote id as a currency unit; for every other
            // type, a currency unit from the item manager is dropped.
            if (enumeratorType == Enumerator.Type.CURRENCY) {
                unit = new Unit(Unit.Type.CURRENCY, enumerator.getRemoteId());
            } else {
                unit = itemManager.getUnit(enumerator);
                if (unit != null && unit.getType() == Unit.Type.CURRENCY) {
                    // currency units are only shown for currency enumerators
                    unit = null;
                }
            }

            // view setters
            labelText.setText(label);
            typeIcon.setVisibility(typeIconRes == 0 ? View.GONE : View.VISIBLE);

            unitText.setText(unit != null ? unit.getLabel() : null);

            secondaryLabelText.setText(secondaryLabel);
            // Visibility follows the text actually set, so a null or empty value hides the line;
            // the identifier line below works the same way.
            secondaryLabelText.setVisibility(secondaryLabelText.length() > 0 ? View.VISIBLE : View.GONE);
            identifierLabelText.setText(identifierDisplay);
            identifierLabelText.setVisibility(identifierLabelText.length() > 0 ? View.VISIBLE : View.GONE);

            // With a link, the details row always shows, with the link icon, even when both text
            // lines are hidden; without a link it shows only when at least one of those lines is
            // visible.
            if (linkedEnumerator == null) {
                if (secondaryLabelText.getVisibility() == View.VISIBLE || identifierLabelText.getVisibility() == View.VISIBLE) {
                    detailsLayout.setVisibility(View.VISIBLE);
                    detailsIcon.setIconResource(R.drawable.ic_detail_project);
                } else {
                    detailsLayout.setVisibility(View.GONE);
                    detailsIcon.setIconResource(0);
                }
            } else {
                detailsLayout.setVisibility(View.VISIBLE);
                detailsIcon.setIconResource(R.drawable.ic_detail_link);
            }
            editable = itemManager.isEditable(enumeratorToDisplay);
            deletable = itemManager.isDeletable(enumeratorToDisplay);
            final boolean linkMutable = itemManager.isLinkMutable(enumeratorToDisplay, account);
            // Link and unlink exclude each other: when link changes are allowed, the resolved link
            // above decides which of the two buttons is offered.
            linkable = linkMutable && (linkedEnumerator == null);
            unlinkable = linkMutable && (linkedEnumerator != null);

            editButton.setEnabled(editable);
            // Each button is enabled and shown or hidden in the slider by the same flag, so an
            // action that is not allowed is neither visible nor tappable.
            slider.toggleChild(editButton, editable);
            linkButton.setEnabled(linkable);
            slider.toggleChild(linkButton, linkable);
            unlinkButton.setEnabled(unlinkable);
            slider.toggleChild(unlinkButton, unlinkable);
            deleteButton.setEnabled(deletable);
            slider.toggleChild(deleteButton, deletable);
        }

        @Override
        public void recycle() {
            super.recycle();
            // Runs after the base recycle so the slider starts closed for the next item bound to
            // this holder.
            slider.reset();
        }

        @OnClick(R.id.slider)
        void onClick() {
            if (getListener() != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION while the row is being
                // removed; it is passed on unchanged, together with the item last bound.
                getListener().onClick(getAdapterPosition(), getItem());
            }
        }

        @OnClick(R.id.delete_button)
        void onClickDeleteButton() {
            if (getListener() != null) {
                getListener().onDelete(getAdapterPosition(), getItem());
            }
        }

        @OnClick(R.id.edit_button)
        void onClickEditButton() {
            if (getListener() != null) {
                getListener().onEdit(getAdapterPosition(), getItem());
            }
        }

        @OnClick(R.id.link_button)
        void onClickLinkButton() {
            if (getListener() != null) {
                getListener().onLink(getAdapterPosition(), getItem());
            }
        }

        @OnClick(R.id.unlink_button)
        void onClickUnlinkButton() {
            if (getListener() != null) {
                getListener().onUnlink(getAdapterPosition(), getItem());
            }
        }
    }

    @InjectContent(R.layout.enumerator_row_header)
    public class EnumeratorGroupViewHolder extends ButterKnifeViewHolder<EnumeratorGroupKey, Void> {
        @BindView(R.id.enumerator_header)
        View header;
        @BindView(R.id.label_text)
        TextView labelText;
        @BindView(R.id.summaryIcon)
        IconView summaryIcon;
        private boolean expanded;

        public EnumeratorGroupViewHolder(View itemView) {
            super(itemView);
            summaryIcon.setVisibility(View.GONE);
        }

        @Override
        public void bind(EnumeratorGroupKey item, int position) {
            labelText.setText(item.getName());
            // The header's adapter position is mapped to a group index so the base adapter can say
            // whether that group is shown; only a true answer counts as expanded.
            int index = getGroupIndexOfAdapterPosition(getAdapterPosition());
            expanded = isGroupVisible(index) == Boolean.TRUE;
            updateUI();
        }

        private void updateUI() {
            // Shows the collapse hint when the group is expanded and the expand hint otherwise.
            if (expanded) {
                summaryIcon.setIconResource(R.drawable.ic_hint_row_collapse);
            } else {
                summaryIcon.setIconResource(R.drawable.ic_hint_row_expand);
            }
        }
    }
}
