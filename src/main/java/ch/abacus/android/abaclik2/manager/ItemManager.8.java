package ch.abacus.android.abaclik2.manager;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import androidx.sqlite.db.SupportSQLiteDatabase;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.item.ItemFilterListActivity;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilterEntry;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.AbaCliKAccountDao;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.data.GeoObjectDao;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik2.data.TimeSpan;
import ch.abacus.android.abaclik2.data.ZoneDao;
import ch.abacus.android.abaclik2.persistence.Convert;
import ch.abacus.android.lib.util.PatternUtils;
import ch.abacus.android.lib.util.android.Action;
import ch.abacus.android.persistence.Order;
import ch.abacus.android.persistence.SQLiteUtils;
import ch.abacus.android.validation.PropertyConstraint;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import javax.inject.Singleton;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

@Singleton
public class ItemManager {
  private static final String TAG;

  public enum SuggestionType {
    MOST_RECENTLY_USED,
  }

  public enum TimerCommand {
    PAUSE,
    START,
    STOP,
  }

  /**
   * Returns remote item ids grouped by Android account id, covering every non-deleted ABACUS
   * account.
   */
  @Deprecated
  private Map<String, Set<String>> loadItemsToDownload(final ItemFilter filter) {
    final Map<String, Set<String>/* itemsIds */> ret = new HashMap<>();
    final String selection;
    final String[] selectionArgs;
    if (filter != null) {
      final ItemFilter clonedFilter = filter.clone();
      // Works on a clone so the caller's filter keeps its statuses. Statuses are cleared because
      // the query below applies its own status > FLAGGED condition.
      clonedFilter.withStatuses((Item.Status[]) null);
      final ItemFilter.SQLPredicate sqlExpr = clonedFilter.getSQLPredicate(context, daoSession, "t");
      selection = sqlExpr.getSelection();
      if (selection != null && selection.length() > 0) {
        selectionArgs = SQLiteUtils.appendSelectionArgs(null, sqlExpr.getSelectionArgs());
      } else {
        selectionArgs = null;
      }
    } else {
      selectionArgs = null;
      selection = null;
    }
    final StringBuilder query = new StringBuilder();
    query
        .append("SELECT ")
        .append("t").append('.').append(ItemDao.Properties.Id.columnName).append(',')
        .append("t").append('.').append(ItemDao.Properties.RemoteId.columnName).append(',')
        .append("t").append('.').append(ItemDao.Properties.Status.columnName).append(',')
        .append("t").append('.').append(ItemDao.Properties.AccountId.columnName)
        .append(" FROM ITEM t")
        .append(" WHERE ")
        .append("t").append('.').append(ItemDao.Properties.AccountId.columnName).append(" IS NOT NULL")
        .append(" AND ")
        .append("t").append('.').append(ItemDao.Properties.RemoteId.columnName).append(" IS NOT NULL")
        .append(" AND ")
        .append("t").append('.').append(ItemDao.Properties.Status.columnName).append(" > ").append(Item.Status.FLAGGED.id)
        .append(" AND EXISTS(")
        .append(" SELECT * FROM ").append("ACCOUNT").append(" a")
        .append(" WHERE a.").append(AbaCliKAccountDao.Properties.Id.columnName).append(" = t.").append(ItemDao.Properties.AccountId.columnName)
        .append(" AND a.").append(AbaCliKAccountDao.Properties.Deleted.columnName).append(" = 0")
        .append(" AND a.").append(AbaCliKAccountDao.Properties.Type.columnName).append(" IN (").append(AbaCliKAccount.Type.ABACUS.id).append(")")
        .append(")");
    if (selection != null) {
      query
          .append(" AND(")
          .append(selection)
          .append(") ");
    }
    query
        .append(" ORDER BY ")
          .append("t").append('.').append(ItemDao.Properties.AccountId.columnName).append(" ASC")
        .append(";");
    final Cursor cursor = db.query(query.toString(), selectionArgs);
    try {
      while(cursor.moveToNext()) {
        final Long itemId = !cursor.isNull(0) ? cursor.getLong(0) : null;
        final String itemRemoteId = !cursor.isNull(1) ? cursor.getString(1) : null;
        final Item.Status itemStatus = !cursor.isNull(2) ? Item.Status.fromId(cursor.getInt(2)) : null;
        final Long accountId = !cursor.isNull(3) ? cursor.getLong(3) : null;
        if (itemRemoteId == null) {
          throw new IllegalArgumentException("item has no remoteId");
        }
        if (itemId == null) {
          throw new IllegalArgumentException("item has no id");
        }
        if (itemStatus == null) {
          throw new IllegalArgumentException("item " + itemId + " has no status");
        }
        if (accountId == null) {
          throw new IllegalArgumentException("item " + itemId + " has no account");
        }
        // Each row loads its account separately. Rows are ordered by account id, so rows for the
        // same account come one after another.
        final AbaCliKAccount account = daoSession.getAbaCliKAccountDao().load(accountId);
        // An item whose account row is missing is logged and left out instead of failing the whole
        // load.
        if (account == null) {
          Log.e(TAG, "item " + itemId + " has dangling account reference");
          continue;
        }
        Set<String> itemsIds = ret.get(account.getAndroidAccountId());
        if (itemsIds == null) {
          itemsIds = new HashSet<>();
          ret.put(account.getAndroidAccountId(), itemsIds);
        }
        itemsIds.add(itemRemoteId);
      }
    } finally {
      cursor.close();
    }
    return ret;
  }

