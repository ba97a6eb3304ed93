package ch.abacus.android.lib.calendar;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ch.abacus.android.lib.viewmodel.listview.BeanListAdapter;

/**
 * Spinner adapter for the day time options of a calendar day (all day, morning, afternoon, time
 * range, ...), given as string resource ids.
 */
public class DayTimeSpinnerAdapter extends BeanListAdapter<Integer> {

    public DayTimeSpinnerAdapter(Context context) {
        super(context, Integer.class, android.R.layout.simple_spinner_item, android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    protected void mapView(View view, Integer item, int position) {
        final TextView text = view.findViewById(android.R.id.text1);
        // -1 marks an entry of the option array that is no string resource.
        if (item != null && item != -1) {
            text.setText(item);
        } else {
            text.setText(null);
        }
    }
}
