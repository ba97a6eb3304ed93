package ch.abacus.android.abaclik2.manager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.sqlite.db.SupportSQLiteDatabase;
import ch.abacus.android.abaclik2.activity.signature.SignatureDetailsActivity;
import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.data.AttachmentDao;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemMetadata;
import ch.abacus.android.abaclik2.data.ItemMetadataDao;
import ch.abacus.android.abaclik2.data.ItemProperty;
import ch.abacus.android.abaclik2.data.ItemPropertyDao;
import ch.abacus.android.abaclik2.data.TimeSpan;
import ch.abacus.android.abaclik2.data.TimeSpanDao;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.persistence.FileStore;
import ch.abacus.android.abaclik2.persistence.filter.internal.RawStatementBuilder;
import ch.abacus.android.abaclik2.sync.ItemFileService;
import ch.abacus.android.abainbox.util.UuidGenerator;
import ch.abacus.android.data.Unit;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.lib.util.android.MimeUtils;
import ch.abacus.android.persistence.Order;
import ch.abacus.android.persistence.SQLiteUtils;
import com.google.common.collect.Iterables;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import javax.inject.Singleton;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

@Singleton
public class ItemManager
{
    private static final String TAG;
    private final SupportSQLiteDatabase db;
    private final DaoSession daoSession;
    private final FileStore fileStore;
    private final UuidGenerator uuidGenerator;

    public enum TimerCommand
    {
        PAUSE,
        START,
        STOP
    }

    public class ItemMutabilityInfo
    {
        public boolean locked;
        public boolean editable;
        public boolean startDateEditable;
        public boolean endDateEditable;
    }

    /**
     * Deletes the item together with its attachments, time spans, metadata, properties and
     * location. It opens no transaction of its own, so a failure partway leaves the earlier
     * deletes in place unless the caller wraps the call in one.
     */
    private void purgeItemNonTransactional(Item item)
    {
        if (item.getId() == null)
        {
            throw new IllegalArgumentException();
        }
        // The running timer is paused before the time spans are deleted. A failure here is only
        // logged so the purge still goes ahead.
        try
        {
            pauseTimerNonTransactional(item, ZoneTrigger.Type.MANUALLY);
        } catch (Exception e)
        {
            Log.e(TAG, "failed to pause timer during purge", e);
        }
        List<Attachment> attachments = item.getAttachments();
        for (Attachment attachment : attachments)
        {
            purgeAttachmentNonTransactional(attachment);
        }
        QueryBuilder<TimeSpan> timeSpanQuery = daoSession.getTimeSpanDao().queryBuilder();
        timeSpanQuery.where(TimeSpanDao.Properties.ItemId.eq(item.getId()));
        // Bulk deletes leave any already loaded time span entities in the session cache.
        timeSpanQuery
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
        QueryBuilder<ItemMetadata> metadataQuery = daoSession.getItemMetadataDao().queryBuilder();
        metadataQuery.where(ItemMetadataDao.Properties.ItemId.eq(item.getId()));
        metadataQuery
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
        QueryBuilder<ItemProperty> propertyQuery = daoSession.getItemPropertyDao().queryBuilder();
        propertyQuery.where(ItemPropertyDao.Properties.ItemId.eq(item.getId()));
        propertyQuery
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
        if (item.getLocation() != null && item.getLocation().getId() != null)
        {
            daoSession.getGeoObjectDao().delete(item.getLocation());
        }
        // Child rows are removed before the item row itself.
        item.setDeleted(true);
        daoSession.getItemDao().delete(item);
    }

    private void purgeAttachmentNonTransactional(Attachment attachment)
    {
        attachment.setDeleted(true);
        daoSession.getAttachmentDao().delete(attachment);
    }