  /**
   * Returns item id to remote id for one account only. The result is empty for accounts that are
   * not remote or are deleted.
   */
  public Map<Long/* itemId */, String/* itemRemoteId */> loadItemsToDownload(final AbaCliKAccount conf, final boolean modifiedLocally, final ItemFilter filter) {
    final Map<Long/* itemId */, String/* itemRemoteId */> ret = new HashMap<>();
    if (!conf.getTypeEnum().remote) return ret;
    if (conf.getDeleted()) return ret;
    final StringBuilder query = new StringBuilder();
    query
        .append("SELECT ")
        .append("t").append('.').append(ItemDao.Properties.Id.columnName).append(',')
        .append("t").append('.').append(ItemDao.Properties.RemoteId.columnName).append(',')
        .append("t").append('.').append(ItemDao.Properties.Status.columnName).append(',')
        .append("t").append('.').append(ItemDao.Properties.AccountId.columnName)
        .append(" FROM ITEM t")
        .append(" WHERE ")
        .append("t").append('.').append(ItemDao.Properties.AccountId.columnName).append("=").append(conf.getId())
        .append(" AND ")
        .append("t").append('.').append(ItemDao.Properties.RemoteId.columnName).append(" IS NOT NULL")
        .append(" AND ")
        .append("t").append('.').append(ItemDao.Properties.Status.columnName).append(" > ").append(Item.Status.FLAGGED.id)
        .append(" AND ")
        // Skip items already processed remotely
        .append("t").append('.').append(ItemDao.Properties.Status.columnName).append(" != ").append(Item.Status.REMOTE_PROCESSED.id);
    // Without modifiedLocally, only items never modified locally are returned. With it, items are
    // returned whether modified or not, but failed remote items are excluded.
    if (!modifiedLocally) {
      query
          .append(" AND ")
          .append("t").append('.').append(ItemDao.Properties.ModifiedLocally.columnName).append(" == ").append(0);
    }
    if (modifiedLocally) {
      // Skip items whose remote processing failed
      query.append(" AND t.").append(ItemDao.Properties.Status.columnName)
          .append("!=")
          .append(Item.Status.REMOTE_FAILED.id);
    }
    final String[] selectionArgs;
    if (filter != null) {
      final ItemFilter.SQLPredicate sqlExpr = filter.getSQLPredicate(context, daoSession, "t");
      query.append(" AND ");
      query.append("(").append(sqlExpr.getSelection()).append(")");
      selectionArgs = SQLiteUtils.appendSelectionArgs(null, sqlExpr.getSelectionArgs());
    } else {
      selectionArgs = null;
    }
    final Cursor cursor = db.query(query.toString(), selectionArgs);
    try {
      while(cursor.moveToNext()) {
        final Long itemId = !cursor.isNull(0) ? cursor.getLong(0) : null;
        final String itemRemoteId = !cursor.isNull(1) ? cursor.getString(1) : null;
        final Item.Status itemStatus = !cursor.isNull(2) ? Item.Status.fromId(cursor.getInt(2)) : null;
        final Long itemAccountId = !cursor.isNull(3) ? cursor.getLong(3) : null;
        // The query already requires a remote id and this account id, so these checks only guard
        // the row mapping.
        if (itemRemoteId == null) {
          throw new IllegalArgumentException("item has no remoteId");
        }
        if (itemId == null) {
          throw new IllegalArgumentException("item has no id");
        }
        if (itemStatus == null) {
          throw new IllegalArgumentException("item " + itemId + " has no status");
        }
        if (itemAccountId == null) {
          throw new IllegalArgumentException("item " + itemId + " has no account");
        }
        ret.put(itemId, itemRemoteId);
      }
    } finally {
      cursor.close();
    }
    return ret;
  }

