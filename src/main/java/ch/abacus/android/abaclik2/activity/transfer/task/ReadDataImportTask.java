/*
 * Reads a data import in the background from a content URI that points to a zip archive. The first
 * zip entry is parsed as JSON into a DataImport with the injected Gson, and the result is wrapped
 * in Result. It returns null when the resolver gives no stream or the archive has no entries. Gson
 * must be injected before execute runs.
 */
package ch.abacus.android.abaclik2.activity.transfer.task;

import android.content.Context;
import android.net.Uri;

import ch.abacus.android.abaclik2.activity.transfer.DataImport;
import ch.abacus.android.lib.util.concurrent.BaseTask;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipInputStream;

import javax.inject.Inject;

public class ReadDataImportTask extends BaseTask<ReadDataImportTask.Result> {

    private Parameters parameters;
    @Inject
    Gson gson;

    public ReadDataImportTask(Context context, Parameters parameters) {
        super(context);
        this.parameters = parameters;
    }

    @Override
    public Result execute(TaskCallbacks callbacks) throws Exception {
        Thread.sleep(1000);
        try (InputStream in = getContext().getContentResolver().openInputStream(parameters.dataImportUri)) {
            if (in == null) {
                return null;
            }
            try (ZipInputStream zis = new ZipInputStream(in)) {
                // go to the first entry, the import data is read from it; without one there is none
                if (zis.getNextEntry() == null) {
                    return null;
                }
                // Only the bytes of the first entry are read, and any later entries are ignored.
                try (InputStreamReader reader = new InputStreamReader(zis)) {
                    // A malformed entry makes Gson throw, and the exception leaves execute after
                    // each stream has been closed.
                    DataImport dataImport = gson.fromJson(reader, DataImport.class);
                    Result result = new Result();
                    result.dataImport = dataImport;
                    return result;
                }
            }
        }
    }

    public static class Result {
		public DataImport dataImport;
	}

    public static class Parameters {
        public Uri dataImportUri;
    }
}
