/*
 * Connects ShowPdfFragment to its layout: the constructor assigns the image view, both buttons and
 * the button container by id, and routes taps on the buttons to onClickPrevious and onClickNext.
 * The two button views are kept in fields so unbind can remove their listeners after clearing the
 * fragment's fields.
 */
package ch.abacus.android.abainbox.activities.peng.showpdf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.TouchImageView;

public class ShowPdfFragment_ViewBinding implements Unbinder {
	private ShowPdfFragment target;

	private View previousButtonView;
	private View nextButtonView;

	public ShowPdfFragment_ViewBinding(final ShowPdfFragment target, final View source) {
		this.target = target;

		target.m_ImageView = Utils.findRequiredViewAsType(source, R.id.fragment_pdf_viewer_image, "field 'm_ImageView'", TouchImageView.class);

		final View previousButtonView = Utils.findRequiredView(source, R.id.fragment_show_pdf_button_previous, "field 'm_ButtonPrevious' and method 'onClickPrevious'");
		// The one view found serves both the field and the click listener; castView throws if it
		// is not a Button.
		target.m_ButtonPrevious = Utils.castView(previousButtonView, R.id.fragment_show_pdf_button_previous, "field 'm_ButtonPrevious'", Button.class);
		this.previousButtonView = previousButtonView;
		// DebouncingOnClickListener ignores further clicks until the current one has been handled
		// on the next frame, so a quick double tap moves only one page.
		previousButtonView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(final View clicked) {
				target.onClickPrevious();
			}
		});

		final View nextButtonView = Utils.findRequiredView(source, R.id.fragment_show_pdf_button_next, "field 'm_ButtonNext' and method 'onClickNext'");
		target.m_ButtonNext = Utils.castView(nextButtonView, R.id.fragment_show_pdf_button_next, "field 'm_ButtonNext'", Button.class);
		this.nextButtonView = nextButtonView;
		nextButtonView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(final View clicked) {
				target.onClickNext();
			}
		});

		target.m_LayoutButtons = Utils.findRequiredViewAsType(source, R.id.fragment_show_pdf_layout_buttons, "field 'm_LayoutButtons'", ViewGroup.class);
	}

	@Override
	public void unbind() {
		final ShowPdfFragment target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		// Clearing target first makes a second unbind call throw.
		this.target = null;

		target.m_ImageView = null;
		target.m_ButtonPrevious = null;
		target.m_ButtonNext = null;
		target.m_LayoutButtons = null;

		previousButtonView.setOnClickListener(null);
		previousButtonView = null;
		nextButtonView.setOnClickListener(null);
		nextButtonView = null;
	}
}