  /**
   * SQLITE_SEQUENCE holds a row for an AUTOINCREMENT table only after its first insert, so a
   * missing row means the next id is 1. With seq 41, the next id is 42.
   */
  private long getNextRowId(String table) {
    final Cursor cursor = db.query("SELECT * FROM SQLITE_SEQUENCE WHERE name=?;", new String[]{table});
    try {
      if (cursor.getCount() == 0) return 1L;
      if (cursor.getCount() != 1) throw new IllegalArgumentException("Non-unique result for sequence query with table: " + table);
      cursor.moveToNext();
      return cursor.getLong(cursor.getColumnIndex("seq")) + 1L;
    } finally {
      cursor.close();
    }
  }

  /**
   * Prefers the label of the enumerator linked for the account, and falls back to the enumerator's
   * own label when there is no link or the linked label is empty.
   */
  public String getLabel(AbaCliKAccount account, Enumerator e) {
    if (e == null) return null;
    final Enumerator mapped = getLinkedEnumerator(e, account);
    if (mapped == null) return e.getLabel();
    if (TextUtils.isEmpty(mapped.getLabel())) return e.getLabel();
    return mapped.getLabel();
  }

  /**
   * Links are never mutable.
   */
  public boolean isLinkMutable(Enumerator e, AbaCliKAccount account) {
    return false;
  }

  public List<Action> getAccountActions(AbaCliKAccount account) {
    final List<Action> actions = new ArrayList<>();
    actions.add(new Action(null, R.string.list_projects, ItemFilterListActivity.createIntent(context, ChangeListener.TIMER, R.string.list_projects, ItemFilter.createItemEnumeratorPropertyFilter(daoSession, account, null, ItemDao.Properties.ProjectId), "DESC", R.string.no_project_assigned)));
    actions.add(new Action(null, R.string.list_categories, ItemFilterListActivity.createIntent(context, ChangeListener.TIMER, R.string.list_categories, ItemFilter.createItemEnumeratorPropertyFilter(daoSession, account, new Item.Type[]{ Item.Type.EXPENSE }, ItemDao.Properties.ExpenseTypeId), "DESC", R.string.no_expense_type_assigned)));
    actions.add(new Action(null, R.string.list_activity_types, ItemFilterListActivity.createIntent(context, ChangeListener.TIMER, R.string.list_activity_types, ItemFilter.createItemEnumeratorPropertyFilter(daoSession, account, new Item.Type[]{ Item.Type.ACTIVITY }, ItemDao.Properties.ActivityTypeId), "DESC", R.string.no_activity_type_assigned)));
    actions.add(new Action(null, R.string.list_folders, ItemFilterListActivity.createIntent(context, ChangeListener.TIMER, R.string.list_folders, ItemFilter.createItemEnumeratorPropertyFilter(daoSession, account, null, ItemDao.Properties.FolderId), "DESC", R.string.no_folder_assigned)));
    actions.add(new Action(null, R.string.list_trips, ItemFilterListActivity.createIntent(context, ChangeListener.TIMER, R.string.list_trips, ItemFilter.createItemEnumeratorPropertyFilter(daoSession, account, new Item.Type[]{ Item.Type.TRIP_EXPENSE }, ItemDao.Properties.TripId), "DESC", R.string.no_trip_assigned)));
    return actions;
  }

