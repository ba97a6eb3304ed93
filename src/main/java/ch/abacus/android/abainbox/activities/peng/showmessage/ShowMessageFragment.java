/*
 * Shows one message screen: initializeView reads a JSON document from the given reader, maps it
 * with Gson onto a ShowMessage, picks an icon from its Type and copies Title and Message into two
 * text views. The three view fields are filled by the view binding before initializeView uses
 * them.
 */
package ch.abacus.android.abainbox.activities.peng.showmessage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abainbox.activities.peng.BaseProcessActivityFragment;
import ch.abacus.android.abainbox.activities.peng.PdzContent;
import ch.abacus.android.abainbox.activities.peng.PdzReader;

import com.google.gson.Gson;

public class ShowMessageFragment extends BaseProcessActivityFragment {

	@BindView(R.id.fragment_show_message_imageview)
	ImageView m_ImageView;

	@BindView(R.id.fragment_show_message_textview_title)
	TextView m_TextViewTitle;

	@BindView(R.id.fragment_show_message_textview_message)
	TextView m_TextViewMessage;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_show_message, container, false);
	}

	/**
	 * Returns null for every input; no content check is made for this screen.
	 */
	@Override
	protected String getViewErrorMessage(final View view, final Gson gson, final PdzContent pdz, final PdzReader pdzReader, final Bundle pdfSourceData) {
		return null;
	}

	@Override
	protected void initializeView(final View view, final Gson gson, final PdzContent pdz, final PdzReader pdzReader, final Bundle pdfSourceData) {
		final String json = pdzReader.readMobileUI(pdz);
		final ShowMessage showMessage = gson.fromJson(json, ShowMessage.class);
		// Matching is exact and case-sensitive: "warning" selects the warning icon, while
		// "Warning", any other text or a null Type leaves the image as the layout defines it.
		if (showMessage.Type != null) {
			switch (showMessage.Type) {
				case "information":
					m_ImageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_action_about));
					break;
				case "warning":
					m_ImageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_action_warning));
					break;
				case "error":
					m_ImageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_action_error));
					break;
			}
		}
		// A null Title or Message shows as empty text.
		m_TextViewTitle.setText(showMessage.Title);
		m_TextViewMessage.setText(showMessage.Message);
	}

}
