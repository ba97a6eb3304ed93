/*
 * Spinner adapter listing payment medium types. BeanListAdapter receives the item class and two
 * row layouts, and mapView fills each row with the icon and label that Resources gives for the
 * type.
 */
package ch.abacus.android.abaclik2.activity.paymentmedium;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.PaymentMedium;
import ch.abacus.android.abaclik2.viewmodel.Resources;
import ch.abacus.android.lib.util.android.ViewUtils;
import ch.abacus.android.lib.viewmodel.listview.BeanListAdapter;
import ch.abacus.android.lib.widget.IconView;

public class PaymentMediumTypeSpinnerAdapter extends BeanListAdapter<PaymentMedium.Type> {

	public PaymentMediumTypeSpinnerAdapter(Context context) {
		super(context, PaymentMedium.Type.class, R.layout.payment_medium_type_spinner, R.layout.payment_medium_type_spinner_item);
	}

	@Override
	protected void mapView(View view, PaymentMedium.Type item, int position) {
		IconView typeIcon = (IconView) view.findViewById(R.id.type_icon);
		// Not every row layout needs an icon view; a missing one is skipped.
		if (typeIcon != null) {
			int drawable = Resources.getPaymentMediumTypeIcon(item);
			// A drawable id of 0 means the type has no icon. INVISIBLE keeps the icon's space in
			// the row, whereas GONE would remove it.
			if (drawable == 0) {
				typeIcon.setVisibility(View.INVISIBLE);
			} else {
				typeIcon.setIconResource(drawable);
				typeIcon.setVisibility(View.VISIBLE);
			}
		}
		// R.string.value_unknown is passed as the fallback text for the name label.
		ViewUtils.setStringResource((TextView) view.findViewById(R.id.name_text),
				Resources.getPaymentMediumTypeLabel(item),
				R.string.value_unknown);
	}
}
