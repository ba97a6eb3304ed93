/*
 * Adapter for a list of Action beans: for each row, mapView finds the icon and name views in the
 * row layout and fills them with the action's icon and with its label, which is resolved through
 * the row's own context.
 */
package ch.abacus.android.abaclik2.activity.preference;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.util.android.Action;
import ch.abacus.android.lib.util.android.ViewUtils;
import ch.abacus.android.lib.viewmodel.listview.BeanListAdapter;
import ch.abacus.android.lib.widget.IconView;

public class ActionListAdapter extends BeanListAdapter<Action> {
	public ActionListAdapter(Context context, int resource) {
		super(context, Action.class, resource);
	}

	@Override
	protected void mapView(View view, Action action, int position) {
		IconView typeView = (IconView)view.findViewById(R.id.type_icon);
		TextView nameView = (TextView)view.findViewById(R.id.name_text);
		
		ViewUtils.setAbstractImage(typeView, action.getIcon(), null);
		ViewUtils.setString(nameView, action.getLabel(view.getContext()), null);
	}
}
