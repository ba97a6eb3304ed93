/*
 * Serves a read-only, two-level tree to document pickers. queryRoots advertises one root whose top
 * document is the root folder. queryChildDocuments lists the non-deleted accounts under that
 * folder and each account's current attachments under its account folder, and openDocument returns
 * a read-only descriptor for an attachment's file. Every account or attachment id is turned into a
 * database id by parseId, then loaded and rejected with FileNotFoundException if it is missing or
 * deleted. Except queryRoots, which needs only resources, every override calls inject() first to
 * fill the injected managers and DAO session.
 */
package ch.abacus.android.abaclik2.export;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.data.AttachmentDao;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.lib.injection.ObjectGraphHolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * Offers the files of the app's entries to the system's file picker (Storage Access Framework),
 * read only: one root with a folder per account, each holding the current version of every
 * attachment of the account's entries that are not deleted.
 * <p/>
 * Document ids: {@value #ROOT_DOCUMENT_ID} for the root folder, "account:&lt;id&gt;" for an account's
 * folder and "attachment:&lt;id&gt;" for an attachment.
 */
public class DocumentsProvider extends android.provider.DocumentsProvider {

    /**
     * Identifies the single root that queryRoots reports; that root's top document is
     * ROOT_DOCUMENT_ID.
     */
    private static final String ROOT_ID = "attachments";
    private static final String ROOT_DOCUMENT_ID = "root";
    /**
     * These prefixes are followed by a numeric database id, e.g. "account:12" or "attachment:345",
     * and parseId strips them again.
     */
    private static final String ACCOUNT_PREFIX = "account:";
    private static final String ATTACHMENT_PREFIX = "attachment:";

    /**
     * Used when the caller passes a null projection; RowBuilder.add(column, value) ignores columns
     * that are not in the cursor's projection, so a narrower caller projection simply drops the
     * extra values.
     */
    private static final String[] DEFAULT_ROOT_PROJECTION = new String[]{
            Root.COLUMN_ROOT_ID, Root.COLUMN_FLAGS, Root.COLUMN_ICON, Root.COLUMN_TITLE, Root.COLUMN_DOCUMENT_ID,
    };

    private static final String[] DEFAULT_DOCUMENT_PROJECTION = new String[]{
            Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_LAST_MODIFIED, Document.COLUMN_FLAGS, Document.COLUMN_SIZE,
    };

    @Inject
    AbaCliKAccountManager accountManager;

    @Inject
    ItemManager itemManager;

    @Inject
    DaoSession daoSession;

    private boolean injected;

    @Override
    public boolean onCreate() {
        // Providers are created before the application builds its object graph, so the services
        // are injected on first use.
        return true;
    }

    /**
     * Synchronized so that concurrent binder calls inject at most once; the application context
     * must implement ObjectGraphHolder or the cast throws ClassCastException.
     */
    private synchronized void inject() {
        if (!injected) {
            ((ObjectGraphHolder) getContext().getApplicationContext()).getObjectGraph().inject(this);
            injected = true;
        }
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        final MatrixCursor result = new MatrixCursor(projection != null ? projection : DEFAULT_ROOT_PROJECTION);
        // FLAG_SUPPORTS_IS_CHILD tells the framework that isChildDocument is implemented, and
        // FLAG_LOCAL_ONLY marks the content as stored on the device.
        result.newRow()
                .add(Root.COLUMN_ROOT_ID, ROOT_ID)
                .add(Root.COLUMN_FLAGS, Root.FLAG_LOCAL_ONLY | Root.FLAG_SUPPORTS_IS_CHILD)
                .add(Root.COLUMN_ICON, R.drawable.ic_launcher)
                .add(Root.COLUMN_TITLE, getContext().getString(R.string.app_name))
                .add(Root.COLUMN_DOCUMENT_ID, ROOT_DOCUMENT_ID);
        return result;
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        inject();
        final MatrixCursor result = new MatrixCursor(projection != null ? projection : DEFAULT_DOCUMENT_PROJECTION);
        // Ids are sorted by form: first the exact root id, then the account prefix; anything else
        // is treated as an attachment id, and parseId inside loadAttachment rejects it if it lacks
        // the attachment prefix.
        if (ROOT_DOCUMENT_ID.equals(documentId)) {
            addFolder(result, ROOT_DOCUMENT_ID, getContext().getString(R.string.app_name));
        } else if (documentId.startsWith(ACCOUNT_PREFIX)) {
            addAccount(result, loadAccount(documentId));
        } else {
            addAttachment(result, loadAttachment(documentId));
        }
        return result;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) throws FileNotFoundException {
        inject();
        final MatrixCursor result = new MatrixCursor(projection != null ? projection : DEFAULT_DOCUMENT_PROJECTION);
        // Only the root and the account folders have children, so an attachment id or any other id
        // is reported as not a folder.
        if (ROOT_DOCUMENT_ID.equals(parentDocumentId)) {
            for (AbaCliKAccount account : accountManager.loadAllNonDeleted()) {
                addAccount(result, account);
            }
        } else if (parentDocumentId.startsWith(ACCOUNT_PREFIX)) {
            // loadAccount throws for a missing or deleted account, so a stale folder id gives
            // FileNotFoundException rather than an empty list.
            for (Attachment attachment : loadAttachments(loadAccount(parentDocumentId))) {
                addAttachment(result, attachment);
            }
        } else {
            throw new FileNotFoundException("not a folder: " + parentDocumentId);
        }
        return result;
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws FileNotFoundException {
        inject();
        // Only the exact mode "r" is accepted; every other mode string, including "rw" and "w", is
        // refused.
        if (!"r".equals(mode)) {
            throw new FileNotFoundException("read only: " + documentId);
        }
        // An unknown or deleted attachment already throws in loadAttachment; a record whose file
        // is absent on disk is refused just below.
        final File file = itemManager.getAttachmentFile(loadAttachment(documentId));
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException("no file for " + documentId);
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        inject();
        try {
            if (ROOT_DOCUMENT_ID.equals(parentDocumentId)) {
                // Under the root, any id with a known prefix counts as a descendant without a
                // database lookup, so attachment ids pass as well as account ids.
                return documentId.startsWith(ACCOUNT_PREFIX) || documentId.startsWith(ATTACHMENT_PREFIX);
            }
            if (parentDocumentId.startsWith(ACCOUNT_PREFIX) && documentId.startsWith(ATTACHMENT_PREFIX)) {
                // An attachment is inside an account folder when its entry's account id equals
                // that folder's account id; a missing or deleted attachment or account throws and
                // is answered with false below.
                final Item item = loadAttachment(documentId).getItem();
                return item != null && item.getAccountId() != null
                        && item.getAccountId().equals(loadAccount(parentDocumentId).getId());
            }
        } catch (FileNotFoundException e) {
            // Malformed ids and missing or deleted records all mean "not a child".
            return false;
        }
        return false;
    }

    /**
     * Folders have flag 0 and no size or date, so pickers cannot write, delete or rename them.
     */
    private static void addFolder(MatrixCursor result, String documentId, String name) {
        result.newRow()
                .add(Document.COLUMN_DOCUMENT_ID, documentId)
                .add(Document.COLUMN_MIME_TYPE, Document.MIME_TYPE_DIR)
                .add(Document.COLUMN_DISPLAY_NAME, name)
                .add(Document.COLUMN_FLAGS, 0)
                .add(Document.COLUMN_SIZE, null)
                .add(Document.COLUMN_LAST_MODIFIED, null);
    }

    private static void addAccount(MatrixCursor result, AbaCliKAccount account) {
        addFolder(result, ACCOUNT_PREFIX + account.getId(), account.getName());
    }

    private void addAttachment(MatrixCursor result, Attachment attachment) {
        final File file = itemManager.getAttachmentFile(attachment);
        // The display name falls back from the label to the stored file name; the MIME type falls
        // back from the stored type to the ItemManager guess and then to application/octet-stream.
        final String name = attachment.getLabel() != null ? attachment.getLabel() : attachment.getFile();
        final String mimeType = attachment.getMimeType() != null
                ? attachment.getMimeType()
                : itemManager.getAttachmentMimeType(attachment);
        // Size and modification time come from the file when it exists on disk; otherwise the size
        // is null and the time falls back to the added-at date in epoch milliseconds, or to null.
        result.newRow()
                .add(Document.COLUMN_DOCUMENT_ID, ATTACHMENT_PREFIX + attachment.getId())
                .add(Document.COLUMN_MIME_TYPE, mimeType != null ? mimeType : "application/octet-stream")
                .add(Document.COLUMN_DISPLAY_NAME, name)
                .add(Document.COLUMN_FLAGS, 0)
                .add(Document.COLUMN_SIZE, file != null && file.isFile() ? file.length() : null)
                .add(Document.COLUMN_LAST_MODIFIED, file != null && file.isFile() ? file.lastModified()
                        : attachment.getAddedAt() != null ? attachment.getAddedAt().getTime() : null);
    }

    private AbaCliKAccount loadAccount(String documentId) throws FileNotFoundException {
        // parseId throws for an id without the account prefix or with a non-numeric tail such as
        // "account:x".
        final AbaCliKAccount account = accountManager.loadById(parseId(documentId, ACCOUNT_PREFIX));
        if (account == null || account.getDeleted()) {
            throw new FileNotFoundException("no account " + documentId);
        }
        return account;
    }

    private Attachment loadAttachment(String documentId) throws FileNotFoundException {
        final Attachment attachment = daoSession.getAttachmentDao().load(parseId(documentId, ATTACHMENT_PREFIX));
        if (attachment == null || attachment.getDeleted()) {
            throw new FileNotFoundException("no attachment " + documentId);
        }
        return attachment;
    }

    /**
     * Turns "attachment:345" with the prefix "attachment:" into 345; a wrong prefix, an empty tail
     * or a number outside the long range all become FileNotFoundException, so callers report an
     * unknown document.
     */
    private static long parseId(String documentId, String prefix) throws FileNotFoundException {
        if (!documentId.startsWith(prefix)) {
            throw new FileNotFoundException("unknown document " + documentId);
        }
        try {
            return Long.parseLong(documentId.substring(prefix.length()));
        } catch (NumberFormatException e) {
            throw new FileNotFoundException("unknown document " + documentId);
        }
    }

    /**
     * The current versions of the attachments of the account's entries that are not deleted,
     * newest first.
     */
    private List<Attachment> loadAttachments(AbaCliKAccount account) {
        // Rows must be attachments that are not deleted and whose joined entry belongs to this
        // account and is not deleted either.
        final QueryBuilder<Attachment> queryBuilder = daoSession.getAttachmentDao().queryBuilder();
        queryBuilder.where(AttachmentDao.Properties.Deleted.eq(false));
        queryBuilder.join(AttachmentDao.Properties.ItemId, Item.class)
                .where(ItemDao.Properties.AccountId.eq(account.getId()), ItemDao.Properties.Deleted.eq(false));
        // only the highest version of each document, like the attachment lists of the entries
        queryBuilder.where(new WhereCondition.StringCondition("T." +
                AttachmentDao.Properties.Version.columnName + " = (SELECT MAX(A." + AttachmentDao
                .Properties.Version.columnName + ") FROM ATTACHMENT A " +
                "WHERE A." + AttachmentDao.Properties.DocumentId.columnName + " = T." +
                AttachmentDao.Properties.DocumentId.columnName + ")"));
        // The raw condition refers to the main table by greenDAO's alias T and keeps a row only
        // when its version equals the largest version among every ATTACHMENT row with the same
        // document id, whatever that row's deleted flag; e.g. versions 1, 2 and 3 of one document
        // leave only version 3.
        queryBuilder.orderDesc(AttachmentDao.Properties.AddedAt);
        // Runs the query and returns all matching rows, which is an empty list when the account
        // has no current attachments.
        return queryBuilder.list();
    }
}
