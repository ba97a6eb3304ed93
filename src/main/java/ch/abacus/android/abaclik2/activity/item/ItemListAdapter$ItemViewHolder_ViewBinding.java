/*
 * Connects an ItemViewHolder to the views of one item row. It looks up each field's view by id,
 * casting where a concrete type is needed, and collects the three label views and the three row
 * views into arrays. Unlike the group header binding, it attaches no listeners, because the
 * holder's own constructor wires its button, slider and checkbox listeners. unbind nulls every
 * field once and throws on a second call.
 */
package ch.abacus.android.abaclik2.activity.item;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.LayerSliderLayout;

/**
 * @see ItemListAdapter.ItemViewHolder
 */
public class ItemListAdapter$ItemViewHolder_ViewBinding implements Unbinder {
	/**
	 * Holder being bound. unbind sets it to null so that a repeated unbind can be detected.
	 */
	private ItemListAdapter.ItemViewHolder target;

	public ItemListAdapter$ItemViewHolder_ViewBinding(ItemListAdapter.ItemViewHolder target, View source) {
		this.target = target;

		// Each lookup throws when the id is absent or the view has the wrong type, and the quoted
		// field name appears in that error.
		target.accountText = Utils.findRequiredViewAsType(source, R.id.account_text, "field 'accountText'", TextView.class);
		// rangeIcon only has its visibility toggled, so it is bound as a plain View without a
		// cast.
		target.rangeIcon = Utils.findRequiredView(source, R.id.range_icon, "field 'rangeIcon'");
		target.rangeText = Utils.findRequiredViewAsType(source, R.id.range_text, "field 'rangeText'", TextView.class);
		target.slider = Utils.findRequiredViewAsType(source, R.id.slider, "field 'slider'", LayerSliderLayout.class);
		target.unitText = Utils.findRequiredViewAsType(source, R.id.unit_text, "field 'unitText'", TextView.class);
		target.valueText = Utils.findRequiredViewAsType(source, R.id.value_text, "field 'valueText'", TextView.class);
		target.unflagButton = Utils.findRequiredViewAsType(source, R.id.button_unflag, "field 'unflagButton'", IconButton.class);
		target.syncButton = Utils.findRequiredViewAsType(source, R.id.button_sync, "field 'syncButton'", IconButton.class);
		target.mailButton = Utils.findRequiredViewAsType(source, R.id.button_mail, "field 'mailButton'", IconButton.class);
		target.deleteButton = Utils.findRequiredViewAsType(source, R.id.button_delete, "field 'deleteButton'", IconButton.class);
		target.undeleteButton = Utils.findRequiredViewAsType(source, R.id.button_undelete, "field 'undeleteButton'", IconButton.class);
		target.purgeButton = Utils.findRequiredViewAsType(source, R.id.button_purge, "field 'purgeButton'", IconButton.class);
		target.multiselectCheckbox = Utils.findRequiredViewAsType(source, R.id.multiselect_checkbox, "field 'multiselectCheckbox'", CheckBox.class);
		target.collapsibleMessageList = Utils.findRequiredViewAsType(source, R.id.collapsibleMessageList, "field 'collapsibleMessageList'", ViewGroup.class);
		// The array order follows the id order, so labels[0] through labels[2] are itemLabel1
		// through itemLabel3. bind fills them from ItemUtils.makeLabel1, makeLabel2 and makeLabel3
		// in that order. Because each required lookup throws rather than returning null, the
		// filtered array keeps all three entries.
		target.labels = Utils.arrayFilteringNull(
				Utils.<TextView>findRequiredViewAsType(source, R.id.itemLabel1, "field 'labels'", TextView.class),
				Utils.<TextView>findRequiredViewAsType(source, R.id.itemLabel2, "field 'labels'", TextView.class),
				Utils.<TextView>findRequiredViewAsType(source, R.id.itemLabel3, "field 'labels'", TextView.class)
		);
		// Same ordering for the rows: bind reads rows[0] and rows[2] to hide the first and third
		// line when their content is empty.
		target.rows = Utils.arrayFilteringNull(
				Utils.findRequiredView(source, R.id.itemRow1, "field 'rows'"),
				Utils.findRequiredView(source, R.id.itemRow2, "field 'rows'"),
				Utils.findRequiredView(source, R.id.itemRow3, "field 'rows'")
		);
	}

	@Override
	public void unbind() {
		ItemListAdapter.ItemViewHolder target = this.target;
		// A second unbind throws instead of passing unnoticed.
		if(target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.accountText = null;
		target.rangeIcon = null;
		target.rangeText = null;
		target.slider = null;
		target.unitText = null;
		target.valueText = null;
		target.unflagButton = null;
		target.syncButton = null;
		target.mailButton = null;
		target.deleteButton = null;
		target.undeleteButton = null;
		target.purgeButton = null;
		target.multiselectCheckbox = null;
		target.collapsibleMessageList = null;
		// The arrays are dropped as well, so the holder no longer references any view after
		// unbinding.
		target.labels = null;
		target.rows = null;
	}
}
