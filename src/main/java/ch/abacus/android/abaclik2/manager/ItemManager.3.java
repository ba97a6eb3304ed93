package ch.abacus.android.abaclik2.manager;
import android.database.sqlite.SQLiteDoneException;
import android.util.Log;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import ch.abacus.android.abaclik2.activity.activity.ItemPropertyComponentAdapter;
import ch.abacus.android.abaclik2.activity.activity.LabelledEnumerator;
import ch.abacus.android.abaclik2.api.clik.ApiHelper;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorCombinationConstraintDao;
import ch.abacus.android.abaclik2.data.EnumeratorCombinationConstraintExceptionDao;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik2.data.ItemProperty;
import ch.abacus.android.abaclik2.data.ItemPropertyDao;
import ch.abacus.android.abaclik2.data.Link;
import ch.abacus.android.abaclik2.data.LinkDao;
import ch.abacus.android.abaclik2.data.MetaData;
import ch.abacus.android.abaclik2.data.MetaDataDao;
import ch.abacus.android.abaclik2.data.TimeSpan;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.persistence.FileStore;
import ch.abacus.android.abaclik2.persistence.filter.internal.RawStatementBuilder;
import ch.abacus.android.abaclik2.sync.AbacusAccountSync;
import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abaclik2.sync.base.Step;
import ch.abacus.android.lib.gson.GsonUtils;
import ch.abacus.android.lib.viewmodel.forms.PropertyDefinition;
import ch.abacus.android.message.LogMessage;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.JSONSchema;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.zerocopy.json.schema.JsonSchemaV7;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.inject.Singleton;
import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

@Singleton
public class ItemManager {
    private final static String TAG;

    private final AbaClikNotificationManager notificationManager;
    private final DaoSession daoSession;
    private final SupportSQLiteDatabase db;
    private final FileStore fileStore;
    private final Gson gson;

    public PropertyDefinition<? extends Serializable> createUserFieldPropertyDefinition(
            String remoteId,
            String displayName,
            Enumerator enumerator) throws Exception {
        if (enumerator.getTypeEnum() != Enumerator.Type.USERFIELD_DEFINITION) {
            throw new IllegalArgumentException();
        }
        if (displayName == null) {
            displayName = remoteId;
        }
        final JsonObject extras = gson.fromJson(enumerator.getExtras(), JsonObject.class);
        // Reads the schema stored under "$json" → "schema" in the enumerator extras; an absent
        // schema or type is rejected, since the property kind depends on it.
        final JSONSchema schema = (JSONSchema) GsonUtils.optAbstractJsonObject(gson, extras, JSONSchema.class, "$json", "schema");
        if (schema == null) {
            throw new Exception("the user field has no schema");
        }
        if (schema.getType() == null) {
            throw new Exception("the user field has no type");
        }

        final PropertyDefinition<? extends Serializable> prop;
        switch (schema.getType()) {
            case STRING:
                prop = new PropertyDefinition<>(remoteId, displayName, JsonSchemaV7.Type.STRING, false, schema.getMaxLength());
                break;
            case NUMBER:
                int integerDigits = -1;
                int decimalDigits = -1;
                // Sizes the number field from whichever bounds exist. A bound of 123.45 has
                // precision 5 and scale 2, giving 3 integer and 2 decimal digits; the larger of
                // the two bounds wins for each.
                for (BigDecimal bd : Arrays.asList(schema.getMinimum(), schema.getMaximum())) {
                    if (bd != null) {
                        integerDigits = Math.max(integerDigits, bd.precision() - bd.scale());
                        decimalDigits = Math.max(decimalDigits, bd.scale());
                    }
                }
                // The step size can only lower the decimal count. With multipleOf 0.50 the
                // trailing zero is stripped to give scale 1, so 2 decimals drop to 1. When neither
                // bound is set, decimalDigits is still -1, stays there, and falls back to 9 below.
                if (schema.getMultipleOf() != null) {
                    decimalDigits = Math.min(decimalDigits, schema.getMultipleOf().stripTrailingZeros().scale());
                }
                // -1 here means no bound gave a usable value, so the default of 9 digits applies,
                // for a total length of 18 when both fall back.
                if (integerDigits < 0) {
                    integerDigits = 9;
                }
                if (decimalDigits < 0) {
                    decimalDigits = 9;
                }
                // The total length passed is integer plus decimal digits. For example 3 + 2 = 5
                // for the bound 123.45.
                prop = new PropertyDefinition<>(remoteId, displayName, JsonSchemaV7.Type.NUMBER, true, integerDigits + decimalDigits, decimalDigits);
                break;
            case BOOLEAN:
                prop = new PropertyDefinition<>(remoteId, displayName, JsonSchemaV7.Type.BOOLEAN, true);
                break;
            default:
                throw new Exception("unsupported/unimplemented user field type: " + schema.getType());
        }

        //noinspection unchecked, we can safely assume that the property type suits with the json schema type
        ((PropertyDefinition<Serializable>) prop).defaultValue = ApiHelper.castScalar(prop.type, schema.getDefault());

        // Enum labels sit next to the schema in the same extras object, under "$json" →
        // "enumLabels", and are matched to the values by position.
        final List<Object> values = schema.getEnum();
        final List<String> labels = (List<String>) GsonUtils.optAbstractJsonObject(gson, gson.fromJson(enumerator.getExtras(), JsonObject.class), new TypeToken<List<String>>(){}.getType(), "$json", "enumLabels");
        if (values != null) {
            // A LinkedHashSet keeps the schema's value order for display and drops duplicate
            // entries.
            prop.enumeration = new LinkedHashSet<>();
            if (labels != null && labels.size() != values.size()) {
                throw new IllegalArgumentException("when specified, the enum label list must have the same length as the enum value list");
            }
            for (int i = 0; i < values.size(); i++) {
                final Serializable value = (Serializable) values.get(i);
                // Without labels, each value's string form serves as its own label.
                final String label = labels != null ? labels.get(i) : ApiHelper.castScalar(String.class, value);
                //noinspection unchecked, we can safely assume that the property type suits with the json schema type
                ((PropertyDefinition<Serializable>) prop).enumeration.add(new LabelledEnumerator(label, value));
            }
        }
        return prop;
    }