  public List<ItemFilterEntry> getAccountFilterEntries(AbaCliKAccount conf) {
    final List<ItemFilterEntry> entries = new ArrayList<>();
    entries.add(new ItemFilterEntry(null, R.string.item_filter_pending, new ItemFilter().withStatuses(Item.Status.STATUSES_NOT_COMPLETED).withDeleted(false).order(Order.DESC), 32914));
    entries.add(new ItemFilterEntry(null, R.string.item_filter_completed, new ItemFilter().withStatuses(Item.Status.STATUSES_COMPLETED).withDeleted(false).order(Order.DESC), 32914));
    entries.add(new ItemFilterEntry(null, R.string.item_filter_deleted, new ItemFilter().withDeleted(true).order(Order.DESC), 32914));
    // With no account, the entries span items of all accounts.
    if (conf != null) {
      for (ItemFilterEntry entry : entries) {
        entry.getFilter().inAccount(conf.getId());
      }
    }
    return entries;
  }

  private class ItemQueryBuilder {
    private QueryBuilder<Item> builder;
    private final ItemFilter filter;
    private final String tableAlias;
    private String[] selectionArgs;
    private final String searchQuery;

    /**
     * selectionArgs holds arguments already bound before this builder adds its own, and may be
     * null.
     */
    public ItemQueryBuilder(ItemFilter filter, String tableAlias, String searchQuery, String[] selectionArgs) {
      this.filter = filter;
      this.tableAlias = tableAlias;
      this.searchQuery = searchQuery;
      this.selectionArgs = selectionArgs;
    }

    public String[] getSelectionArgs() {
      return selectionArgs != null ? selectionArgs.clone() : null;
    }

    public QueryBuilder<Item> get() {
      builder = daoSession.getItemDao().queryBuilder();
      // Assume descending order by default
      String sqlOrder = "DESC";
      // Filter criterias
      if (filter != null) {
        final ItemFilter.SQLPredicate sqlExpr = filter.getSQLPredicate(context, daoSession, tableAlias);
        if (sqlExpr.getSelection() != null && sqlExpr.getSelection().length() > 0) {
          builder.where(new WhereCondition.StringCondition(sqlExpr.getSelection(), sqlExpr.getSelectionArgs()));
          // selectionArgs accumulates across the filter and search steps, so getSelectionArgs
          // matches the builder only after get() has run.
          selectionArgs = SQLiteUtils.appendSelectionArgs(selectionArgs, sqlExpr.getSelectionArgs());
        }
        if (sqlExpr.getOrder() != null) {
          sqlOrder = sqlExpr.getOrder();
        }
      }
      // Query terms
      final String pattern = PatternUtils.spaceSeparatedToSQLLikePattern(searchQuery, true, false, false);
      if (pattern != null) {
        builder.whereOr(
            ItemDao.Properties.Currency.like(pattern),
            ItemDao.Properties.Comment.like(pattern),
            new WhereCondition.StringCondition(exprScaleColumn(tableAlias, ItemDao.Properties.Amount.columnName, Convert.CURRENCY_AMOUNT_SCALE_FACTOR.longValueExact(), 3) + " LIKE ?", pattern),
            new WhereCondition.StringCondition("EXISTS (SELECT * FROM ENUMERATOR e " +
                " WHERE e." + EnumeratorDao.Properties.Id.columnName + " IN ( " + tableAlias + "." + ItemDao.Properties.ExpenseTypeId.columnName + ", " + tableAlias + "." + ItemDao.Properties.ActivityTypeId.columnName + ", " + tableAlias + "." + ItemDao.Properties.FolderId.columnName + ", " + tableAlias + "." + ItemDao.Properties.ProjectId.columnName + ") AND (e." + EnumeratorDao.Properties.Label.columnName + " LIKE ? OR e." + EnumeratorDao.Properties.SecondaryLabel.columnName + " LIKE ?))", pattern, pattern),
            new WhereCondition.StringCondition("EXISTS (SELECT * FROM GEO_OBJECT l " +
                " WHERE l." + GeoObjectDao.Properties.Id.columnName + " = " + tableAlias + "." + ItemDao.Properties.LocationId.columnName + " AND (COALESCE(l." + GeoObjectDao.Properties.Name.columnName + ", l." + GeoObjectDao.Properties.Street.columnName + " || ', ' || l." + GeoObjectDao.Properties.City.columnName + ") LIKE ?))", pattern),
            new WhereCondition.StringCondition("EXISTS (SELECT * FROM ZONE z WHERE z." + ZoneDao.Properties.Id.columnName + "=" + tableAlias + "." + ItemDao.Properties.ZoneId.columnName + " AND z.name LIKE ?)", pattern)
        );
        // One pattern per LIKE placeholder, in placeholder order: currency, comment, amount, two
        // for the enumerator label columns, location and zone, 7 in all. They are appended after
        // any filter arguments.
        selectionArgs = SQLiteUtils.appendSelectionArgs(selectionArgs, new String[]{
            pattern,
            pattern,
            pattern,
            pattern,
            pattern,
            pattern,
            pattern
        });
      }
      // Id breaks ties between items with the same date, so the order stays stable.
      builder.orderCustom(ItemDao.Properties.Date, sqlOrder);
      builder.orderCustom(ItemDao.Properties.Id, sqlOrder);
      return builder;
    }

