/*
 * Decides how a PDF attachment gets shown and, when the internal viewer is used, hosts it. The
 * static openPdfViewer overloads either start this activity through createIntent or hand the file
 * or Uri to an external app, and they show an error when neither is possible. When the activity
 * itself starts, onCreate reads the intent extras and adds a PdfFragment to the fragment
 * container. The intent type carries the media type that the fragment checks before it renders
 * anything.
 */
package ch.abacus.android.abaclik2.activity.pdf;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abainbox.util.FileUtil;
import ch.abacus.android.abainbox.util.StringUtil;
import ch.abacus.android.abainbox.util.ViewUtil;
import ch.abacus.android.abainbox.util.WidgetUtil;
import ch.abacus.android.lib.annotation.InjectContent;

import com.google.common.io.Files;
import com.google.common.net.MediaType;

import java.io.File;

/**
 * Shows a PDF attachment. Falls back to an external viewer
 */
@InjectContent(R.layout.pdf_view_activity)
public class PdfViewActivity extends AbaCliKActivity {
    private static final String TAG = PdfViewActivity.class.getName();
    private static final String EXTRA_TITLE = PdfViewActivity.TAG + ":title";
    private static final String EXTRA_FILE = PdfViewActivity.TAG + ":file";
    private static final String EXTRA_URI = PdfViewActivity.TAG + ":uri";
    private static final String EXTRA_PAGE_INDEX = PdfViewActivity.TAG + ":index";

    /**
     * Because this is false, hasInternalPdfViewer returns false and both openPdfViewer overloads
     * take the external-viewer path.
     */
    public static final boolean USE_INTERNAL_PDF_VIEWER = false;
    /**
     * Same value the fragment sets when the PDF cannot be opened, so callers can detect that
     * failure in onActivityResult.
     */
    public static final int RESULT_CODE_UNEXPECTED_ERROR = 1;

    public static Intent createIntent(Context context, String title, File file, int themeResId, int pageNumber) {
        final Intent intent = new Intent(context, PdfViewActivity.class);
        // The PDF type string set here is what PdfFragment compares against before it builds the
        // pager.
        intent.setType(MediaType.PDF.toString());
        intent.putExtra(ActivityUtils.EXTRA_THEME, themeResId);
        intent.putExtra(PdfViewActivity.EXTRA_FILE, file);
        // pageNumber is stored as the zero-based start index, which the fragment clamps to the
        // document's range.
        intent.putExtra(PdfViewActivity.EXTRA_PAGE_INDEX, pageNumber);
        intent.putExtra(PdfViewActivity.EXTRA_TITLE, title);

        return intent;
    }

    public static Intent createIntent(Context context, String title, Uri uri, int themeResId, int pageNumber) {
        final Intent intent = new Intent(context, PdfViewActivity.class);
        intent.setType(MediaType.PDF.toString());
        intent.putExtra(ActivityUtils.EXTRA_THEME, themeResId);
        intent.putExtra(PdfViewActivity.EXTRA_URI, uri);
        intent.putExtra(PdfViewActivity.EXTRA_PAGE_INDEX, pageNumber);
        intent.putExtra(PdfViewActivity.EXTRA_TITLE, title);

        return intent;
    }

    /**
     * Tries three options in order: the internal viewer, then a native viewer through FileUtil,
     * then an error message.
     */
    public static void openPdfViewer(Activity activity, String caption, File file, int themeRes, int requestCode, int pageNumber) {
        if (PdfViewActivity.hasInternalPdfViewer()) {
            final Intent intent = PdfViewActivity.createIntent(activity, caption, file, themeRes, pageNumber);
            activity.startActivityForResult(intent, requestCode);
            ViewUtil.applyTransitionsDrillDown(activity);

        } else if (FileUtil.canDisplayPdfNative(activity)) {
            String name = file.getName();
            // A name without an extension gets ".pdf" appended, e.g. "invoice" becomes
            // "invoice.pdf", while "scan.PDF" is left unchanged.
            if (StringUtil.isBlank(Files.getFileExtension(name))) {
                name = name + ".pdf";
            }
            FileUtil.displayNative(activity, file, name, requestCode);

        } else {
            // No possibility to display the PDF
            WidgetUtil.showError(activity, activity.getString(R.string.error_unsupported_attachment_pdf));
        }
    }

    public static void openPdfViewer(Activity activity, String caption, Uri uri, int themeRes, int requestCode, int pageNumber) {
        if (PdfViewActivity.hasInternalPdfViewer()) {
            final Intent intent = PdfViewActivity.createIntent(activity, caption, uri, themeRes, pageNumber);
            activity.startActivityForResult(intent, requestCode);
            ViewUtil.applyTransitionsDrillDown(activity);

        } else {
            final Intent target = new Intent(Intent.ACTION_VIEW);
            // Grants the receiving app read access to the Uri, which it would otherwise lack for
            // content Uris owned by this app.
            target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            target.setDataAndType(uri, "application/pdf");

            try {
                // Throws ActivityNotFoundException when no installed app handles application/pdf,
                // and that case is reported as an error instead of crashing.
                activity.startActivityForResult(target, requestCode);
            } catch (final ActivityNotFoundException e) {
                Log.e(PdfViewActivity.TAG, "failed to open file", e);
                // No possibility to display the PDF
                WidgetUtil.showError(activity, activity.getString(R.string.error_unsupported_attachment_pdf));
            }
        }
    }

    @SuppressWarnings("deprecation")
    public static boolean isPdfFile(String fileName) {
        // Files.getFileExtension returns an empty string for names without a dot, and such names
        // end up as not-PDF.
        String extension = Files.getFileExtension(fileName);
        if (!StringUtil.isBlank(extension)) {
            // Lowercased before the lookup because MimeTypeMap matches lowercase extensions, so
            // "Report.PDF" is still recognised.
            extension = extension.toLowerCase();
        }

        final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // An unknown extension yields a null MIME type and therefore false; otherwise the type is
        // parsed and compared with the PDF media type.
        return mimeType != null && MediaType.parse(mimeType).is(MediaType.PDF);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String title = getIntent().getStringExtra(EXTRA_TITLE);
        // A null or blank title keeps the activity's default title.
        if (!StringUtil.isBlank(title)) {
            // show the file name
            setTitle(title);
        }

        final File file = getFile();
        final PdfFragment pdfFragment;
        // A File extra takes priority over a Uri extra, matching the order PdfFragment uses for
        // its own arguments.
        if (file != null) {
            pdfFragment = PdfFragment.newInstance(file, getMediaType(), getStartPageIndex());
        } else {
            pdfFragment = PdfFragment.newInstance(getUri(), getMediaType(), getStartPageIndex());
        }

        final FragmentManager fragmentManager = getSupportFragmentManager();

        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment is placed into the fragment_container view of the injected
        // pdf_view_activity layout.
        fragmentTransaction.add(R.id.fragment_container, pdfFragment);
        fragmentTransaction.commit();
    }

    private File getFile() {
        return (File) getIntent().getSerializableExtra(EXTRA_FILE);
    }

    private Uri getUri() {
        return getIntent().getParcelableExtra(EXTRA_URI);
    }

    private int getStartPageIndex() {
        return getIntent().getIntExtra(EXTRA_PAGE_INDEX, 0);
    }

    private String getMediaType() {
        return getIntent().getType();
    }

    public static boolean hasInternalPdfViewer() {
        // Returns the compile-time constant, so this value never changes while the app runs.
        return USE_INTERNAL_PDF_VIEWER;
    }
}
