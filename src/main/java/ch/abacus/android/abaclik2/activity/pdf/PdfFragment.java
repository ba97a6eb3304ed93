/*
 * Displays a PDF as one swipeable page per view, loading from either a File or a content Uri
 * passed in the fragment arguments. The argument bundle is written by newInstance and read back in
 * onCreateView, which builds the pager only when the media type is exactly the PDF type string.
 * PdfPagerAdapter owns the SafePdfRenderer and inflates a page layout for each position, and each
 * page's bitmap is rendered off the UI thread by a LoadPdfBitmap task. A "current / total" label
 * is refreshed and faded out again whenever the pager scrolls or comes to rest.
 */
package ch.abacus.android.abaclik2.activity.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.attachment.AttachmentView;
import ch.abacus.android.abainbox.util.SafePdfPage;
import ch.abacus.android.abainbox.util.SafePdfRenderer;
import ch.abacus.android.abainbox.util.SafePdfRendererFactory;

import com.google.common.net.MediaType;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Shows the pages of a PDF in a pager
 */
public class PdfFragment extends Fragment {
    private static final String TAG = PdfViewActivity.class.getName();
    /**
     * Keys are prefixed with TAG to keep them apart from other bundle entries; each newInstance
     * overload writes only one of EXTRA_FILE or EXTRA_URI.
     */
    private static final String EXTRA_FILE = PdfFragment.TAG + ":file";
    private static final String EXTRA_URI = PdfFragment.TAG + ":uri";
    private static final String EXTRA_MEDIA_TYPE = PdfFragment.TAG + ":mediaType";
    private static final String EXTRA_PAGE_INDEX = PdfFragment.TAG + ":index";

    private static final int PDF_BACKGROUND_COLOR = Color.LTGRAY;

    /**
     * Result handed back to the host activity when the renderer cannot be opened, just before that
     * activity is finished.
     */
    private static final int RESULT_CODE_UNEXPECTED_ERROR = 1;

    private ViewPager pdfViewPager;
    private PdfPagerAdapter pdfAdapter;
    private TextView pageCount;

    /**
     * Stores the arguments in a Bundle so they survive fragment recreation; index is zero-based
     * and is clamped later in setupPdfViewPager.
     */
    public static PdfFragment newInstance(File file, String mediaType, int index) {
        PdfFragment pdfFragment = new PdfFragment();

        final Bundle arguments = new Bundle();
        arguments.putSerializable(EXTRA_FILE, file);
        arguments.putString(EXTRA_MEDIA_TYPE, mediaType);
        arguments.putInt(EXTRA_PAGE_INDEX, index);

        pdfFragment.setArguments(arguments);

        return pdfFragment;
    }

    public static PdfFragment newInstance(Uri uri, String mediaType, int index) {
        PdfFragment pdfFragment = new PdfFragment();

        final Bundle arguments = new Bundle();
        arguments.putParcelable(EXTRA_URI, uri);
        arguments.putString(EXTRA_MEDIA_TYPE, mediaType);
        arguments.putInt(EXTRA_PAGE_INDEX, index);

        pdfFragment.setArguments(arguments);

        return pdfFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_pdf_view, container, false);

        this.pdfViewPager = view.findViewById(R.id.pdfPager);
        this.pageCount = view.findViewById(R.id.pageCount);

        // Any other media type, including null, leaves the inflated layout with no adapter and an
        // empty pager.
        final String mediaType = getMediaType();
        if (MediaType.PDF.toString().equals(mediaType)) {
            // A File argument takes priority, and the Uri is read only when no File was stored.
            final File file = getFile();
            if (file != null) {
                setupPdfViewPager(file);
            } else {
                setupPdfViewPager(getUri());
            }
        }