    /**
     * @param item        the item to control the timer of
     * @param triggerType the type of the trigger that wants to control the timer
     * @throws IllegalStateException if the timer could not be paused
     */
    private void pauseTimerNonTransactional(Item item, ZoneTrigger.Type triggerType) throws IllegalStateException
    {
        // Only an item with an active time span is paused; otherwise this does nothing and never
        // throws.
        boolean activeTimeSpan = getActiveTimeSpan(item).isPresent();
        if (activeTimeSpan && !controlTimerNonTransactional(item, TimerCommand
                .PAUSE, new Date(), triggerType))
        {
            throw new IllegalStateException("Failed to pause timer");
        }
    }

    public boolean isEditable(Item item)
    {
        Item.Status status = item.getStatusEnum();

        return Item.Status.isEditable(status);
    }

    public ItemMutabilityInfo getItemMutabilityInfo(Item item)
    {
        // A null or unsaved item gives null rather than an info object.
        if (item == null || item.getId() == null)
        {
            return null;
        }
        ItemMutabilityInfo info = new ItemMutabilityInfo();
        info.locked = isLocked(item);
        info.editable = isEditable(item);
        if (item.getId() != null && info.editable)
        {
            info.startDateEditable = determineMutability(item.getId(),
                    Arrays.asList(ItemMetadata.Type.START_TIME_CREATED,
                            ItemMetadata.Type.START_TIME_MODIFIED));
            info.endDateEditable = determineMutability(item.getId(),
                    Arrays.asList(ItemMetadata.Type.END_TIME_CREATED,
                            ItemMetadata.Type.END_TIME_MODIFIED));
        } else
        {
            info.startDateEditable = info.editable;
            info.endDateEditable = info.editable;
        }
        return info;
    }

    /**
     * Returns true when no metadata row of the given types comes from a source outside
     * MUTABLE_IN_ABACLIK. A single such row makes the date immutable. An empty or null type list
     * is rejected, since it would yield an empty IN list.
     */
    private boolean determineMutability(long itemId, List<ItemMetadata.Type>
            types)
    {
        if (types == null || types.isEmpty())
        {
            throw new IllegalArgumentException();
        }
        Database database = daoSession.getDatabase();
        String sql = new
                RawStatementBuilder()
                .append("SELECT EXISTS(")
                .append(" SELECT ")
                .append(" * ")
                .append(" FROM ")
                .appendName("ITEM_METADATA")
                .append(" WHERE ")
                .appendName(ItemMetadataDao.Properties.ItemId.columnName)
                .append(" = ?")
                .append(" AND ")
                .appendName(ItemMetadataDao.Properties.Type.columnName)
                .append(" IN ")
                .appendIntegerArray(Iterables.transform(types, it -> it.id))
                .append(" AND ")
                .appendName(ItemMetadataDao.Properties.Source.columnName)
                .append(" NOT IN ")
                .appendIntegerArray(Iterables.transform(ItemMetadata.InOutSource.MUTABLE_IN_ABACLIK, it -> it.id))
                .append(") AS IMMUTABLE")
                .toString();
        boolean mutable;
        try (Cursor cursor = database.rawQuery(sql, new String[]{SQLiteUtils
                .toConstExpr(itemId)}))
        {
            // SELECT EXISTS always yields exactly one row, so the result of moveToNext is not
            // checked.
            cursor.moveToNext();
            mutable = cursor.getInt(0) == 0;
        }
        return mutable;
    }

    public boolean canHaveActiveTimer(Item item)
    {
        // Only a non-deleted item in CREATED status may run a timer.
        return !item.getDeleted() && item.getStatusEnum() == Item.Status.CREATED;
    }

    public void attach(Attachment attachment, Item item)
    {
        attachment.setItem(item);
        // Every stored attachment gets a remote id. A blank id is replaced, not kept.
        if (StringUtils.isNullOrBlank(attachment.getRemoteId()))
        {
            attachment.setRemoteId(uuidGenerator.generate());
        }
        // A null id means the attachment has not been stored yet, so it is inserted; otherwise it
        // is updated.
        if (attachment.getId() == null)
        {
            daoSession.getAttachmentDao().insert(attachment);
            notifyItemChanged(item, 32);
        } else
        {
            daoSession.getAttachmentDao().update(attachment);
            notifyItemChanged(item, 33);
        }
    }