    /**
     * Builds, without saving them, one ItemProperty per user field value whose remote id has a
     * USERFIELD_DEFINITION in the item's account. Unknown remote ids are skipped, so the list can
     * be shorter than the map. A null map gives an empty list.
     */
    public List<ItemProperty> createItemProperties(Item item, Map<String, Serializable> userFieldValues) {
        final List<ItemProperty> result = new ArrayList<>();
        if (userFieldValues != null) {
            // Both statements are compiled once and re-bound for each map entry. Only the trailing
            // "?" changes; the item and account ids are fixed into the SQL.
            try (final SupportSQLiteStatement itemPropertyLookupStatement = db.compileStatement(new RawStatementBuilder()
                            .append("SELECT ").appendName(ItemPropertyDao.Properties.Id.columnName)
                            .append(" FROM ").appendName("ITEM_PROPERTY").append(' ').appendName("PROPERTY")
                            .append(" WHERE ").appendName("PROPERTY", ItemPropertyDao.Properties.ItemId.columnName).append(" = ").appendValue(item.getId())
                            .append(" AND ").appendName("PROPERTY", ItemPropertyDao.Properties.PropertyId.columnName).append(" = ?")
                            .toString());
                 final SupportSQLiteStatement remoteIdLookupStatement = db.compileStatement(new RawStatementBuilder()
                            .append("SELECT ").appendName(EnumeratorDao.Properties.Id.columnName)
                            .append(" FROM ").appendName("ENUMERATOR").append(' ').appendName("PROPERTY_DEFINITION")
                            .append(" WHERE ").appendName("PROPERTY_DEFINITION", EnumeratorDao.Properties.AccountId.columnName).append(" = ").appendValue(item.getAccountId())
                            .append(" AND ").appendName("PROPERTY_DEFINITION", EnumeratorDao.Properties.Type.columnName).append(" = ").appendValue(ch.abacus.android.abaclik2.data.Enumerator.Type.USERFIELD_DEFINITION.id)
                            .append(" AND ").appendName("PROPERTY_DEFINITION", EnumeratorDao.Properties.RemoteId.columnName).append(" = ?")
                            .toString()
            )) {
                for (Map.Entry<String, Serializable> entry : userFieldValues.entrySet()) {
                    final String remoteId = entry.getKey();
                    // The value is stored as its string form; its original class only decides the
                    // property type below.
                    final String value = ApiHelper.castScalar(String.class, entry.getValue());
                    remoteIdLookupStatement.bindString(1, remoteId);
                    final long propertyId;
                    try {
                        // simpleQueryForLong throws SQLiteDoneException when no row matches. That
                        // is how a missing definition or a missing stored value is detected.
                        propertyId = remoteIdLookupStatement.simpleQueryForLong();
                    } catch (SQLiteDoneException e) {
                        // no definition with this remoteId, just skip it
                        continue;
                    }
                    itemPropertyLookupStatement.bindLong(1, propertyId);
                    Long existingId;
                    try {
                        existingId = itemPropertyLookupStatement.simpleQueryForLong();
                    } catch (SQLiteDoneException e) {
                        // no existing value
                        existingId = null;
                    }
                    final ItemProperty.Type type;
                    // A null value has no class to inspect, so it is typed as STRING.
                    if (entry.getValue() != null) {
                        type = ItemPropertyComponentAdapter.getType(entry.getValue().getClass());
                    } else {
                        type = ItemProperty.Type.STRING;
                    }

                    final ItemProperty prop = new ItemProperty();
                    prop.__setDaoSession(daoSession);
                    // Reusing the id of an existing row makes a later save overwrite that value
                    // instead of adding a second row for the same property.
                    prop.setId(existingId);
                    if (item.getId() != null) {
                        // already persisted? set it up
                        prop.setItemId(item.getId());
                    }

                    prop.setPropertyId(propertyId);
                    prop.setTypeEnum(type);
                    prop.setValue(value);

                    result.add(prop);
                }
            } catch (IOException e) {
                // Only closing the statements throws IOException here; it is rethrown unchecked.
                throw new RuntimeException(e);
            }
        }
        return result;
    }

