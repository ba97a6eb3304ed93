/*
 * Displays a PDF from the process content one page at a time with previous and next buttons.
 * initializeView copies the entry named by pdz.pdf into a temp file in the cache directory, opens
 * a renderer on it and shows the first or saved page; showPage and updateUi keep a single open
 * page and the button states in step. onSaveInstanceState stores the open page index, and onDetach
 * closes the page and renderer and deletes the temp file.
 */
package ch.abacus.android.abainbox.activities.peng.showpdf;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abainbox.activities.peng.BaseProcessActivityFragment;
import ch.abacus.android.abainbox.activities.peng.PdzContent;
import ch.abacus.android.abainbox.activities.peng.PdzReader;
import ch.abacus.android.abainbox.util.SafePdfPage;
import ch.abacus.android.abainbox.util.SafePdfRenderer;
import ch.abacus.android.abainbox.util.SafePdfRendererFactory;
import ch.abacus.android.abainbox.util.StringUtil;
import ch.abacus.android.abainbox.util.WidgetUtil;
import ch.abacus.android.lib.widget.TouchImageView;

import com.google.common.io.Files;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;

public class ShowPdfFragment extends BaseProcessActivityFragment {

	private static final String TAG = ShowPdfFragment.class.getSimpleName();

	private static final String STATE_CURRENT_PAGE_INDEX = "current_page_index";

	@Inject
	AbaCliKAccountManager m_AbaClikAccountManager;

	@BindView(R.id.fragment_pdf_viewer_image)
	TouchImageView m_ImageView;

	@BindView(R.id.fragment_show_pdf_button_previous)
	Button m_ButtonPrevious;

	@BindView(R.id.fragment_show_pdf_button_next)
	Button m_ButtonNext;

	@BindView(R.id.fragment_show_pdf_layout_buttons)
	ViewGroup m_LayoutButtons;

	private SafePdfRenderer m_PdfRenderer;

	private SafePdfPage m_CurrentPage;

	private File m_PdfFile;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_show_pdf, container, false);
	}

	@Override
	protected void initializeView(final View view,
	                              final Gson gson,
	                              final PdzContent pdz,
	                              final PdzReader pdzReader,
	                              final Bundle pdfSourceData) {
		final String extension = Files.getFileExtension(pdz.pdf);
		// An entry without extension gets ".pdf"; "scan.PDF" keeps ".PDF". The temp file is named
		// from the entry's base name, and a base name shorter than three characters makes
		// createTempFile throw, which ends in the catch below.
		final String suffix = "." + (StringUtil.isBlank(extension) ? "pdf" : extension);
		try {
			m_PdfFile = File.createTempFile(Files.getNameWithoutExtension(pdz.pdf), suffix, getActivity().getCacheDir());
			pdzReader.readContent(pdz.pdf, m_PdfFile);
			openRenderer();
		} catch (final Exception e) {
			// The error is shown and the method returns before any page is rendered.
			WidgetUtil.showException(getActivity(), e);
			return;
		}

		// retrieve saved current page index or use default
		int index = 0;
		// Reads the key that onSaveInstanceState writes; absent data or an absent key means page
		// 0.
		if (pdfSourceData != null) {
			index = pdfSourceData.getInt(STATE_CURRENT_PAGE_INDEX, 0);
		}

		if (m_PdfRenderer.getPageCount() <= 1) {
			m_LayoutButtons.setVisibility(View.GONE);
		}
		showPage(index);
	}

	@Override
	public void onDetach() {
		try {
			closeRenderer();
		} catch (final IOException e) {
			Log.e(TAG, null, e);
			e.printStackTrace();
		}
		super.onDetach();
	}

	@Override
	public void onSaveInstanceState(final Bundle output) {
		super.onSaveInstanceState(output);
		if (null != m_CurrentPage) {
			output.putInt(STATE_CURRENT_PAGE_INDEX, m_CurrentPage.getIndex());
		}
	}

	private void openRenderer() throws IOException {

		m_PdfRenderer = SafePdfRendererFactory.create(m_PdfFile);
	}

	private void closeRenderer() throws IOException {
		// The page is closed before the renderer; a failed delete is logged, not thrown.
		if (null != m_CurrentPage) {
			m_CurrentPage.close();
		}
		if (null != m_PdfRenderer) {
			m_PdfRenderer.close();
		}
		if (null != m_PdfFile && !m_PdfFile.delete()) {
			Log.w(TAG, "Could not delete" + m_PdfFile.getAbsolutePath());
		}
	}

	private void showPage(final int index) {
		// An index at or past the page count, such as 5 in a three-page file, returns here with
		// the current page unchanged.
		if (m_PdfRenderer.getPageCount() <= index) {
			return;
		}
		// The previous page is closed before the next is opened, so at most one page is open on
		// the renderer.
		if (null != m_CurrentPage) {
			m_CurrentPage.close();
		}

		m_CurrentPage = m_PdfRenderer.openPage(index);

		m_ImageView.setImageBitmap(m_CurrentPage.render());

		updateUi();
	}

	private void updateUi() {
		final int index = m_CurrentPage.getIndex();
		final int pageCount = m_PdfRenderer.getPageCount();

		m_ButtonPrevious.setEnabled(index != 0);
		// With three pages, index 2 gives 3 < 3, so next is disabled on the last page; index 0
		// disables previous.
		m_ButtonNext.setEnabled(index + 1 < pageCount);
	}

	public int getPageCount() {
		return m_PdfRenderer.getPageCount();
	}

	@OnClick(R.id.fragment_show_pdf_button_previous)
	void onClickPrevious() {
		showPage(m_CurrentPage.getIndex() - 1);
	}

	@OnClick(R.id.fragment_show_pdf_button_next)
	void onClickNext() {
		showPage(m_CurrentPage.getIndex() + 1);
	}
}
