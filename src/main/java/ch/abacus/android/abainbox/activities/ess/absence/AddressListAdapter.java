/*
 * Lists Address objects in a recycler view, one address_row layout per item, showing the address
 * name and full name. Taps travel from the row's click binding into ApproverViewHolder.onClick and
 * then to the ActionListener passed to the constructor, together with the row view and its bound
 * Address.
 */
package ch.abacus.android.abainbox.activities.ess.absence;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abainbox.data.Address;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.viewmodel.butterknife.ButterKnifeViewHolder;
import ch.abacus.android.lib.viewmodel.recyclerview.SimpleRecyclerViewAdapter;

import java.util.Comparator;

public class AddressListAdapter extends SimpleRecyclerViewAdapter<Address, String> {

    /**
     * Orders addresses by id. The same reference, including two nulls, gives 0; otherwise a null
     * address or null id returns Integer.MIN_VALUE before any id is compared.
     */
    public static final Comparator<Address> ID_COMPARATOR = new Comparator<Address>() {

        @Override
        public int compare(Address lhs, Address rhs) {
            if (lhs == rhs)
                return 0;
            if (lhs == null || rhs == null
                    || lhs.getId() == null || rhs.getId() == null)
                return Integer.MIN_VALUE;

            return lhs.getId().compareTo(rhs.getId());
        }
    };

    public AddressListAdapter(Context context, ActionListener listener) {
        // The comparator and the holder class go to the base adapter, and the third argument is
        // left null.
        super(context, ID_COMPARATOR, null, ApproverViewHolder.class);

        // Registers the listener for this holder class, which is what getListener returns inside
        // each holder.
        setViewHolderListener(ApproverViewHolder.class, listener);
    }

    public interface ActionListener {
        void onClick(View view, Address object);
    }

    @InjectContent(R.layout.address_row)
    public class ApproverViewHolder extends ButterKnifeViewHolder<Address, ActionListener> {
        @BindView(R.id.address_name_label)
        TextView addressNameTextView;

        @BindView(R.id.address_details_text)
        TextView addressDetailsTextView;

        public ApproverViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Address object, int position) {
            addressNameTextView.setText(object.getName());
            // The second line shows getFullName, while the first shows getName.
            addressDetailsTextView.setText(object.getFullName());
        }

        @OnClick(R.id.approverItem)
        public void onClick() {
            // Sends the whole row view and the Address currently bound to this holder.
            getListener().onClick(itemView, getItem());
        }
    }
}