    /**
     * Inserts the item only when it has no id yet. Items without a status are saved as INVALID.
     * Already persisted items are left unchanged and no notification is sent.
     */
    public void persistIfNecessary(Item item) {
        if (item.getId() == null) {
            if (item.getStatusEnum() == null) {
                item.setStatusEnum(Item.Status.INVALID);
            }
            daoSession.getItemDao().insert(item);
            notifyItemChanged(item, 0);
        }
    }

    /**
     * inserts an attachment that is associated with an item
     */
    public void insert(Attachment attachment) {
        // An attachment row needs the id of a persisted item, so an unsaved or missing item is
        // rejected before the insert.
        if (attachment.getItem() == null) {
            throw new IllegalArgumentException("Attachment is not associated to an item");
        }
        if (attachment.getItem().getId() == null) {
            throw new IllegalArgumentException("Attachment is associated to a non-persistent item");
        }
        daoSession.getAttachmentDao().insert(attachment);
    }

    /**
     * updates an attachment that is associated with an item
     */
    public void update(Attachment attachment) {
        if (attachment.getItem() == null) {
            throw new IllegalArgumentException("Attachment is not associated to an item");
        }
        if (attachment.getItem().getId() == null) {
            throw new IllegalArgumentException("Attachment is associated to a non-persistent item");
        }
        daoSession.getAttachmentDao().update(attachment);
        if (attachment.getItem() != null) {
            notifyItemChanged(attachment.getItem(), 0);
        }
    }

