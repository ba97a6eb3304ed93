package ch.abacus.android.abaclik2.manager;
import android.content.Context;
import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik2.data.ItemMetadata;
import ch.abacus.android.abaclik2.data.ItemMetadataDao;
import ch.abacus.android.abaclik2.data.ItemProperty;
import ch.abacus.android.abaclik2.data.ItemPropertyDao;
import ch.abacus.android.abaclik2.data.TimeSpan;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.persistence.filter.internal.RawStatementBuilder;
import ch.abacus.android.abaclik2.persistence.greendao.GreenDaoUtils;
import ch.abacus.android.abaclik2.util.ItemAction;
import ch.abacus.android.abaclik2.util.ItemActionUtils;
import ch.abacus.android.abainbox.util.UuidGenerator;
import ch.abacus.android.lib.gson.GsonUtils;
import ch.abacus.android.lib.util.Objects2;
import ch.abacus.android.lib.viewmodel.forms.PropertyDefinition;
import ch.abacus.android.message.LogMessage;
import ch.abacus.android.persistence.Order;
import ch.abacus.android.persistence.SQLiteUtils;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import javax.inject.Singleton;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.query.CountQuery;
import org.greenrobot.greendao.query.LazyList;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

@Singleton
public class ItemManager {
    private static final String TAG;

    private final Context context;
    private final UuidGenerator uuidGenerator;
    private final Gson gson;
    private final ItemActionUtils itemActionUtils;
    // database
    private final DaoSession daoSession;
    private final AbaClikNotificationManager notificationManager;
    private final SupportSQLiteDatabase db;

    public Map<ch.abacus.android.abaclik2.data.Item.Status, java.lang.Long> getItemStatusCounts(final ItemFilter filter) {
        String selection = null;
        final String table = "T";
        String[] selectionArgs = null;

        if (filter != null) {
            // The filter gets the same alias "T" so its column references resolve against the
            // aliased ITEM table in the statement below.
            final ItemFilter.SQLPredicate sqlPredicate = filter.getSQLPredicate(this.context, this.daoSession, table);

            // An empty or null selection from the filter leaves the query without a WHERE clause.
            if (sqlPredicate.getSelection() != null && sqlPredicate.getSelection().length() > 0) {
                selection = sqlPredicate.getSelection();
                selectionArgs = SQLiteUtils.appendSelectionArgs(selectionArgs, sqlPredicate.getSelectionArgs());
            }
        }

        final Map<Item.Status, Long> statusLongMap = new HashMap<>();
        final Cursor cursor = this.db.query(new StringBuilder()
                .append("SELECT ")
                .append(table)
                .append(".")
                .append(ItemDao.Properties.Status.columnName)
                .append(", ")
                .append("COUNT(")
                .append(table)
                .append(".")
                .append(ItemDao.Properties.Id.columnName)
                .append(")")
                .append("FROM ")
                .append("ITEM")
                .append(" ")
                .append(table)
                .append(selection != null ? " WHERE (" + selection + ")" : "")
                .append(" GROUP BY ")
                .append(table)
                .append(".")
                .append(ItemDao.Properties.Status.columnName)
                .append(";")
                .toString(), selectionArgs);

        try {
            while (cursor.moveToNext()) {
                // Rows with a NULL status are counted under a null key, which HashMap allows.
                statusLongMap.put(cursor.isNull(0) ? null : Item.Status.fromId(cursor.getInt(0)), cursor.getLong(1));
            }
        } finally {
            cursor.close();
        }

        return statusLongMap;
    }

