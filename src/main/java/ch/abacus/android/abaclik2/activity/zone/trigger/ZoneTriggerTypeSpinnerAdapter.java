package ch.abacus.android.abaclik2.activity.zone.trigger;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.viewmodel.Resources;
import ch.abacus.android.lib.util.android.ViewUtils;
import ch.abacus.android.lib.viewmodel.listview.BeanListAdapter;
import ch.abacus.android.lib.widget.IconView;

/**
 * Shows each zone trigger type with its icon and label, both in the closed spinner and in its
 * dropdown rows. Uses the icon-and-label type spinner rows of the payment medium form.
 */
public class ZoneTriggerTypeSpinnerAdapter extends BeanListAdapter<ZoneTrigger.Type> {

    public ZoneTriggerTypeSpinnerAdapter(Context context) {
        super(context, ZoneTrigger.Type.class, R.layout.payment_medium_type_spinner, R.layout.payment_medium_type_spinner_item);
    }

    @Override
    protected void mapView(View view, ZoneTrigger.Type item, int position) {
        IconView typeIcon = (IconView) view.findViewById(R.id.type_icon);
        if (typeIcon != null) {
            int drawable = Resources.getZoneTriggerTypeIcon(item);
            if (drawable == 0) {
                typeIcon.setVisibility(View.INVISIBLE);
            } else {
                typeIcon.setIconResource(drawable);
                typeIcon.setVisibility(View.VISIBLE);
            }
        }
        ViewUtils.setStringResource((TextView) view.findViewById(R.id.name_text),
                Resources.getZoneTriggerTypeLabel(item),
                R.string.value_unknown);
    }
}
