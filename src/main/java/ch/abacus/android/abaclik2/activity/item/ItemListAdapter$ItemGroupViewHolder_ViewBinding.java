/*
 * Connects an ItemGroupViewHolder to the views of its header row. The constructor looks up the
 * multiselect checkbox and three text views inside the source view and stores them in the holder's
 * fields. It also routes the checkbox's checked changes to onMultiselectCheckboxCheckedChanged and
 * header clicks to onItemViewClicked. unbind undoes all of this exactly once, nulling the holder's
 * fields and detaching both listeners.
 */
package ch.abacus.android.abaclik2.activity.item;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;

/**
 * @see ItemListAdapter.ItemGroupViewHolder
 */
public class ItemListAdapter$ItemGroupViewHolder_ViewBinding implements Unbinder {
	/**
	 * Holder being bound. unbind sets it to null, and that null is how a second unbind call is
	 * detected.
	 */
	private ItemListAdapter.ItemGroupViewHolder target;

	/**
	 * Kept only so that unbind can remove the listener that was attached to this view.
	 */
	private View view7f0a02e9;
	private View view7f0a0289;

	public ItemListAdapter$ItemGroupViewHolder_ViewBinding(final ItemListAdapter.ItemGroupViewHolder target, View source) {
		this.target = target;

		View view;
		// findRequiredView throws when the id is missing from the source view, and the description
		// string becomes part of that error message.
		view = Utils.findRequiredView(source, R.id.multiselect_checkbox, "field 'multiselectCheckbox' and method 'onMultiselectCheckboxCheckedChanged'");
		target.multiselectCheckbox = Utils.castView(view, R.id.multiselect_checkbox, "field 'multiselectCheckbox'", CheckBox.class);
		view7f0a02e9 = view;
		((CompoundButton) view).setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton button, boolean checked) {
						target.onMultiselectCheckboxCheckedChanged(checked);
					}
				});
		target.labelText = Utils.findRequiredViewAsType(source, R.id.label_text, "field 'labelText'", TextView.class);
		target.amountText = Utils.findRequiredViewAsType(source, R.id.amount_text, "field 'amountText'", TextView.class);
		target.unitText = Utils.findRequiredViewAsType(source, R.id.unit_text, "field 'unitText'", TextView.class);
		view = Utils.findRequiredView(source, R.id.item_header, "method 'onItemViewClicked'");
		view7f0a0289 = view;
		// The debouncing listener swallows repeated clicks that arrive in quick succession, so the
		// holder sees a single onItemViewClicked call per tap.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onItemViewClicked();
			}
		});
	}

	@Override
	public void unbind() {
		ItemListAdapter.ItemGroupViewHolder target = this.target;
		// Calling unbind twice fails loudly instead of silently doing nothing.
		if(target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.multiselectCheckbox = null;
		target.labelText = null;
		target.amountText = null;
		target.unitText = null;

		((CompoundButton) view7f0a02e9).setOnCheckedChangeListener(null);
		view7f0a02e9 = null;
		view7f0a0289.setOnClickListener(null);
		view7f0a0289 = null;
	}
}