        return view;
    }

    /**
     * On an IOException nothing is shown; instead the host activity gets
     * RESULT_CODE_UNEXPECTED_ERROR and is finished.
     */
    private void setupPdfViewPager(File file) {
        try {
            final PdfPagerAdapter adapter = new PdfPagerAdapter(requireContext(), file);
            setupPdfViewPager(adapter);
        } catch (final IOException e) {
            Log.d(TAG, "Could not create PdfPagerAdapter", e);
            requireActivity().setResult(RESULT_CODE_UNEXPECTED_ERROR);
            requireActivity().finish();
        }
    }

    private void setupPdfViewPager(Uri uri) {
        try {
            final PdfPagerAdapter adapter = new PdfPagerAdapter(requireContext(), uri);
            setupPdfViewPager(adapter);
        } catch (final IOException e) {
            Log.d(TAG, "Could not create PdfPagerAdapter", e);
            requireActivity().setResult(RESULT_CODE_UNEXPECTED_ERROR);
            requireActivity().finish();
        }
    }

    private void setupPdfViewPager(PdfPagerAdapter pdfAdapter) {
        // Kept in a field because setPageCount reads the page total from it on every scroll event.
        this.pdfAdapter = pdfAdapter;

        // The adapter is set before the start page is chosen so the pager already knows how many
        // pages exist.
        pdfViewPager.setAdapter(pdfAdapter);
        int pageIndex = getStartPageIndex();
        // Out-of-range start indexes fall back to the first page, e.g. index 5 in a 3-page
        // document, or -1, becomes 0.
        if (pageIndex >= pdfAdapter.getCount() || pageIndex < 0) {
            pageIndex = 0;
        }
        pdfViewPager.setCurrentItem(pageIndex);
        setPageCount(pageIndex);
        pdfViewPager.setPageMargin(10);
        pdfViewPager.setBackgroundColor(PDF_BACKGROUND_COLOR);

        startPageCountAnimation();

        pdfViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // During a drag, position is the leftmost visible page, so the label follows the
                // swipe and the fade-out restarts on every scroll step.
                setPageCount(position);
                pageCount.clearAnimation();
                startPageCountAnimation();
            }

            @Override
            public void onPageSelected(int position) {
                // seems that we can ignore this
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // When scrolling stops the label is set from the settled current item, correcting
                // any value left by the last onPageScrolled call.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // ensure to show correct page count info when no scrolling is in progress
                    setPageCount(pdfViewPager.getCurrentItem());
                    startPageCountAnimation();
                }
            }
        });
    }

    private void setPageCount(int pageIndex) {
        // Shows a one-based page number over the total, e.g. index 0 of a 3-page PDF gives "1 /
        // 3".
        pageCount.setText(String.format(Locale.getDefault(), "%d / %d", pageIndex + 1, pdfAdapter.getCount()));
    }

    private void startPageCountAnimation() {
        // Loaded fresh on each call, so every restart plays the fade-out from its beginning.
        final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.image_view_page_count_fade_out);
        pageCount.startAnimation(animation);
    }

    private File getFile() {
        return (File) requireArguments().getSerializable(EXTRA_FILE);
    }

    private Uri getUri() {
        return requireArguments().getParcelable(EXTRA_URI);
    }

    private String getMediaType() {
        return requireArguments().getString(EXTRA_MEDIA_TYPE);
    }

    private int getStartPageIndex() {
        // Defaults to the first page when no index was stored.
        return requireArguments().getInt(EXTRA_PAGE_INDEX, 0);
    }

    /**
     * Holds the only strong reference to the renderer for as long as the pager uses this adapter.
     * The constructors throw IOException when the renderer cannot be created.
     */
    private static class PdfPagerAdapter extends PagerAdapter {
        private final LayoutInflater layoutInflater;
        private final SafePdfRenderer pdfRenderer;

        PdfPagerAdapter(Context context, File file) throws IOException {
            this.layoutInflater = LayoutInflater.from(context);
            this.pdfRenderer = SafePdfRendererFactory.create(file);
        }

        PdfPagerAdapter(Context context, Uri uri) throws IOException {
            this.layoutInflater = LayoutInflater.from(context);
            this.pdfRenderer = SafePdfRendererFactory.create(context, uri);
        }

        @Override
        public int getCount() {
            // Delegates to the renderer, so the number of pager pages always equals the PDF's page
            // count.
            return pdfRenderer.getPageCount();
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup collection, int position) {
            final View layout = layoutInflater.inflate(R.layout.pdf_page, collection, false);
            // Positions outside the page range still get an inflated, empty layout, but no render
            // task is started for them.
            if (position < getCount() && position >= 0) {
                final AttachmentView view = layout.findViewById(R.id.attachmentView);
                final LoadPdfBitmap task = new LoadPdfBitmap(pdfRenderer, view);
                // Rendering runs in the background, so the page appears empty until onPostExecute
                // sets the bitmap.
                task.execute(position);
            }
            // The inflated layout is added to the pager and returned as the page key, which
            // isViewFromObject then compares by identity.
            collection.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup collection, int position, @NonNull Object view) {
            // The cast requires the root of the pdf_page layout to be a LinearLayout; any other
            // root type makes this throw a ClassCastException.
            collection.removeView((LinearLayout) view);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        /**
         * Weak references keep a pending task from holding the renderer or the page view alive; if
         * either one has been collected, the work is skipped.
         */
        private static class LoadPdfBitmap extends AsyncTask<Integer, Integer, Bitmap> {
            final WeakReference<SafePdfRenderer> pdfRendererWeakReference;
            final WeakReference<AttachmentView> imageViewWeakReference;

            LoadPdfBitmap(SafePdfRenderer pdfRenderer, AttachmentView imageView) {
                this.pdfRendererWeakReference = new WeakReference<>(pdfRenderer);
                this.imageViewWeakReference = new WeakReference<>(imageView);
            }

            @Override
            protected Bitmap doInBackground(Integer... params) {
                final SafePdfRenderer pdfRenderer = pdfRendererWeakReference.get();
                // Falls back to page 0 when execute is called without a position.
                int position = 0;
                if (params.length > 0) {
                    position = params[0];
                }

                Bitmap bitmap = null;
                if (pdfRenderer != null) {
                    // The page is closed right after rendering, so only one page is open per task.
                    final SafePdfPage page = pdfRenderer.openPage(position);
                    bitmap = page.render();
                    page.close();
                }

                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                final AttachmentView imageView = imageViewWeakReference.get();
                if (imageView != null) {
                    // The bitmap may be null when the renderer was already gone, and that null is
                    // passed on unchanged.
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

}
