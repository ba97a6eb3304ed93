package ch.abacus.android.abaclik2.sync;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import ch.abacus.android.abaclik2.persistence.FileStore;
import ch.abacus.android.lib.service.BaseIntentService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

/**
 * Copies a file another app shared (content or file URI) into the download directory of the app's
 * {@link FileStore}, one request after the other, so it stays readable after the sharing app's
 * permission ends. Unlike {@link ItemFileService} the copy is not attached to an item: the result is
 * posted as {@link OnFileDownloadedEvent} with the local file, or {@link OnFileDownloadFailedEvent}.
 */
public class FileService extends BaseIntentService {

    private static final String TAG = FileService.class.getName();

    private static final String EXTRA_MAX_SIZE = TAG + ":maxSize";

    /**
     * Posted on the event bus once a file is copied.
     */
    public static class OnFileDownloadedEvent {
        /** The shared file. */
        public final Uri uri;
        /** The local copy. */
        public final File file;

        public OnFileDownloadedEvent(Uri uri, File file) {
            this.uri = uri;
            this.file = file;
        }
    }

    /**
     * Posted on the event bus if a file cannot be copied; no local file is left.
     */
    public static class OnFileDownloadFailedEvent {
        public final Uri uri;
        public final Throwable error;

        public OnFileDownloadFailedEvent(Uri uri, Throwable error) {
            this.uri = uri;
            this.error = error;
        }
    }

    @Inject
    FileStore fileStore;

    @Inject
    EventBus eventBus;

    /**
     * @param fgIntent the intent the URI was received with; its read permission on the URI is
     *                 passed on to the service
     * @param uri      the file to copy
     * @param maxSize  files larger than this many bytes are rejected
     */
    public static Intent createIntent(Context context, Intent fgIntent, Uri uri, long maxSize) {
        final Intent intent = new Intent(context, FileService.class);
        intent.setData(uri);
        if (fgIntent != null) {
            intent.addFlags(fgIntent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (fgIntent.getClipData() != null) {
                intent.setClipData(fgIntent.getClipData());
            }
        }
        intent.putExtra(EXTRA_MAX_SIZE, maxSize);
        return intent;
    }

    @Override
    protected void onIntent(Intent intent) {
        if (intent == null || intent.getData() == null) {
            return;
        }
        final Uri uri = intent.getData();
        final long maxSize = intent.getLongExtra(EXTRA_MAX_SIZE, Long.MAX_VALUE);
        final File file = fileStore.newDownloadFile();
        if (file == null) {
            eventBus.post(new OnFileDownloadFailedEvent(uri, new IOException("no download directory")));
            return;
        }

        try {
            copy(uri, file, maxSize);
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "failed to copy " + uri, e);
            //noinspection ResultOfMethodCallIgnored
            file.delete();
            eventBus.post(new OnFileDownloadFailedEvent(uri, e));
            return;
        }
        eventBus.post(new OnFileDownloadedEvent(uri, file));
    }

    private void copy(Uri uri, File file, long maxSize) throws IOException {
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            final byte[] buffer = new byte[8192];
            long size = 0;
            int n;
            while ((n = in.read(buffer)) >= 0) {
                size += n;
                if (size > maxSize) {
                    throw new IOException("file larger than " + maxSize + " bytes: " + uri);
                }
                out.write(buffer, 0, n);
            }
        }
    }
}