    /**
     * The CAST to REAL keeps SQLite from doing integer division. With a divisor of 100 and
     * precision 3, a stored 12345 becomes 123.45, which is then matched as text against the LIKE
     * pattern.
     */
    private String exprScaleColumn(String tableAlias, String column, long divisor, int precision) {
      return "ROUND(CAST(" + tableAlias + "." + SQLiteUtils.quoteName(column) + " AS REAL) / " + divisor + ", " + precision + ")";
    }
  }

  private final Context context;
  private final DaoSession daoSession;
  private final SupportSQLiteDatabase db;

  /**
   * Maps item id to the owner id holding its lock. Every read and write synchronizes on this map.
   */
  protected final Map<Long, String> lockedItems;

  public Set<Long> lockItems(final String ownerId, final Set<Long> itemsIds) {
    final Set<Long> lockedItemsIds = new HashSet<>(itemsIds);
    lockItems(ownerId, lockedItemsIds, itemsIds);
    return Collections.unmodifiableSet(lockedItemsIds);
  }

  public boolean unlockItems(final String ownerId, final Set<Long> itemsIds) {
    return unlockItems(ownerId, itemsIds, itemsIds);
  }

  public boolean unlockItem(final String ownerId, final Set<Long> lockedItemsIds, final Long itemId) {
    // A null set is replaced by a throwaway set, so only the shared lock map is affected.
    return unlockItems(ownerId, lockedItemsIds == null ? new HashSet<>() : lockedItemsIds, Collections.singleton(itemId));
  }

  public boolean lockItem(final String ownerId, final Set<Long> lockedItemsIds, final Long itemId) {
    return lockItems(ownerId, lockedItemsIds == null ? new HashSet<>() : lockedItemsIds, Collections.singleton(itemId));
  }

  public boolean lockItem(final String ownerId, final Long itemId) {
    return lockItem(ownerId, null, itemId);
  }

  public boolean unlockItem(final String ownerId, final Long itemId) {
    return unlockItem(ownerId, null, itemId);
  }

  public boolean isLocked(final Long itemId) {
    synchronized (lockedItems) {
      return lockedItems.containsKey(itemId);
    }
  }

  public boolean isLockedBy(final String lockedBy, final Long itemId) {
    // Rejected up front, because a null owner would otherwise just compare as "not locked by".
    Objects.requireNonNull(lockedBy);
    synchronized (lockedItems) {
      final String itemLockedBy = lockedItems.get(itemId);
      return itemLockedBy != null && itemLockedBy.equals(lockedBy);
    }
  }

  /**
   * An item without an id was never stored, so it cannot be locked.
   */
  public boolean isLocked(final Item item) {
    return item.getId() != null && isLocked(item.getId());
  }