    /**
     * Soft delete: the item stays in the database flagged as deleted and can be restored with
     * undelete.
     */
    public void delete(final Item item) {
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                deleteItemNonTransactional(item);
                notifyItemChanged(item, 0);
            }
        });
        notifyItemChanged(item, 0);
    }

    public void deleteActiveTimeSpan(Item item) {
        daoSession.runInTx(() -> {
            TimeSpan activeTimeSpan = getActiveTimeSpan(item).orNull();
            if (activeTimeSpan != null) {
                daoSession.getTimeSpanDao().delete(activeTimeSpan);
            }
        });
    }

    /**
     * All items are flagged in a single transaction, and listeners are notified once for the whole
     * list after it commits.
     */
    public void delete(final List<Item> items) {
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                for (Item item : items) {
                    deleteItemNonTransactional(item);
                }
            }
        });
        notifyItemsChanged(items, 0);
    }

    public void undelete(final Item item) {
        item.setDeleted(false);
        daoSession.getItemDao().update(item);
        notifyItemChanged(item, 0);
    }

    public void undelete(final List<Item> items) {
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                for (Item item : items) {
                    item.setDeleted(false);
                    daoSession.getItemDao().update(item);
                }
            }
        });
        notifyItemsChanged(items, 0);
    }

    /**
     * Database rows are removed inside the transaction. Attachment files are deleted only after it
     * commits, so a rollback never leaves rows that point to deleted files.
     */
    public void purge(final Item item) {
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                purgeItemNonTransactional(item);
            }
        });
        for (Attachment attachment : item.getAttachments()) {
            fileStore.deleteAttachmentFile(attachment);
        }
        notifyItemChanged(item, 0);
    }

    public void purge(final List<Item> items) {
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                for (Item item : items) {
                    purgeItemNonTransactional(item);
                }
            }
        });
        for (Item item : items) {
            for (Attachment attachment : item.getAttachments()) {
                fileStore.deleteAttachmentFile(attachment);
            }
        }
        notifyItemsChanged(items, 0);
    }

    /**
     * Unlike purgeAttachments, this runs in no transaction of its own. The caller decides whether
     * one is needed.
     */
    public void purgeAttachment(Attachment attachment) {
        purgeAttachmentNonTransactional(attachment);
        fileStore.deleteAttachmentFile(attachment);
        if (attachment.getItem() != null) {
            notifyItemChanged(attachment.getItem(), 0);
        }
    }

    /**
     * purges a collection of attachments: the database records are removed in one transaction,
     * then the local files are deleted and the owning items are notified
     */
    public void purgeAttachments(final List<Attachment> attachments) {
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                for (Attachment attachment : attachments) {
                    purgeAttachmentNonTransactional(attachment);
                }
            }
        });
        // A set, so an item that owns several of the purged attachments is reloaded and notified
        // only once.
        final Set<Long> itemIds = new HashSet<>();
        for (Attachment attachment : attachments) {
            fileStore.deleteAttachmentFile(attachment);
            final Item item = attachment.getItem();
            if (item != null) {
                itemIds.add(item.getId());
            }
        }
        if (!itemIds.isEmpty()) {
            notifyItemsChanged(loadItems(itemIds), 0);
        }
    }

    /**
     * Removes every item, link, enumerator, metadata row and restriction of the account in one
     * transaction, then deletes the attachment files. An account without an id is only logged.
     */
    public void purgeAccountData(AbaCliKAccount account) {
        if (account.getId() != null) {

            // The context is never cancelled, so every step runs to completion.
            final ExecutionContext executionContext = new AbacusAccountSync.BaseExecutionContext(notificationManager, TAG) {
                @Override
                public boolean isCancelled() {
                    return false;
                }
            };

            // Items are loaded before the transaction. Their attachments are still needed after it
            // commits, to delete the files and notify listeners.
            final List<Item> items;
            {
                final QueryBuilder<Item> itemQuery = daoSession.getItemDao().queryBuilder();
                // The null is a placeholder. The real account id is bound as parameter 0 on the
                // built query.
                itemQuery.where(ItemDao.Properties.AccountId.eq(null));
                final Query<Item> query = itemQuery.build();
                query.setParameter(0, account.getId());
                items = query.list();
            }

            daoSession.runInTx(new Runnable() {
                @Override
                public void run() {

                    try {
                        // Restrictions are removed first. Their roots are found through a join on
                        // ENUMERATOR, which must still hold the account's enumerators, and those
                        // are deleted later in this transaction.
                        executionContext.step("deleteAllRestrictions", new Step<Void>() {
                            @Override
                            public Void execute() throws Exception {

                                step("deleteRestrictionRoots", new Step<Void>() {
                                    @Override
                                    public Void execute() throws Exception {
                                        try (SupportSQLiteStatement stmt = db.compileStatement(new RawStatementBuilder()
                                                        .append("DELETE FROM ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT")
                                                        .append("WHERE ").appendName(EnumeratorCombinationConstraintDao.Properties.Id.columnName)
                                                        .append("IN (")

                                                        .append("SELECT ").appendName("RESTRICTION_ROOT", EnumeratorCombinationConstraintDao.Properties.Id.columnName)
                                                        .append(" FROM ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT").append(' ').appendName("RESTRICTION_ROOT")
                                                        .append(" INNER JOIN ").appendName("ENUMERATOR").append(' ').appendName("ENUMERATOR")
                                                        .append(" ON ").appendName("ENUMERATOR", EnumeratorDao.Properties.Id.columnName).append(" = ")
                                                            .appendName("RESTRICTION_ROOT", EnumeratorCombinationConstraintDao.Properties.EnumeratorId.columnName)
                                                        .append(" WHERE ").appendName("ENUMERATOR", EnumeratorDao.Properties.AccountId.columnName).append(" = ").appendValue(account.getId())

                                                        .append(")")

                                                        .toString())) {
                                            final int numDeleted = stmt.executeUpdateDelete();
                                            executionContext.log(LogMessage.Level.VERBOSE, "Deleted restriction root records: " + numDeleted);
                                        }
                                        return null;
                                    }
                                });

                                // Deletes every constraint exception whose root no longer exists.
                                // It has to run after the roots are deleted, and it is not limited
                                // to this account.
                                step("deleteRestrictions", new Step<Void>() {
                                    @Override
                                    public Void execute() throws Exception {
                                        try (SupportSQLiteStatement stmt = db.compileStatement(new RawStatementBuilder()
                                                        .append("DELETE FROM ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT_EXCEPTION")
                                                        .append("WHERE ").appendName(EnumeratorCombinationConstraintExceptionDao.Properties.Id.columnName)
                                                        .append("NOT IN(")

                                                        .append("SELECT ").appendName("RESTRICTION", EnumeratorCombinationConstraintExceptionDao.Properties.Id.columnName)
                                                        .append(" FROM ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT_EXCEPTION").append(' ').appendName("RESTRICTION")
                                                        .append(" INNER JOIN ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT").append(' ').appendName("RESTRICTION_ROOT")
                                                        .append(" ON ").appendName("RESTRICTION_ROOT", EnumeratorCombinationConstraintDao.Properties.Id.columnName).append(" = ")
                                                            .appendName("RESTRICTION", EnumeratorCombinationConstraintExceptionDao.Properties.RootId.columnName)

                                                        .append(")")
                                                        .toString())) {
                                            final int numDeleted = stmt.executeUpdateDelete();
                                            executionContext.log(LogMessage.Level.VERBOSE, "Deleted restriction records: " + numDeleted);
                                        }
                                        return null;
                                    }
                                });

                                return null;
                            }
                        });
                    } catch (Exception e) {
                        // Rethrowing makes runInTx roll back the whole purge, so no partial
                        // account data is removed.
                        throw new RuntimeException("failed to delete restrictions", e);
                    }

                    for (Item item : items) {
                        purgeItemNonTransactional(item);
                    }
                    {
                        final QueryBuilder<Link> linkQuery = daoSession.getLinkDao().queryBuilder();
                        linkQuery.where(LinkDao.Properties.AccountId.eq(null));
                        DeleteQuery<Link> deleteLinkQuery = linkQuery.buildDelete();
                        deleteLinkQuery.setParameter(0, account.getId());
                        // The rows are deleted without detaching entities that the session has
                        // already cached.
                        deleteLinkQuery.executeDeleteWithoutDetachingEntities();
                    }
                    {
                        final QueryBuilder<Enumerator> enumQuery = daoSession.getEnumeratorDao().queryBuilder();
                        enumQuery.where(EnumeratorDao.Properties.AccountId.eq(null));
                        DeleteQuery<Enumerator> deleteEnumQuery = enumQuery.buildDelete();
                        deleteEnumQuery.setParameter(0, account.getId());
                        deleteEnumQuery.executeDeleteWithoutDetachingEntities();
                    }
                    {
                        final QueryBuilder<MetaData> metaDataQuery = daoSession.getMetaDataDao().queryBuilder();
                        metaDataQuery.where(MetaDataDao.Properties.AccountId.eq(null));
                        DeleteQuery<MetaData> deleteMetaDataQuery = metaDataQuery.buildDelete();
                        deleteMetaDataQuery.setParameter(0, account.getId());
                        deleteMetaDataQuery.executeDeleteWithoutDetachingEntities();
                    }
                }
            });

            for (Item item : items) {
                for (Attachment attachment : item.getAttachments()) {
                    fileStore.deleteAttachmentFile(attachment);
                }
            }
            notifyItemsChanged(items, 0);
        } else {
            Log.e(TAG, "Purge failed, account id is null");
        }
    }

    /**
     * The caller must provide the transaction. The timer is paused before the item is flagged as
     * deleted, so no running timer is left on a deleted item.
     */
    private void deleteItemNonTransactional(Item item) {
        pauseTimerNonTransactional(item, ZoneTrigger.Type.MANUALLY);
        item.setDeleted(true);
        updateInternal(item, null, false, true);
    }

}
