package ch.abacus.android.abaclik2.sync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.lib.injection.ObjectGraphHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

/**
 * Copies a file another app shared (content or file URI) into the app's attachment storage and
 * attaches it to an item. Posts {@link OnAttachmentDownloadedEvent} when the attachment is stored.
 */
public class ItemFileService extends IntentService {

    private static final String TAG = ItemFileService.class.getName();

    private static final String EXTRA_FILE = TAG + ":file";
    private static final String EXTRA_MAX_SIZE = TAG + ":maxSize";
    private static final String EXTRA_ITEM_ID = TAG + ":itemId";

    /**
     * Posted on the event bus once a copied file is attached to its item.
     */
    public static class OnAttachmentDownloadedEvent {
        public final Long itemId;

        public OnAttachmentDownloadedEvent(Long itemId) {
            this.itemId = itemId;
        }
    }

    @Inject
    ItemManager itemManager;

    @Inject
    DaoSession daoSession;

    @Inject
    EventBus eventBus;

    public ItemFileService() {
        super(ItemFileService.class.getSimpleName());
    }

    /**
     * @param fgIntent the intent the URI was received with; its read permission on the URI is
     *                 passed on to the service
     * @param uri      the file to copy
     * @param file     the local attachment file to copy to
     * @param maxSize  files larger than this many bytes are rejected
     * @param item     the stored item to attach the copy to
     */
    public static Intent createIntent(Context context, Intent fgIntent, Uri uri, File file, long maxSize, Item item) {
        final Intent intent = new Intent(context, ItemFileService.class);
        intent.setData(uri);
        if (fgIntent != null) {
            intent.addFlags(fgIntent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (fgIntent.getClipData() != null) {
                intent.setClipData(fgIntent.getClipData());
            }
        }
        intent.putExtra(EXTRA_FILE, file.getAbsolutePath());
        intent.putExtra(EXTRA_MAX_SIZE, maxSize);
        intent.putExtra(EXTRA_ITEM_ID, item.getId());
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ((ObjectGraphHolder) getApplication()).getObjectGraph().inject(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final Uri uri = intent.getData();
        final File file = new File(intent.getStringExtra(EXTRA_FILE));
        final long maxSize = intent.getLongExtra(EXTRA_MAX_SIZE, Long.MAX_VALUE);
        final long itemId = intent.getLongExtra(EXTRA_ITEM_ID, -1L);

        try {
            copy(uri, file, maxSize);
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "failed to copy " + uri, e);
            //noinspection ResultOfMethodCallIgnored
            file.delete();
            return;
        }

        final Item item = daoSession.getItemDao().load(itemId);
        if (item == null) {
            Log.e(TAG, "item " + itemId + " is gone, dropping " + file);
            //noinspection ResultOfMethodCallIgnored
            file.delete();
            return;
        }
        final Attachment attachment = itemManager.createAttachment(Attachment.Type.GENERIC, getDisplayName(uri), file);
        itemManager.attach(attachment, item);
        eventBus.post(new OnAttachmentDownloadedEvent(item.getId()));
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

    /**
     * The name the providing app gives the file, or the last segment of the URI.
     */
    private String getDisplayName(Uri uri) {
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                Log.w(TAG, "no display name for " + uri, e);
            }
        }
        return uri.getLastPathSegment();
    }
}
