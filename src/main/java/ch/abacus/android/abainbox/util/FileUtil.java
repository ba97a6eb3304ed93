/*
 * Hands local files to other apps for display. It checks whether any activity can view PDFs and
 * launches an external viewer chosen by the MIME type derived from a file name's extension.
 * Failures are reported through WidgetUtil messages instead of being thrown.
 */
package ch.abacus.android.abainbox.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.export.ExtensibleFileProvider;

import com.google.common.io.Files;

import java.io.File;
import java.util.List;

public class FileUtil {

	public static boolean canDisplayPdfNative(Context context) {
		Intent test = new Intent(Intent.ACTION_VIEW);
		// The file need not exist, because only the intent's resolution is queried;
		// MATCH_DEFAULT_ONLY limits the result to activities that accept the default category.
		test.setDataAndType(Uri.fromFile(new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "test.pdf")), "application/pdf");
		List<ResolveInfo> resolvedActivities = context.getPackageManager().queryIntentActivities(test, PackageManager.MATCH_DEFAULT_ONLY);
		return (resolvedActivities.size() > 0);
	}

	public static void displayNative(final Activity activity, final File file, final int requestCode) {
		try {
			String extension = Files.getFileExtension(file.getName());
			// MimeTypeMap looks up lower-case extensions, so "Report.PDF" becomes "pdf" and maps
			// to application/pdf. A name without a dot gives an empty extension, no MIME type and
			// the error message.
			if (!StringUtil.isBlank(extension)) { extension = extension.toLowerCase(); }
			final MimeTypeMap mimeTypes = MimeTypeMap.getSingleton();
			final String mimeType = mimeTypes.getMimeTypeFromExtension(extension);
			if (StringUtil.isBlank(mimeType)) {
				WidgetUtil.showError(activity, "No mime type registered");
				return;
			}
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), mimeType);
			activity.startActivityForResult(intent, requestCode);
		}
		catch (final Exception e) {
			WidgetUtil.showException(activity, e);
		}
	}

	/**
	 * Takes the MIME type from fileName rather than from the stored file's own name. It shares the
	 * file through the content provider with a read grant, so the receiving app can open it
	 * without direct file access.
	 */
	public static void displayNative(final Activity activity, final File file, final String fileName, final int requestCode) {
		final String mimeType;
		try {
			String extension = Files.getFileExtension(fileName);
			if (!StringUtil.isBlank(extension)) { extension = extension.toLowerCase(); }
			final MimeTypeMap mimeTypes = MimeTypeMap.getSingleton();

			mimeType = mimeTypes.getMimeTypeFromExtension(extension);
			if (StringUtil.isBlank(mimeType)) {
				WidgetUtil.showError(activity, "No mime type registered");
				return;
			}
		}
		catch (final Exception e) {
			WidgetUtil.showException(activity, e);
			return;
		}

		try {
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(ExtensibleFileProvider.getUriForFile(activity, Constants.CONTENT_AUTHORITY_FILES, file), mimeType);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			activity.startActivityForResult(intent, requestCode);
		}
		catch (final Exception e) {
			// Any launch failure, such as no app handling the type, is reported as an unsupported
			// attachment.
			WidgetUtil.showError(activity, activity.getString(R.string.error_unsupported_attachment));
		}
	}
}