    public void attachAsync(Context context, Intent fgIntent, Item item)
    {
        // The LinkedHashSet drops a URI that appears both as data and in EXTRA_STREAM, and keeps
        // the order in which URIs arrived.
        Set<Uri> uris = new LinkedHashSet<>();
        if (fgIntent.getData() != null)
        {
            uris.add(fgIntent.getData());
        }
        Bundle bundle = fgIntent.getExtras();
        if (bundle != null)
        {
            Object stream = bundle.get(Intent.EXTRA_STREAM);
            // EXTRA_STREAM may hold either a list of URIs or a single URI. Any other type is
            // logged and skipped.
            if (stream instanceof List)
            {
                uris.addAll(fgIntent.getParcelableArrayListExtra
                        (Intent.EXTRA_STREAM));
            } else if (stream instanceof Uri)
            {
                uris.add((Uri) stream);
            } else if (stream != null)
            {
                Log.e(TAG, "unsupported EXTRA_STREAM of type" + String.valueOf(stream.getClass()));
            }
        }
        for (Uri uri : uris)
        {
            attachAsync(context, fgIntent, uri, item);
        }
    }

    public void attachAsync(Context context, Intent fgIntent, Uri uri, Item item)
    {
        String mimeExt = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        // When the URL has no extension, it falls back to the MIME type the content resolver
        // reports. If that gives nothing either, the new file gets no suffix.
        if (mimeExt.isEmpty())
        {
            mimeExt = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver
                    ().getType(uri));
        }
        context.startService(ItemFileService.createIntent(context, fgIntent,
                uri, newAttachmentFile(mimeExt != null ? "." + mimeExt : null),
                10485760L, item));
    }

    public List<Attachment> getAttachments(Item item, Order order, Attachment.Type type, Boolean
            deleted)
    {
        if (item == null)
        {
            return Collections.emptyList();
        }
        QueryBuilder<Attachment> queryBuilder = daoSession.getAttachmentDao().queryBuilder();
        // This condition is a placeholder. Its value is bound after build(), and the parameter
        // indices must follow the order in which conditions are added.
        queryBuilder.where(AttachmentDao.Properties.ItemId.eq(null));
        if (type != null)
        {
            queryBuilder.where(AttachmentDao.Properties.Type.eq(null));
        }
        if (deleted != null)
        {
            queryBuilder.where(AttachmentDao.Properties.Deleted.eq(null));
        }
        // Keeps only the highest Version per DocumentId, so older versions of the same document
        // are never listed.
        queryBuilder.where(new WhereCondition.StringCondition("T." +
                AttachmentDao.Properties.Version.columnName + " = (SELECT MAX(A." + AttachmentDao
                .Properties.Version.columnName + ") FROM ATTACHMENT A " +
                "WHERE A." + AttachmentDao.Properties.DocumentId.columnName + " = T." +
                AttachmentDao.Properties.DocumentId.columnName + ")"));
        // Sorts by AddedAt and then by Label, both in the given direction, falling back to DESC.
        if (order != null)
        {
            queryBuilder.orderCustom(AttachmentDao.Properties.AddedAt, SQLiteUtils
                    .getOrderDeclaration(order, Order.DESC));
            queryBuilder.orderCustom(AttachmentDao.Properties.Label, SQLiteUtils
                    .getOrderDeclaration(order, Order.DESC));
        }
        Query<Attachment> query = queryBuilder.build();
        // The bindings below mirror the optional where conditions above. Adding or reordering a
        // condition requires the same change here.
        int parameterIndex = 0;
        query.setParameter_3(parameterIndex++, SQLiteUtils
                .toSelectionArg(item.getId()));
        if (type != null)
        {
            query.setParameter_3(parameterIndex++, SQLiteUtils
                    .toSelectionArg(type.id));
        }
        if (deleted != null)
        {
            query.setParameter_3(parameterIndex++, SQLiteUtils
                    .toSelectionArg(deleted));
        }
        return query.list();
    }

    public Attachment getAttachment(Item item, Long id)
    {
        if (item == null)
        {
            return null;
        }
        QueryBuilder<Attachment> queryBuilder = daoSession.getAttachmentDao().queryBuilder();
        // With a null id, every latest-version attachment of the item matches, and unique()
        // expects at most one of them.
        queryBuilder.where(AttachmentDao.Properties.ItemId.eq(null));
        if (id != null)
        {
            queryBuilder.where(AttachmentDao.Properties.Id.eq(null));
        }
        queryBuilder.where(new WhereCondition.StringCondition("T." +
                AttachmentDao.Properties.Version.columnName + " = (SELECT MAX(A." + AttachmentDao
                .Properties.Version.columnName + ") FROM ATTACHMENT A " +
                "WHERE A." + AttachmentDao.Properties.DocumentId.columnName + " = T." +
                AttachmentDao.Properties.DocumentId.columnName + ")"));
        Query<Attachment> query = queryBuilder.build();
        int parameterIndex = 0;
        query.setParameter_3(parameterIndex++, SQLiteUtils
                .toSelectionArg(item.getId()));
        if (id != null)
        {
            query.setParameter_3(parameterIndex++, SQLiteUtils
                    .toSelectionArg(id));
        }
        return query.unique();
    }

    public Attachment getAttachmentByRemoteId(Item item, String remoteId)
    {
        if (item == null)
        {
            return null;
        }
        QueryBuilder<Attachment> queryBuilder = daoSession.getAttachmentDao().queryBuilder();
        queryBuilder.where(AttachmentDao.Properties.ItemId.eq(null));
        if (remoteId != null)
        {
            queryBuilder.where(AttachmentDao.Properties.RemoteId.eq(null));
        }
        queryBuilder.where(new WhereCondition.StringCondition("T." +
                AttachmentDao.Properties.Version.columnName + " = (SELECT MAX(A." + AttachmentDao
                .Properties.Version.columnName + ") FROM ATTACHMENT A " +
                "WHERE A." + AttachmentDao.Properties.DocumentId.columnName + " = T." +
                AttachmentDao.Properties.DocumentId.columnName + ")"));
        Query<Attachment> query = queryBuilder.build();
        int parameterIndex = 0;
        query.setParameter_3(parameterIndex++, SQLiteUtils
                .toSelectionArg(item.getId()));
        if (remoteId != null)
        {
            query.setParameter_3(parameterIndex++, SQLiteUtils
                    .toSelectionArg(remoteId));
        }
        return query.unique();
    }

    public List<Attachment> getAttachments(Item item, Order
            order, Boolean deleted)
    {
        if (item == null)
        {
            return Collections.emptyList();
        }
        QueryBuilder<Attachment> queryBuilder = daoSession.getAttachmentDao().queryBuilder();
        queryBuilder.where(AttachmentDao.Properties.ItemId.eq(null));
        if (deleted != null)
        {
            queryBuilder.where(AttachmentDao.Properties.Deleted.eq(null));
        }
        queryBuilder.where(new WhereCondition.StringCondition("T." +
                AttachmentDao.Properties.Version.columnName + " = (SELECT MAX(A." + AttachmentDao
                .Properties.Version.columnName + ") FROM ATTACHMENT A " +
                "WHERE A." + AttachmentDao.Properties.DocumentId.columnName + " = T." +
                AttachmentDao.Properties.DocumentId.columnName + ")"));
        if (order != null)
        {
            queryBuilder.orderCustom(AttachmentDao.Properties.AddedAt, SQLiteUtils
                    .getOrderDeclaration(order, Order.DESC));
            queryBuilder.orderCustom(AttachmentDao.Properties.Label, SQLiteUtils
                    .getOrderDeclaration(order, Order.DESC));
        }
        Query<Attachment> query = queryBuilder.build();
        int parameterIndex = 0;
        query.setParameter_3(parameterIndex++, SQLiteUtils
                .toSelectionArg(item.getId()));
        if (deleted != null)
        {
            query.setParameter_3(parameterIndex++, SQLiteUtils
                    .toSelectionArg(deleted));
        }
        return query.list();
    }

    public File getAttachmentFile(Attachment attachment)
    {
        return fileStore.getAttachmentFile(attachment);
    }

    public String getAttachmentMimeType(Attachment attachment)
    {
        // The MIME type is derived from the stored file's URI, not read from the attachment's own
        // field.
        return MimeUtils.getMimeTypeFromUrl(getAttachmentFile(attachment).toURI()
                .toString());
    }

    public File newAttachmentFile(String ext)
    {
        return fileStore.newAttachmentFile(ext);
    }

    public void delete(Attachment attachment)
    {
        daoSession.getAttachmentDao().delete(attachment);
    }

    /*
     * signature helper
     */
    public SignatureDetailsActivity.Data createSignatureData(Attachment attachment)
    {
        SignatureDetailsActivity.Data data = null;
        if (attachment != null)
        {
            data = new SignatureDetailsActivity.Data();
            data.setId(attachment.getId());
            data.setTmpBitmapFile(fileStore.getAttachmentFile(attachment));
            data.setName(attachment.getLabel());
        }
        return data;
    }

    public Attachment createAttachment(SignatureDetailsActivity.Data data)
    {
        Attachment attachment = new Attachment();
        // Each new attachment starts its own document with a fresh random DocumentId, so it has no
        // earlier versions.
        attachment.setDocumentId(UUID.randomUUID().toString());
        attachment.setAddedAt(new Date(System.currentTimeMillis()));
        final File tmpBitmapFile = data.getTmpBitmapFile();
        // Without a temporary bitmap file, the attachment gets neither a file name nor a MIME
        // type.
        if (tmpBitmapFile != null)
        {
            attachment.setFile(tmpBitmapFile.getName());
            try
            {
                attachment.setMimeType(MimeUtils.getMimeTypeFromUrl
                        (tmpBitmapFile.toURI()
                                .toURL().toString()));
            } catch (MalformedURLException e)
            {
                // A file URI that cannot be turned into a URL is reported as a bad argument.
                throw new IllegalArgumentException(e);
            }
        }
        attachment.setTypeEnum(Attachment.Type.SIGNATURE);
        attachment.setLabel(data.getName());
        return attachment;
    }

    public Attachment createAttachment(Attachment.Type type, String name, File file)
    {
        Attachment attachment = new Attachment();
        attachment.setDocumentId(UUID.randomUUID().toString());
        try
        {
            attachment.setMimeType(MimeUtils.getMimeTypeFromUrl(file.toURI()
                    .toURL().toString()));
        } catch (MalformedURLException e)
        {
            throw new IllegalArgumentException(e);
        }
        attachment.setFile(file.getName());
        attachment.setType(type.id);
        attachment.setLabel(name);
        attachment.setAddedAt(new Date(System.currentTimeMillis()));
        return attachment;
    }

    public SignatureDetailsActivity.Data getSignatureData(Item item)
    {
        return createSignatureData(getSignatureAttachment(item));
    }

    public Attachment getSignatureAttachment(Item item)
    {
        if (item.getId() == null)
        {
            return null;
        }
        QueryBuilder<Attachment> queryBuilder = daoSession.getAttachmentDao().queryBuilder();
        queryBuilder.where(AttachmentDao.Properties.ItemId.eq(null));
        queryBuilder.where(AttachmentDao.Properties.Type.eq(null));
        queryBuilder.where(AttachmentDao.Properties.Deleted.eq(null));
        // Of several non-deleted signatures, the one with the highest id is returned. This lookup
        // has no version filter.
        queryBuilder.orderCustom(AttachmentDao.Properties.Id, "DESC");
        Query<Attachment> query = queryBuilder.build();
        int parameterIndex = 0;
        query.setParameter_3(parameterIndex++, SQLiteUtils
                .toSelectionArg(item.getId()));
        query.setParameter_3(parameterIndex++, SQLiteUtils
                .toSelectionArg(Attachment.Type.SIGNATURE.id));
        query.setParameter_3(parameterIndex++, SQLiteUtils
                .toSelectionArg(Boolean.FALSE));
        List<Attachment> list = query.list();
        return !list.isEmpty() ? list.get(0) : null;
    }

    public Attachment setSignature(final Item item, final SignatureDetailsActivity.Data data)
    {
        // Only an item that has already been stored can hold a signature.
        if (item.getId() == null)
        {
            throw new IllegalArgumentException();
        }
        // Removing the old signatures and adding the new one happen in one transaction, so a
        // failure leaves the previous signature in place. Passing null data only removes the
        // existing signatures.
        return daoSession.callInTxNoException(new Callable<Attachment>()
        {
            @Override
            public Attachment call()
            {
                List<Attachment> attachments = getAttachments(item, Order.DESC,
                        Attachment.Type.SIGNATURE, Boolean.FALSE);
                purgeAttachments(attachments);
                Attachment attachment = null;
                if (data != null)
                {
                    attachment = createAttachment(data);
                    attach(attachment, item);
                }
                return attachment;
            }
        });
    }

    /**
     * Returns null for a non-temporal unit, for an unsaved item, or when no time span matches. A
     * stored quantity takes precedence over the summed spans.
     */
    public Long getTotalTimeSpan(Item item, boolean includeCurrentTimeSpan)
    {
        if (!Unit.Type.forCode(item.getQuantityUnitCode()).temporal)
        {
            return null;
        }
        Long totalTicks = item.getQuantity();
        if (totalTicks != null)
        {
            return totalTicks;
        }
        if (item.getId() == null)
        {
            return null;
        }
        String timeSpanIdColumn = TimeSpanDao.Properties.Id.columnName;
        String timeSpanEndColumn = TimeSpanDao.Properties.End.columnName;
        String timeSpanStartColumn = TimeSpanDao.Properties.Start.columnName;
        String itemIdColumn = TimeSpanDao.Properties.ItemId.columnName;
        long nowUtc = System.currentTimeMillis();
        // An open span, one with a null end, is measured up to now. For example, a start of 1000
        // with now at 4000 counts as 3000. When includeCurrentTimeSpan is false, the final "OR ?"
        // becomes false and open spans are left out entirely. Spans without a start are always
        // skipped.
        try (Cursor c = db.query("SELECT COUNT(t." + timeSpanIdColumn + ") AS count," +
                " SUM(IFNULL(t." + timeSpanEndColumn + ",?) - t." + timeSpanStartColumn + ")" +
                " AS total_duration FROM TIME_SPAN t" +
                " WHERE t." + itemIdColumn + " = ?" +
                " AND t." + timeSpanStartColumn + " IS NOT NULL" +
                " AND (t." + timeSpanEndColumn + " IS NOT NULL OR ?)", new
                String[]{SQLiteUtils.toSelectionArg(nowUtc), SQLiteUtils
                .toSelectionArg(item.getId()), SQLiteUtils.toSelectionArg
                (includeCurrentTimeSpan)}))
        {
            if (c.moveToNext())
            {
                long count = c.getLong(0);
                // With no matching spans, SUM is NULL, so the count is checked before the total is
                // read.
                if (count > 0)
                {
                    totalTicks = c.getLong(1);
                }
            }
        }
        return totalTicks;
    }
}
