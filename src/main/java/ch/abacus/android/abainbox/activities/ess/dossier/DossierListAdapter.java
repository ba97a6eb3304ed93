/*
 * Shows dossier documents as rows with a name and a formatted size, and passes row and
 * share-button taps to the DossierDocumentListener given to the constructor. Each
 * DossierViewHolder reaches that listener through getListener and reports its current item.
 * DossierListActivity supplies the listener and uses its two callbacks to display or share a
 * document.
 */
package ch.abacus.android.abainbox.activities.ess.dossier;

import android.content.Context;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abainbox.data.DossierDocument;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.viewmodel.butterknife.ButterKnifeViewHolder;
import ch.abacus.android.lib.viewmodel.recyclerview.SimpleRecyclerViewAdapter;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public class DossierListAdapter extends SimpleRecyclerViewAdapter<DossierDocument, Void>
{
	private final Context m_Context;
	private DossierDocumentListener listener;

	public DossierListAdapter(final Context context, final DossierDocumentListener viewHolderListener)
	{
		super(context, null, null, DossierViewHolder.class);
		m_Context = context;
		// The listener is registered for the holder class, and each holder then gets it from
		// getListener.
		setViewHolderListener(DossierViewHolder.class, viewHolderListener);
	}

	@InjectContent(R.layout.dossier_document_item)
	public class DossierViewHolder extends ButterKnifeViewHolder<DossierDocument, DossierDocumentListener>
	{

		@BindView(ch.abacus.android.lib.R.id.slider)
		LayerSliderLayout slider;

		@BindView(R.id.dossier_document_item_name)
		TextView nameTextView;

		@BindView(R.id.dossier_document_item_size)
		TextView sizeTextView;

		public DossierViewHolder(final View view)
		{
			super(view);
		}

		@OnClick(ch.abacus.android.lib.R.id.slider)
		void onClick()
		{
			// Without a registered listener, taps do nothing.
			if (getListener() != null)
				getListener().onClick(itemView, getItem());
		}

		@OnClick(R.id.button_share)
		void onClickShare()
		{
			if (getListener() != null)
				getListener().onShare(itemView, getItem());
		}

		@Override
		public void bind(final DossierDocument item, final int position)
		{
			// Holders are reused for other rows, so the slider is reset on every bind.
			slider.reset();
			nameTextView.setText(item.getName());
			// getSize is unboxed, so every document shown needs a non-null size. The byte count is
			// turned into a short text suited to the context's locale.
			sizeTextView.setText(Formatter.formatShortFileSize(m_Context, item.getSize().longValue()));
		}
	}

	public interface DossierDocumentListener
	{
		void onClick(View view, DossierDocument document);

		void onShare(View view, DossierDocument document);
	}
}