    public Item getLastItem(final AbaCliKAccount account, final Item.Type type, Date maxDate) {
        if (account != null && account.getId() == null) {
            throw new IllegalArgumentException("account must be persistent");
        }

        // Without maxDate only items dated up to now are considered.
        if (maxDate == null) {
            maxDate = new Date();
        }

        final QueryBuilder<Item> queryBuilder = this.daoSession.getItemDao().queryBuilder();
        String[] selectionArgs = null;

        // filter by account (value is bound as a parameter below)
        if (account != null) {
            // The eq(null) is only a placeholder; setParameters binds the values in the order they
            // were appended, so the account argument must stay before the type argument, matching
            // the order of these where clauses.
            queryBuilder.where(ItemDao.Properties.AccountId.eq(null));
            selectionArgs = SQLiteUtils.appendSelectionArg(selectionArgs, account.getId().longValue());
        }

        // filter by type (value is bound as a parameter below)
        if (type != null) {
            // The type value is bound positionally after the account id when both are given, or as
            // the only argument when the account is null.
            queryBuilder.where(ItemDao.Properties.Type.eq(null));
            selectionArgs = SQLiteUtils.appendSelectionArg(selectionArgs, type.id);
        }

        // constrain to maxDate
        queryBuilder.where(ItemDao.Properties.Date.isNotNull());
        queryBuilder.where(ItemDao.Properties.Date.le(maxDate));

        // constrain to not deleted
        queryBuilder.where(ItemDao.Properties.Deleted.eq(0));

        // sort date, id
        queryBuilder.orderDesc(ItemDao.Properties.Date);
        // Id breaks ties between items with the same date, so the newest inserted one wins.
        queryBuilder.orderDesc(ItemDao.Properties.Id);

        queryBuilder.limit(1);

        queryBuilder.build();
        final Query<Item> query = queryBuilder.build();
        if (selectionArgs != null) {
            GreenDaoUtils.setParameters(query, selectionArgs);
        }

        final LazyList<Item> itemLazyList = query.listLazy();
        // The lazy list holds an open cursor; it is closed in every case.
        try {
            return itemLazyList.size() > 0 ? itemLazyList.get(0) : null;
        } finally {
            itemLazyList.close();
        }
    }

    /**
     * The result has one entry per id in iteration order; greenDAO's load gives null for an id
     * with no row.
     */
    public List<Item> loadItems(final Collection<Long> ids) {
        final List<Item> items = new ArrayList<>(ids.size());
        for (final Long id : ids) {
            items.add(this.daoSession.getItemDao().load(id));
        }
        return items;
    }

    public LinkedHashMap<String, Serializable> loadItemProperties(final Item item) {
        final LinkedHashMap<String, Serializable> propertyValues = new LinkedHashMap<>();

        final QueryBuilder<ItemProperty> queryBuilder = this.daoSession.getItemPropertyDao().queryBuilder();

        // filter by item
        queryBuilder.where(ItemPropertyDao.Properties.ItemId.eq(item.getId()));

        final List<ItemProperty> itemProperties = queryBuilder.list();

        for (final ItemProperty property :
                itemProperties) {
            // A property whose definition row is gone is logged and skipped instead of failing the
            // whole load.
            final Enumerator propertyDefinition = property.getProperty();
            if (propertyDefinition == null) {
                notificationManager.log(
                        LogMessage.Level.ERROR,
                        TAG,
                        "missing property id",
                        null);
                continue;
            }

            // Keyed by the definition's remote id; if two properties share a definition, the later
            // one overwrites the earlier.
            propertyValues.put(propertyDefinition.getRemoteId(), property.getValue());
        }

        return propertyValues;
    }

    /**
     * Union of the actions allowed for any of the items; an empty list yields an immutable empty
     * set.
     */
    public Set<ItemAction> getAllItemActions(final List<Item> items) {
        if (items.isEmpty()) {
            return Collections.emptySet();
        }

        final Set<ItemAction> actions = EnumSet.noneOf(ItemAction.class);
        for (Item item : items) {
            actions.addAll(this.itemActionUtils.getActions(item));
        }
        return actions;
    }

    /**
     * Intersection: only actions allowed for every item remain. An empty list yields an immutable
     * empty set rather than all actions.
     */
    public Set<ItemAction> getAvailableItemActions(final List<Item> items) {
        if (items.isEmpty()) {
            return Collections.emptySet();
        }

        final Set<ItemAction> actions = EnumSet.allOf(ItemAction.class);
        for (Item item : items) {
            actions.retainAll(this.itemActionUtils.getActions(item));

            // as soon as we have an empty list we can stop the loop
            if (actions.isEmpty()) {
                break;
            }
        }
        return actions;
    }

    public Set<ItemAction> getAllItemActions(final Item item) {
        return getAllItemActions(Collections.singletonList(item));
    }

    public Set<ItemAction> getAvailableItemActions(final Item item) {
        return getAvailableItemActions(Collections.singletonList(item));
    }

