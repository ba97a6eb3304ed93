/*
 * Connects ShowMessageFragment to its inflated layout: the constructor looks up the three views by
 * id in source and stores them in the fragment's fields, and unbind clears them again.
 */
package ch.abacus.android.abainbox.activities.peng.showmessage;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;

public class ShowMessageFragment_ViewBinding implements Unbinder {
	private ShowMessageFragment target;

	public ShowMessageFragment_ViewBinding(final ShowMessageFragment target, final View source) {
		this.target = target;

		// Each lookup throws if the id is missing from source or the view found has another type.
		target.m_ImageView = Utils.findRequiredViewAsType(source, R.id.fragment_show_message_imageview, "field 'm_ImageView'", ImageView.class);
		target.m_TextViewTitle = Utils.findRequiredViewAsType(source, R.id.fragment_show_message_textview_title, "field 'm_TextViewTitle'", TextView.class);
		target.m_TextViewMessage = Utils.findRequiredViewAsType(source, R.id.fragment_show_message_textview_message, "field 'm_TextViewMessage'", TextView.class);
	}

	@Override
	public void unbind() {
		final ShowMessageFragment target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		// Clearing target first makes a second unbind call throw.
		this.target = null;

		target.m_ImageView = null;
		target.m_TextViewTitle = null;
		target.m_TextViewMessage = null;
	}
}
