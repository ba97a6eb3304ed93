/*
 * Fetches the balance PDF report for one mandant and employee over a from/to date range on a
 * background thread and writes it to essreport under the activity's files directory. It then turns
 * the file into a Uri and, back on the main thread, opens PdfViewActivity with it or shows an
 * error toast. The caller must pass the from date and the to date as the first two execute
 * arguments. Every failure step logs and returns null, and a null result leads to the toast. The
 * activity and API are held weakly, so either may be gone by the time a step runs, and each step
 * checks for that.
 */
package ch.abacus.android.abainbox.activities.ess.balance;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.pdf.PdfViewActivity;
import ch.abacus.api.gen.proj.v1.client.retrofit2.api.ProjEmployeeApi;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Async task to download the pdf report from the backend.
 */
public class DownloadReportAsyncTask extends AsyncTask<String, Void, Uri> {
    public static final String TAG = DownloadReportAsyncTask.class.getName();

    private final WeakReference<Activity> activityWeakReference;
    private final WeakReference<ProjEmployeeApi> projEmployeeApiWeakReference;
    private final String mandant;
    private final Integer employee;

    DownloadReportAsyncTask(Activity activity, ProjEmployeeApi projEmployeeApi, final Integer mandant, final Integer employee) {
        activityWeakReference = new WeakReference<>(activity);
        projEmployeeApiWeakReference = new WeakReference<>(projEmployeeApi);
        // The mandant is kept as a String because that is what the reports call takes; a null
        // mandant fails here on unboxing.
        this.mandant = Integer.toString(mandant);
        this.employee = employee;
    }

    @Override
    protected Uri doInBackground(final String... params) {
        // Needs at least the from and to dates; extra parameters are ignored, and fewer throw on
        // the background thread.
        if (params.length < 2) {
            throw new IllegalStateException("Missing report parameters.");
        }

        if (projEmployeeApiWeakReference.get() == null) {
            return null;
        }
        final ProjEmployeeApi projEmployeeApi = projEmployeeApiWeakReference.get();
        if (projEmployeeApi == null) {
            Log.d(TAG, "There was a server error.");
            return null;
        }

        final String fromDate = params[0];
        final String toDate = params[1];
        Call<byte[]> reportCall = projEmployeeApi.reports(mandant, employee, fromDate, toDate);
        Response<byte[]> response;
        try {
            // The synchronous execute is acceptable here because doInBackground runs off the main
            // thread.
            response = reportCall.execute();
        } catch (IOException e) {
            Log.d(TAG, "Could not get the report. " + e.getMessage());
            return null;
        }
        // Only HTTP 200 is accepted; any other status, including other 2xx codes, counts as a
        // failed download.
        if (response.code() != HttpURLConnection.HTTP_OK) {
            Log.d(TAG, "Download report failed. Error code " + response.code() + ": " + response.message());
            return null;
        }

        final byte[] reportData = response.body();
        // An empty body is treated like a missing one, so no zero-byte PDF gets written.
        if (reportData == null || reportData.length == 0) {
            Log.d(TAG, "Missing abacus pdf report");
            return null;
        }

        final File saveFile = saveReportFile(toDate, reportData);
        return saveFile == null ? null : getFileUri(saveFile);
    }

    @Override
    protected void onPostExecute(final Uri reportFileUri) {
        super.onPostExecute(reportFileUri);
        // show the report
        final Activity activity = activityWeakReference.get();
        // If the activity was destroyed during the download, nothing is shown.
        if (activity == null) {
            return;
        }

        if (reportFileUri != null) {
            PdfViewActivity.openPdfViewer(activity, null, reportFileUri, R.style.activityTheme_section_ess, 1, 0);
        } else {
            Toast.makeText(activityWeakReference.get(), R.string.error_message_cannot_download_balance_details, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * save the given report data to the files directory
     * @param toDate to date of the report period
     * @param reportData the report data
     * @return the file if the data could be saved, else null
     */
    private File saveReportFile(final String toDate, final byte[] reportData) {
        if (activityWeakReference.get() == null) {
            return null;
        }
        final File activityFilesDir = new File(activityWeakReference.get().getFilesDir(), "essreport");
        // The directory is created on first use, and a failed mkdirs aborts the save.
        if (!activityFilesDir.exists() && !activityFilesDir.mkdirs()) {
            Log.d(TAG, "Could not create report directory.");
            return null;
        }
        // Slashes are stripped from toDate so it cannot form subdirectories; a toDate of "a/b"
        // gives report_ab.pdf. The same toDate overwrites the earlier file.
        final File reportFile = new File(activityFilesDir, "report_" + toDate.replace("/", "") + ".pdf");
        OutputStream outputStream;
        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(reportFile));
        } catch (FileNotFoundException e) {
            Log.d(TAG, "Could not write report file.");
            return null;
        }

        try {
            // The inner finally closes the stream even when write or flush fails, and the outer
            // catch also handles an IOException thrown by close.
            try {
                outputStream.write(reportData);
                outputStream.flush();
            } finally {
                outputStream.close();
            }
        } catch (IOException e) {
            Log.d(TAG, "Could not write report file.");
            return null;
        }

        return reportFile;
    }

    /**
     * get the uri for the given file
     * @param file the file
     * @return the uri, or null if the activity is no longer available
     */
    private Uri getFileUri(final File file) {
        if (activityWeakReference.get() == null) {
            return null;
        }

        final Context context = activityWeakReference.get();
        final Uri uri;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(file);
            Log.d(TAG, "Report uri : " + uri);
        } else {
            final String authority = context.getString(R.string.provider_authority_files);
            uri = FileProvider.getUriForFile(context, authority, file);
            Log.d(TAG, "Report uri : " + uri);
        }
        return uri;
    }
}
