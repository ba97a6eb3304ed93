/*
 * Shows enumerator values as rows in a spinner, each row a swipeable slider with a label, an
 * optional unit, a type icon, and clear and scan buttons. bind fills a row from an enumerator and
 * borrows the label and unit of a linked enumerator that the item manager finds for the current
 * account. When the item is null, bind shows a placeholder row that names the enumeration. Button
 * clicks go to the listener registered through setActionListener, and setAccount redraws the rows
 * because the linked enumerator depends on the account.
 */
package ch.abacus.android.abaclik2.activity.enumeration;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.viewmodel.Resources;
import ch.abacus.android.data.Unit;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.lib.viewmodel.butterknife.ButterKnifeItemViewHolder;
import ch.abacus.android.lib.viewmodel.itemview.ItemViewAdapter;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.IconView;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public class EnumeratorSpinnerAdapter extends ItemViewAdapter<Enumerator> {

    private final AbaCliKPreferenceManager preferenceManager;

    private final ItemManager itemManager;

    /**
     * Id of the enumeration type this spinner lists; it picks the placeholder icon and label for a
     * null row and decides whether the scan button shows.
     */
    private final int enumeration;

    /**
     * Stays null until setAccount is called; bind passes it as is to the linked-enumerator lookup.
     */
    private AbaCliKAccount account;

    public EnumeratorSpinnerAdapter(Context context, AbaCliKPreferenceManager preferenceManager, ItemManager itemManager, int enumeration) {
        super(context, EnumeratorViewHolder.class);
        this.itemManager = itemManager;
        this.preferenceManager = preferenceManager;
        this.enumeration = enumeration;
    }

    public EnumeratorSpinnerAdapter(Context context, AbaCliKPreferenceManager preferenceManager, ItemManager itemManager, Enumerator.Type type) {
        this(context, preferenceManager, itemManager, type.id);
    }

    public ItemManager getItemManager() {
        return itemManager;
    }

    public int getEnumeration() {
        return enumeration;
    }

    public AbaCliKAccount getAccount() {
        return account;
    }

    public void setAccount(AbaCliKAccount account) {
        this.account = account;
        // Rows already on screen were bound with the old account, so they are rebound to pick up
        // the new account's linked enumerators.
        notifyDataChanged();
    }

    public void setActionListener(ItemActionListener listener) {
        setViewHolderListener(EnumeratorViewHolder.class, listener);
    }

    @InjectContent(R.layout.enumerator_spinner_row)
    public class EnumeratorViewHolder extends ButterKnifeItemViewHolder<Enumerator, ItemActionListener> {

        @BindView(R.id.slider)
        LayerSliderLayout slider;

        @BindView(R.id.type_icon)
        IconView typeIcon;

        @BindView(R.id.label_text)
        TextView labelText;

        @BindView(R.id.unit_text)
        TextView unitText;

        @BindView(R.id.clear_button)
        IconButton clearButton;

        @BindView(R.id.scan_button)
        IconButton scanButton;

        public EnumeratorViewHolder(View itemView) {
            super(itemView);
            slider.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getListener() != null) {
                        getListener().onClick(view, getItem());
                    }
                }
            });
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getListener() != null) {
                        getListener().onClear(view, getItem());
                    }
                    // The slider closes after a clear or scan so the row returns to its rest
                    // state, whether or not a listener was set to handle the click.
                    slider.close();
                }
            });
            if (scanButton != null) {
                scanButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getListener() != null) {
                            getListener().onScan(view);
                        }
                        slider.close();
                    }
                });
            }
        }

        @Override
        public void bind(Enumerator item) {
            // Holders are reused across rows, so a slider left open by a previous item is reset
            // before the new content is applied.
            slider.reset();
            if (item != null) {
                String label = item.getLabel();
                Enumerator linkedEnumerator = getItemManager().getLinkedEnumerator(item, getAccount());
                Unit unit;
                // Example: an item with a blank label and a linked enumerator shows the linked
                // enumerator's label and unit; if the item has its own label, only the unit comes
                // from the link.
                if (linkedEnumerator != null) {
                    unit = itemManager.getUnit(linkedEnumerator);
                    if (StringUtils.isNullOrBlank(label)) {
                        label = linkedEnumerator.getLabel();
                    }
                } else {
                    unit = itemManager.getUnit(item);
                }
                // Currency units are dropped, so a row never shows a currency label in its unit
                // text.
                if (unit != null && unit.getType() == Unit.Type.CURRENCY) {
                    unit = null;
                }
                // The text style is set on every bind because a reused holder may still carry the
                // no-value style from the placeholder branch.
                TextViewCompat.setTextAppearance(labelText, R.style.textStyle);
                labelText.setText(label);
                unitText.setText(unit != null ? unit.getLabel() : null);
                int icon = Resources.getEnumeratorRowIcon(item, Resources.getEnumeratorRowTypeIcon(item.getType()));
                typeIcon.setIconResource(icon);
                // Only rows with a value can be cleared; the placeholder branch hides the clear
                // button.
                slider.toggleChild(clearButton, true);
            } else {
                typeIcon.setIconResource(Resources.getEnumeratorRowTypeIcon(getEnumeration()));
                TextViewCompat.setTextAppearance(labelText, R.style.textStyle_noValue);
                String label = Resources.getEnumerationLabel(itemView.getContext(), preferenceManager, getEnumeration(), null);
                labelText.setText(label);
                unitText.setText(null);
                slider.toggleChild(clearButton, false);
            }
            // Scanning is only offered for activity types, projects and work packages
            boolean showScan = enumeration == Enumerator.Type.ACTIVITY_TYPE.id
                    || enumeration == Enumerator.Type.PROJECT.id
                    || enumeration == Enumerator.Type.WORK_PACKAGE.id;
            slider.toggleChild(scanButton, showScan);
        }

    }

    /**
     * Row callbacks: onClick, inherited from the base listener, for a tap on the row, onClear with
     * the row's enumerator, and onScan with only the clicked view.
     */
    public interface ItemActionListener extends ch.abacus.android.lib.viewmodel.ItemActionListener<Enumerator> {

        void onClear(View view, Enumerator item);

        void onScan(View view);
    }

}