    /**
     * Parameters are bound only when the builder produced arguments for the placeholders.
     */
    public long getItemCount(final ItemFilter filter, String searchText) {
        final ItemQueryBuilder builder = new ItemQueryBuilder(filter, "T", searchText, null);
        String[] selectionArgs = builder.getSelectionArgs();

        final CountQuery<Item> query = builder.get().buildCount();
        if (selectionArgs != null) {
            GreenDaoUtils.setParameters(query, selectionArgs);
        }

        return query.count();
    }

    public void insertInternal(final Item item, final boolean modifiedLocally, final boolean validate, final boolean notifyChanged) {
        // Only new items may be inserted; an id means the row already exists.
        if (item.getId() != null) {
            throw new IllegalArgumentException();
        }

        item.setModifiedLocally(modifiedLocally);

        this.daoSession.getItemDao().insert(item);

        if (validate) {
            validate(this.context, item, 1);
        }

        if (notifyChanged) {
            notifyItemChanged(item, 0);
        }
    }

    public void updateInternal(final Item item, final Boolean modifiedLocally, final boolean validate, final boolean notifyChanged) {
        // Only persisted items can be updated.
        if (item.getId() == null) {
            throw new IllegalArgumentException();
        }

        // The status side effects and the item update share one transaction, so a failed update
        // also rolls back the paused timer and the attachment changes.
        this.daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                handleStatusChangeNonTransactional(item);

                // A null modifiedLocally keeps the flag the item already has; insertInternal
                // always sets it.
                if (modifiedLocally != null) {
                    item.setModifiedLocally(modifiedLocally);
                }

                daoSession.getItemDao().update(item);
            }
        });

        if (validate) {
            validate(this.context, item, 1);
        }

        if (notifyChanged) {
            notifyItemChanged(item, 0);
        }
    }

    public void insert(final Item item) {
        insertInternal(item, true, true, true);
    }

    public void update(final Item item) {
        updateInternal(item, true, true, true);
    }

    /**
     * Writes without opening a transaction, so callers must run it inside one (updateInternal
     * does). Pauses the timer, stamped with the current time, when the item may not keep one
     * running. For CREATED and INVALID it clears the cloud upload state of every attachment; other
     * statuses change nothing.
     */
    private void handleStatusChangeNonTransactional(final Item item) {
        // reset timer
        if (!canHaveActiveTimer(item)) {
            controlTimerNonTransactional(item, TimerCommand.PAUSE, new Date(), ZoneTrigger.Type.STATUS_CHANGE);
        }

        switch (item.getStatusEnum()) {
            case CREATED:
            case INVALID:
                // reset attachment cloud state
                for (final Attachment attachment :
                        getAttachments(item, Order.ASC, false)) {
                    attachment.clearCloudUpload();
                    update(attachment);
                }
                break;
        }
    }

    public Item cloneInDatabase(final long itemId, final Date date, final ItemCloneCallback callback) throws Exception {
        final ItemCloneCallback theCallback = callback == null ? new ItemCloneCallback() : callback;
        // Load, clone and property copies run in one transaction; an exception from a callback or
        // an insert rolls back the whole clone.
        return this.daoSession.callInTx(new Callable<Item>() {
            @Override
            public Item call() throws Exception {
                final Item item = daoSession.getItemDao().load(itemId);

                theCallback.onPreClone(item);

                // Guards against a callback that replaced the primary key, since the clone is
                // built from this instance.
                if (!ch.abacus.android.lib.util.Objects.nullSafeEquals(item.getId(), itemId)) {
                    throw new Exception("primary key was modified");
                }

                // load the relations before the ids are reset
                final GeoObject location = item.getLocation();
                final List<ItemProperty> propertyValues = item.getProperties();

                // refresh attachments
                @SuppressWarnings("unused") final List<Attachment> attachments = item.getAttachments();

                // refresh time spans
                @SuppressWarnings("unused") final List<TimeSpan> timeSpans = item.getTimeSpans();

                if (location != null) {
                    item.setLocationId(null);
                    item.setLocation(null);

                    location.setId(null);
                }

                // Clearing the id and issuing a new remote id makes the insert below create a new
                // row instead of overwriting the source item.
                item.setId(null);
                item.setRemoteId(uuidGenerator.generate());

                if (date != null) {
                    item.setDate(date);
                }

                daoSession.getItemDao().insert(item);

                // Properties are copied: each loses its id and is attached to the clone, so the
                // source item keeps its own rows.
                for (ItemProperty itemProperty : propertyValues) {
                    itemProperty.setId(null);
                    itemProperty.setItem(item);
                    daoSession.getItemPropertyDao().insert(itemProperty);
                }

                theCallback.onPostClone(item);

                return item;
            }
        });
    }

    public void insertOrUpdate(final Item item, final Map<String, Serializable> properties) {
        insertOrUpdate(item, properties, null, true);
    }

    /**
     * inserts or updates the item; for presence items without given metadata it adds a {@link ItemMetadata.Type#CREATED} or {@link ItemMetadata.Type#ANY_MODIFIED} for local changes.
     */
    public void insertOrUpdate(final Item item, final Map<String, Serializable> properties, final List<ItemMetadata> metadataEntries, final boolean modifiedLocally) throws DaoException {
        // The account is required before anything is written, since property and metadata handling
        // depend on it.
        if (item.getAccountId() == null) {
            throw new IllegalArgumentException("account not set");
        }

        boolean exceptionOccurred = false;

        try {
            // Everything below runs in one transaction: the item row, its properties and its
            // metadata are committed together or not at all. Validation and notification are
            // turned off for the inner insert/update and run once after commit.
            this.daoSession.callInTx(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    final Date currentDate = new Date();
                    final boolean insert = item.getId() == null;

                    if (insert) {
                        insertInternal(item, modifiedLocally, false, false);
                    } else {
                        updateInternal(item, modifiedLocally, false, false);
                    }

                    // With a non-empty map the properties are rewritten from it; entries that
                    // createItemProperties returns with an id are updated, the rest inserted.
                    if (properties != null && !properties.isEmpty()) {
                        // delete item properties without a matching user field definition
                        db.execSQL(
                                new RawStatementBuilder()
                                        .append("DELETE FROM ")
                                        .appendName("ITEM_PROPERTY")
                                        .append(" WHERE NOT EXISTS(")
                                        .append("SELECT * FROM ")
                                        .appendName("ENUMERATOR").append(' ').appendName("PROPERTY_DEFINITION")
                                        .append(" WHERE ")
                                        .appendName("PROPERTY_DEFINITION", EnumeratorDao.Properties.Id.columnName).append(" = ").appendName("ITEM_PROPERTY", ItemPropertyDao.Properties.PropertyId.columnName)
                                        .append(" AND ")
                                        .appendName("PROPERTY_DEFINITION", EnumeratorDao.Properties.AccountId.columnName).append(" = ").appendValue(item.getAccountId())
                                        .append(" AND ")
                                        .appendName("PROPERTY_DEFINITION", EnumeratorDao.Properties.Type.columnName).append(" = ").appendValue(Enumerator.Type.USERFIELD_DEFINITION.id)
                                        .append(" AND ")
                                        .appendName("PROPERTY_DEFINITION", EnumeratorDao.Properties.RemoteId.columnName).append(" IN ").appendStringArray(properties.keySet())
                                        .append(")")
                                        .toString());

                        final List<ItemProperty> propertyValues = createItemProperties(item, properties);
                        for (final ItemProperty itemProperty : propertyValues) {
                            if (itemProperty.getId() == null) {
                                daoSession.getItemPropertyDao().insert(itemProperty);
                            } else {
                                daoSession.getItemPropertyDao().update(itemProperty);
                            }
                        }
                    } else {
                        // A null or empty map removes every property of the item.
                        db.execSQL(
                                new RawStatementBuilder()
                                        .append("DELETE FROM ")
                                        .appendName("ITEM_PROPERTY")
                                        .append(" WHERE ")
                                        .appendName(ItemPropertyDao.Properties.ItemId.columnName).append(" = ").appendValue(item.getId())
                                        .toString());
                    }

                    // Given entries replace only the non-local metadata; local entries survive.
                    if (metadataEntries != null) {
                        // replace the non-local metadata with the given entries
                        db.execSQL(
                                new RawStatementBuilder()
                                        .append("DELETE FROM ")
                                        .appendName("ITEM_METADATA")
                                        .append(" WHERE ")
                                        .appendName(ItemMetadataDao.Properties.ItemId.columnName).append(" = ").appendValue(item.getId())
                                        .append(" AND ")
                                        .appendName(ItemMetadataDao.Properties.Local.columnName).append(" = ").appendValue(Boolean.FALSE)
                                        .toString());

                        for (final ItemMetadata metadata : metadataEntries) {
                            metadata.setItem(item);
                            daoSession.getItemMetadataDao().insert(metadata);
                        }
                    } else if (item.getTypeEnum() == Item.Type.PRESENCE) {
                        // delete local modifications
                        db.execSQL(
                                new RawStatementBuilder()
                                        .append("DELETE FROM ")
                                        .appendName("ITEM_METADATA")
                                        .append(" WHERE ")
                                        .appendName(ItemMetadataDao.Properties.ItemId.columnName).append(" = ").appendValue(item.getId())
                                        .append(" AND ")
                                        .appendName(ItemMetadataDao.Properties.Local.columnName).append(" = ").appendValue(Boolean.TRUE)
                                        .append(" AND ")
                                        .appendName(ItemMetadataDao.Properties.Type.columnName).append(" = ").appendValue(ItemMetadata.Type.ANY_MODIFIED.id)
                                        .toString());

                        // add new modification
                        if (modifiedLocally) {
                            final ItemMetadata metadata = new ItemMetadata();
                            metadata.setItem(item);
                            metadata.setLocal(false);
                            // An insert is recorded as CREATED, any later local change as
                            // ANY_MODIFIED, both stamped with the time the transaction started.
                            metadata.setTypeEnum(insert ? ItemMetadata.Type.CREATED : ItemMetadata.Type.ANY_MODIFIED);
                            metadata.setDate(currentDate);
                            metadata.setSourceEnum(ItemMetadata.InOutSource.AbaClikManual);
                            metadata.setUserName(item.getAccount() != null ? item.getAccount().getUsername() : null);

                            daoSession.getItemMetadataDao().insert(metadata);
                        }
                    }

                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            exceptionOccurred = true;
        }

        if (!exceptionOccurred) {
            // Reloads the item from the database after commit, so the validation and notification
            // below see the stored state.
            item.refresh();
            validate(this.context, item, 1);
            notifyItemChanged(item, 0);
        }
    }

    public LinkedHashMap<String, PropertyDefinition<Serializable>> loadUserFieldPropertyDefinitions(final AbaCliKAccount account, final Item.Type type, final List<Enumerator> propertyDefinitions) {
        final LinkedHashMap<String, PropertyDefinition<Serializable>> userFields = new LinkedHashMap<>();

        if (propertyDefinitions == null) {
            return null;
        }

        // Removes nulls from the caller's list in place, so the list must be modifiable. A null or
        // (after this) empty list yields null, not an empty map.
        Iterables.removeIf(propertyDefinitions, Predicates.<Enumerator>isNull());

        if (propertyDefinitions.isEmpty()) {
            return null;
        }

        final Set<String> availableProperties = new HashSet<>();
        final Set<String> requiredProperties = new HashSet<>();

        for (final Enumerator propertyDefinition :
                propertyDefinitions) {
            final Enumerator resolvedPropertyDefinition = resolveLinks(propertyDefinition, account);

            // Definitions without an account are accepted; one bound to another account is
            // rejected. The account must be non-null whenever a definition is processed.
            if (resolvedPropertyDefinition.getAccountId() != null && !resolvedPropertyDefinition.getAccountId().equals(account.getId())) {
                throw new IllegalArgumentException();
            }

            // Null or blank constraints parse to null and the definition contributes no fields.
            final JsonObject parsedConstraints = this.gson.fromJson(resolvedPropertyDefinition.getConstraints(), JsonObject.class);
            if(parsedConstraints == null) {
                continue;
            }

            // get available properties
            if(parsedConstraints.has("entrySchemas")) {
                final JsonObject entrySchemas = GsonUtils.optJsonObject(this.gson, parsedConstraints, JsonObject.class, "entrySchemas");
                if(entrySchemas != null) {
                    for (final Map.Entry<String, JsonElement> entrySchemaEntry :
                            entrySchemas.entrySet()) {
                        final String key = entrySchemaEntry.getKey();

                        // skip if the entry schema is not for this type
                        if (!Integer.toString(type.id).equals(key)) {
                            continue;
                        }

                        final JsonObject entrySchema = entrySchemaEntry.getValue().getAsJsonObject();
                        final JsonObject entrySchemaUserFields = GsonUtils.optJsonObject(this.gson, entrySchema, JsonObject.class, "properties", "userFields", "properties");
                        final JsonArray entrySchemaRequired = GsonUtils.optJsonObject(this.gson, entrySchema, JsonArray.class, "properties", "userFields", "required");

                        if (entrySchemaUserFields != null) {
                            availableProperties.addAll(entrySchemaUserFields.keySet());
                        }

                        if (entrySchemaRequired != null) {
                            for (final JsonElement requiredPropertyElement :
                                    entrySchemaRequired) {
                                // A required field is also added to the available set, so it is
                                // listed even if the schema's properties object omits it.
                                availableProperties.add(requiredPropertyElement.getAsString());
                                requiredProperties.add(requiredPropertyElement.getAsString());
                            }
                        }
                    }
                }
            } else {
                final JsonObject entrySchemaUserFields = GsonUtils.optJsonObject(this.gson, parsedConstraints, JsonObject.class, "entrySchema", "properties", "userFields", "properties");
                final JsonArray entrySchemaRequired = GsonUtils.optJsonObject(this.gson, parsedConstraints, JsonArray.class, "entrySchema", "properties", "userFields", "required");

                if (entrySchemaUserFields != null) {
                    availableProperties.addAll(entrySchemaUserFields.keySet());
                }

                if (entrySchemaRequired != null) {
                    for (final JsonElement requiredPropertyElement :
                            entrySchemaRequired) {
                        availableProperties.add(requiredPropertyElement.getAsString());
                        requiredProperties.add(requiredPropertyElement.getAsString());
                    }
                }
            }
        }

        final List<Enumerator> allUserFields;
        if (!availableProperties.isEmpty()) {
            final QueryBuilder<Enumerator> queryBuilder = this.daoSession.getEnumeratorDao().queryBuilder();

            // filter by account
            queryBuilder.where(EnumeratorDao.Properties.AccountId.eq(account.getId()));

            // filter so the enumerator are user field definitions
            queryBuilder.where(EnumeratorDao.Properties.Type.eq(Enumerator.Type.USERFIELD_DEFINITION.id));

            //filter so the enumerator has one of the remoteIds in the list of available properties
            queryBuilder.where(EnumeratorDao.Properties.RemoteId.in(availableProperties));

            // in order to keep the order consistent
            queryBuilder.orderAsc(EnumeratorDao.Properties.Index);

            // list all matching user field definitions
            allUserFields = queryBuilder.list();
        } else {
            allUserFields = Collections.emptyList();
        }

        for (final Enumerator propertyDefinition : allUserFields) {
            try {
                final PropertyDefinition<? extends Serializable> field = createUserFieldPropertyDefinition(
                        propertyDefinition.getRemoteId(),
                        Objects2.coalesce(propertyDefinition.getLabel(), propertyDefinition.getRemoteId()),
                        propertyDefinition);

                userFields.put(propertyDefinition.getRemoteId(), (PropertyDefinition<Serializable>) field);
            } catch (final Exception e) {
                this.notificationManager.log(
                        LogMessage.Level.ERROR,
                        TAG,
                        "failed to determine the user field property definition",
                        e);
            }
        }

        return userFields;
    }

    public enum TimerCommand {
        PAUSE,
        START,
        STOP,
    }

    /**
     * Default callback used when none is given to cloneInDatabase; onPostClone does nothing.
     */
    public static class ItemCloneCallback {
        /**
         * Rejects cloning while any time span is still open (no end), so a running timer is never
         * duplicated.
         */
        public void onPreClone(final Item item) throws Exception {
            for (TimeSpan ts : item.getTimeSpans()) {
                if (ts.getEnd() == null) {
                    throw new Exception("item has an active timer");
                }
            }
        }

        public void onPostClone(final Item item) throws Exception {

        }
    }
}