  public boolean isLockedBy(final String lockedBy, final Item item) {
    return item.getId() != null && isLockedBy(lockedBy, item.getId());
  }

  public boolean lockItems(final String ownerId, final Set<Long> lockedItemsIds, final Set<Long> itemsIds) {
    Objects.requireNonNull(ownerId);
    synchronized (lockedItems) {
      boolean changed = false;
      for (final Long itemId : itemsIds) {
        // Throws partway through, so items earlier in the iteration stay locked.
        if (itemId == null) throw new NullPointerException();
        final String itemLockedBy = lockedItems.get(itemId);
        final boolean mine = itemLockedBy != null && ownerId.equals(itemLockedBy);
        // Locks are reentrant per owner: an item already held by ownerId is reported as acquired
        // again without touching the map. Items held by another owner are skipped silently.
        if ((itemLockedBy == null) || mine) {
          if (!mine) {
            lockedItems.put(itemId, ownerId);
          }
          lockedItemsIds.add(itemId);
          changed = true;
        }
      }
      // True if at least one item is now held by ownerId, whether newly taken or already owned.
      return changed;
    }
  }

  public boolean unlockItems(final String ownerId, final Set<Long> lockedItemsIds, final Set<Long> itemsIds) {
    Objects.requireNonNull(ownerId);
    synchronized (lockedItems) {
      boolean changed = false;
      for (final Long itemId : itemsIds) {
        final String itemLockedBy = lockedItems.get(itemId);
        // An item nobody holds counts as this owner's, so unlocking it still reports a change.
        // Items held by another owner are left alone and do not count.
        final boolean mine = itemLockedBy == null || ownerId.equals(itemLockedBy);
        if (mine) {
          // Skipped when the caller passes the same set as both arguments, as unlockItems(ownerId,
          // itemsIds) does, because removing from the set being iterated would throw
          // ConcurrentModificationException. In that case the caller's set is left unchanged.
          if (lockedItemsIds != itemsIds) {
            lockedItemsIds.remove(itemId);
          }
          if (itemLockedBy != null) {
            lockedItems.remove(itemId);
          }
          changed = true;
        }
      }
      return changed;
    }
  }

  // Rethrows any throwable without declaring it as checked
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
    // The RuntimeException return type lets callers write "throw rethrow$(e)" so the compiler sees
    // the branch end.
    throw (T) thrown;
  }

  /**
   * The int constants are the reason codes passed to onItemsChanged.
   */
  public static interface ChangeListener {
    public static final int TIMER = 16;
    public static final int ATTACHMENT_ADDED = 32;
    public static final int ATTACHMENT_UPDATED = 33;
    void onItemsChanged(List<Item> items, int reason);
  }

  private static class CurrencyComparator implements Comparator<Currency>, Serializable {
    private static final long serialVersionUID = 2848487761494950620L;

    @Override
    public int compare(Currency c1, Currency c2) {
      // Orders by display name in the default locale. Serializable so that sorted collections
      // using it can be serialized.
      return c1.getDisplayName().compareTo(c2.getDisplayName());
    }
  }

  public static class ItemCloneCallback {

    public void onPreClone(Item item) throws Exception {
      // Forbidden if running timer
      for (TimeSpan ts : item.getTimeSpans()) {
        // A time span with no end is still running, and one such span is enough to refuse the
        // clone.
        if (ts.getEnd() == null) {
          throw new Exception("item has an active timer");
        }
      }
    }

    public void onPostClone(Item clonedItem) throws Exception {
    }
  }

  public static class ConstraintMap extends HashMap<String, PropertyConstraint> {
    @Override
    public PropertyConstraint get(Object key) {
      PropertyConstraint constraint = super.get(key);
      return constraint != null ? constraint : PropertyConstraint.unspecified();
    }
  }

  public class ItemMutabilityInfo {
    public boolean editable;
    public boolean startDateEditable;
    public boolean endDateEditable;
    public boolean locked;
  }

  public static class TimerStats {
    public long totalTimespanDuration;
    public long totalTimespanCount;
    public long activeTimespanDuration;
    public long activeTimespanCount;
    public long committedTimeSpanDuration;
    public long committedTimeSpanCount;
  }
}
