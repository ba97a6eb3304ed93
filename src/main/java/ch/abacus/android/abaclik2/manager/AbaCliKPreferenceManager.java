/*
 * Preference store kept in a greenDAO Preference table, with reads and writes scoped either to
 * global rows (null accountId) or to one account's rows. Values forced by the app configuration
 * are kept in an in-memory override map that takes precedence over the table and blocks removal.
 * Defaults and choice lists come from string resources found by reflecting over R.string names
 * with fixed prefixes. getAccount derives a per-account instance from the global one by copying
 * its maps, then applies that account's configuration. The per-account instance does not reload
 * defaults.
 */
package ch.abacus.android.abaclik2.manager;

import static ch.abacus.android.lib.util.Objects.nullSafeEquals;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.AbaCliKAccountDao;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Preference;
import ch.abacus.android.abaclik2.data.PreferenceDao;
import ch.abacus.android.lib.manager.preference.AndroidPreferenceManager;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.lib.util.android.ResourceUtils;

import com.google.common.collect.Iterables;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import javax.inject.Singleton;

import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

@Singleton
public class AbaCliKPreferenceManager extends AndroidPreferenceManager {

	/**
	 * For a key resource such as pref_key_app_lock, the suffix app_lock selects
	 * pref_values_app_lock, pref_labels_app_lock and pref_default_app_lock.
	 */
	public static final String PREF_VALUES_RESOURCE_PREFIX = "pref_values_";
	public static final String PREF_LABELS_RESOURCE_PREFIX = "pref_labels_";
	public static final String PREF_DEFAULT_RESOURCE_PREFIX = "pref_default_";
	public static final String PREF_KEY_RESOURCE_PREFIX = "pref_key_";

	public static final boolean DEBUG = false;
	private static final String TAG = AbaCliKPreferenceManager.class.getCanonicalName();

	private final PreferenceDao preferenceDao;
	private final AbaCliKAccountDao accountDao;

	private final Query<Preference> qGetByKey;
	private final DeleteQuery<Preference> qDeleteByKey;

	/**
	 * Null on the global instance, which limits the queries to rows without an account.
	 */
	private final Long accountId;

	/**
	 * Keys set by the app configuration; their presence makes doGet skip the table, isMutable
	 * return false and doRemove refuse.
	 */
	private final Map<String, String> overrides = new HashMap<>();
	private final Map<String, String> defaults = new HashMap<>();
	/**
	 * Maps each preference key to an ordered map from stored value to display label.
	 */
	private final Map<String, Map<String, String>> selectableValues = new HashMap<>();

	public AbaCliKPreferenceManager(Context context, DaoSession session) {
		super(context);

		this.accountDao = session.getAbaCliKAccountDao();
		this.accountId = null;
		this.preferenceDao = session.getPreferenceDao();
		// Queries are built once per instance; parameter 0 is the key and is set before each run.
		this.qGetByKey = buildGetByKeyQuery(null);
		this.qDeleteByKey = buildDeleteByKeyQuery(null);

		loadDefaults(false, false);
	}

	/**
	 * Copies the parent's maps at this moment, so later changes to the parent's defaults or
	 * overrides do not reach this instance.
	 */
	private AbaCliKPreferenceManager(AbaCliKPreferenceManager parent, long accountId) {
		super(parent.context);

		this.accountDao = parent.accountDao;
		this.accountId = accountId;
		this.defaults.putAll(parent.defaults);
		this.overrides.putAll(parent.overrides);
		this.preferenceDao = parent.preferenceDao;
		this.selectableValues.putAll(parent.selectableValues);

		this.qGetByKey = buildGetByKeyQuery(accountId);
		this.qDeleteByKey = buildDeleteByKeyQuery(accountId);
	}

	/**
	 * A helper method to create the query handling the exclusion of Preferences with an accountId
	 * unless a lookup for a specific Account Id is requested
	 *
	 * @param accountId The accountId if requested. Preferences with an accountId not equaling the
	 * one requested if not {@code null} will be filtered out
	 */
	private DeleteQuery<Preference> buildDeleteByKeyQuery(Long accountId) {
		final QueryBuilder<Preference> qb = preferenceDao.queryBuilder();
		// The null is a placeholder for the key, replaced through setParameter(0, key) in
		// doRemove.
		qb.where(PreferenceDao.Properties.Key.eq(null));
		// Global lookups must exclude account rows; otherwise a key stored for several accounts
		// would match more than one row.
		if (accountId == null) {
			qb.where(PreferenceDao.Properties.AccountId.isNull());

		} else {
			qb.where(PreferenceDao.Properties.AccountId.eq(accountId));
		}
		return qb.buildDelete();
	}

	private Query<Preference> buildGetByKeyQuery(Long accountId) {
		final QueryBuilder<Preference> qb = preferenceDao.queryBuilder();
		qb.where(PreferenceDao.Properties.Key.eq(null));
		if (accountId == null) {
			qb.where(PreferenceDao.Properties.AccountId.isNull());

		} else {
			qb.where(PreferenceDao.Properties.AccountId.eq(accountId));
		}
		return qb.build();
	}

	/**
	 * Removes all entries belonging to an account with the given id
	 *
	 * @param accountId The account id for which preference entries should be removed
	 */
	public void deleteByAccount(long accountId) {
		final QueryBuilder<Preference> qb = preferenceDao.queryBuilder();
		qb.where(PreferenceDao.Properties.AccountId.eq(accountId));
		// Deletes every row of the account across all keys, working directly in the database
		// without detaching entities that are already loaded.
		qb.buildDelete().executeDeleteWithoutDetachingEntities();
	}

	public AbaCliKPreferenceManager getAccount(AbaCliKAccountManager accountManager, long accountId) {
		// The child is returned even when the account row is missing; in that case no
		// configuration overrides are applied to it.
		final AbaCliKPreferenceManager result = new AbaCliKPreferenceManager(this, accountId);
		final AbaCliKAccount curAccount = accountDao.load(accountId);
		if (curAccount != null) {
			result.applyAppConfig(accountManager, curAccount);
		}
		return result;
	}

	/**
	 * Loads all default values. Can be called to renew the defaults.
	 *
	 * @param missingOnly restrict put operations to entries that are not yet present.
	 * @param force       forces all default entries to be applied even if they already exist
	 */
	@Override
	public void loadDefaults(boolean missingOnly, boolean force) {
		final Resources res = context.getResources();
		final String packageName = context.getApplicationContext().getPackageName();

		// Both maps are rebuilt from scratch. If an exception stops the scan, only the keys read
		// before it are kept.
		defaults.clear();
		selectableValues.clear();

		try {
			for (Field field : R.string.class.getFields()) {
				final String id = field.getName();
				if (id.startsWith(PREF_KEY_RESOURCE_PREFIX)) {
					final int resourceId = res.getIdentifier(id, "string", packageName);
					// getIdentifier returns 0 when no resource of that name and type exists in the
					// package.
					if (resourceId == 0) {
						Log.e(TAG, "Failed to get resource id for preference key resource with name : " + id);
						continue;
					}
					final String suffix = id.substring(PREF_KEY_RESOURCE_PREFIX.length());
					final String key = res.getString(resourceId);

					final String valuesKey = PREF_VALUES_RESOURCE_PREFIX + suffix;
					final String labelsKey = PREF_LABELS_RESOURCE_PREFIX + suffix;
					final String defaultsKey = PREF_DEFAULT_RESOURCE_PREFIX + suffix;

					final String[] labels = ResourceUtils.getStringArray(res, labelsKey, packageName);
					final String[] values = ResourceUtils.getStringArray(res, valuesKey, packageName);

					final Object defaultObj = ResourceUtils.getAbstractResourceValue(res, defaultsKey, packageName);

					if (values != null) {
						final Map<String, String> map = new LinkedHashMap<>();
						final String[] p;
						if (labels != null) {
							// If the counts do not match, the values are used as their own labels
							// so that p[i] stays within bounds.
							if (labels.length != values.length) {
								Log.e(TAG, "Mismatching value/label count for " + key);
								p = values;
							} else {
								p = labels;
							}
						} else {
							p = values;
						}
						// The LinkedHashMap keeps the order of the resource array, so choice lists
						// show up as they are declared.
						for (int i = 0; i < values.length; i++) {
							map.put(values[i], p[i]);
						}
						selectableValues.put(key, map);
					}

					// A key with no default resource still gets an entry, with a null value. An
					// unsupported resource type throws here and ends the whole scan through the
					// catch.
					final String def = resourceToPreferenceString(defaultObj);
					defaults.put(key, def);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed to determine preference defaults", e);
		}

		for (Map.Entry<String, String> defaultEntry : defaults.entrySet()) {
			final boolean doPut;
			// force wins over missingOnly. With both false, as in the constructor, only the
			// in-memory maps are refreshed and nothing is written.
			if (force) {
				doPut = true;
			} else if (missingOnly) {
				// contains checks overrides and stored rows, so a key whose value comes only from
				// an override counts as present and is not written.
				doPut = !contains(defaultEntry.getKey());
			} else {
				doPut = false;
			}

			if (doPut) {
				final String value = defaultEntry.getValue();
				doPut(defaultEntry.getKey(), value);
			}
		}
	}

	/**
	 * Apply config changes to the preference values
	 *
	 * @param accountManager Manager instance to access the current account
	 */
	public void applyAppConfig(AbaCliKAccountManager accountManager) {
		final AbaCliKAccount curAccount = accountManager.getCurrentAccount();
		if (curAccount != null) {
			applyAppConfig(accountManager, curAccount);
		}
	}

	/**
	 * Apply config changes to the preference values
	 * @param accountManager Manager instance to access the account configuration
	 * @param account Account to apply the configuration with
	 */
	public void applyAppConfig(AbaCliKAccountManager accountManager, AbaCliKAccount account) {
		// App lock is combined across all accounts: if any account's configuration enables it the
		// override is "true", e.g. {false, true} gives true; if no account sets it, the override
		// is lifted.
		final Set<Boolean> appLockSettings = getAppSettingSet("appLock.active", Boolean.class, accountManager);
		if (appLockSettings.isEmpty()) {
			removeOverride(context.getString(R.string.pref_key_app_lock));
		} else {
			putOverride(context.getString(R.string.pref_key_app_lock), String.valueOf(appLockSettings.contains(Boolean.TRUE)));
		}

		// Unlike app lock, the keyboard setting is read only from the given account.
		final Boolean useEmbeddedKeyboard = getAppSetting("embeddedKeyboard.active", Boolean.class, accountManager, account);
		if (useEmbeddedKeyboard == null) {
			removeOverride(context.getString(R.string.pref_key_use_embedded_keyboard));
		} else {
			putOverride(context.getString(R.string.pref_key_use_embedded_keyboard), String.valueOf(useEmbeddedKeyboard));
		}

		final String durationFormat = getAppSetting("global.timeFormat", String.class, accountManager, account);
		// Only the two known format names set an override; any other value or null lifts it.
		if("decimal".equals(durationFormat)) {
			putOverride(context.getString(R.string.pref_key_duration_format),
					context.getString(R.string.pref_id_duration_format_decimal_hours));
		} else if("hoursAndMinutes".equals(durationFormat)) {
			putOverride(context.getString(R.string.pref_key_duration_format),
					context.getString(R.string.pref_id_duration_format_hours_and_minutes));
		} else {
			removeOverride(context.getString(R.string.pref_key_duration_format));
		}

		// The TreeSet sorts the values of all accounts, and first() picks the smallest; e.g.
		// intervals {30, 15} give an override of "15". The TTL and upload settings below work the
		// same way.
		final TreeSet<Integer> downloadIntervals = new TreeSet<>(getAppSettingSet("synchronization" +
				".downloadInterval", Integer.class, accountManager));
		if (downloadIntervals.isEmpty()) {
			removeOverride(context.getString(R.string.pref_key_sync_download_interval));

		} else {
			putOverride(context.getString(R.string.pref_key_sync_download_interval),
					String.valueOf(downloadIntervals.first()));
		}

		final TreeSet<Integer> downloadTtls = new TreeSet<>(getAppSettingSet("synchronization.downloadTtl",
				Integer.class, accountManager));
		if (downloadTtls.isEmpty()) {
			removeOverride(context.getString(R.string.pref_key_sync_download_ttl));

		} else {
			putOverride(context.getString(R.string.pref_key_sync_download_ttl),
					String.valueOf(downloadTtls.first()));
		}


		final TreeSet<Integer> uploadIntervals = new TreeSet<>(getAppSettingSet("synchronization.uploadInterval", Integer.class, accountManager));
		if (uploadIntervals.isEmpty()) {
			removeOverride(context.getString(R.string.pref_key_sync_upload_interval));
		} else {
			putOverride(context.getString(R.string.pref_key_sync_upload_interval), String.valueOf(uploadIntervals.first()));
		}
	}

	/**
	 * Returns null when there is no account or it has no active app configuration.
	 */
	private <T> T getAppSetting(String settingKey, Class<T> clazz, AbaCliKAccountManager accountManager,
								AbaCliKAccount curAccount) {
		if (curAccount != null) {
			final JsonObject curConfig = accountManager.getConfiguration(curAccount).getActiveAppConfiguration();
			if (curConfig != null) {
				return accountManager.getAppSetting(curConfig, clazz, settingKey).value;
			}
		}
		return null;
	}

	/**
	 * Collects the setting from every account's active configuration. Null values are skipped and
	 * duplicates collapse, so an empty set means that no account sets it.
	 */
	private <T> Set<T> getAppSettingSet(String settingKey, final Class<T> clazz, AbaCliKAccountManager accountManager) {
		final Set<T> result = new HashSet<>();
		for (JsonObject curConfig : Iterables.transform(accountManager.loadAllAbacusAccounts(), account ->
				accountManager.getConfiguration(account).getActiveAppConfiguration())) {
			T val = accountManager.getAppSetting(curConfig, clazz, settingKey).value;
			if (val != null) {
				result.add(val);
			}
		}
		return result;
	}

	private static String resourceToPreferenceString(Object resourceObject) throws IllegalArgumentException {
		final String result;
		if (resourceObject == null) {
			result = null;
		} else if (resourceObject instanceof CharSequence) {
			result = resourceObject.toString();
		} else if (resourceObject instanceof Boolean) {
			result = resourceObject.toString();
		} else if (resourceObject instanceof Number) {
			result = resourceObject.toString();
		} else if (resourceObject instanceof CharSequence[]) {
			final StringBuilder resultSb = new StringBuilder();
			StringUtils.implode((CharSequence[]) resourceObject, resultSb, '\\', ';');
			result = resultSb.toString();
		} else {
			throw new IllegalArgumentException("Unsupported type: " + resourceObject.getClass());
		}
		return result;
	}

	public int getTargetPhotoResolution() {
		String pictureSize = getString(R.string.pref_key_photo_resolution);

		// Stays -1 if the default resource is not a number.
		int defaultPictureSize = -1;
		try {
			defaultPictureSize = Integer
					.parseInt(getDefaultValue(R.string.pref_default_photo_resolution));
		} catch (final NumberFormatException e) {
			// ignore
		}

		int result = -1;
		try {
			// A null or "max" value falls back to the default, e.g. "max" with a default of "2048"
			// gives 2048. A value such as "1024" gives 1024, and text that is not a number gives
			// -1.
			if (pictureSize == null || pictureSize.equalsIgnoreCase("max")) {
				result = defaultPictureSize;
			} else {
				result = Integer.parseInt(pictureSize);
			}
		} catch (final NumberFormatException e) {
		}
		return result;
	}

	@Override
	public Map<String, String> getRawSelectableValues(String key) {
		return selectableValues.get(key);
	}

	@Override
	public String getSelectableValueLabel(String key, String value) {
		final Map<String, String> all = getRawSelectableValues(key);
		return all != null ? all.get(value) : null;
	}

	@Override
	public String getRawDefaultValue(String key) {
		return defaults.get(key);
	}

	public Preference getEntry(String key) {
		Objects.requireNonNull(key, "key cannot be null");
		// greenDAO queries are tied to a thread, so each caller gets its own copy before setting
		// the parameter. unique returns null when no row matches.
		final Query<Preference> q = qGetByKey.forCurrentThread();
		q.setParameter(0, key);
		return q.unique();
	}

	private String putOverride(final String key, final String value) {
		// The old effective value may be an earlier override or the stored row; a listener is
		// notified only if the visible value really changes.
		final String oldValue = doGet(key);

		final String result = overrides.put(key, value);

		if (!nullSafeEquals(oldValue, value)) {
			this.notifyPreferenceChanged(key);
		}

		return result;
	}

	private String getOverride(final String key) {
		return overrides.get(key);
	}

	private String removeOverride(final String key) {
		if (overrides.containsKey(key)) {
			final String removed = overrides.remove(key);
			// After removal, doGet falls through to the stored row, so the notification fires only
			// when that value differs from the lifted override.
			final String doGetVal = doGet(key);

			if (!nullSafeEquals(removed, doGetVal)) {
				this.notifyPreferenceChanged(key);
			}
			return removed;
		}
		return null;
	}

	/**
	 * @return {@code false} if the preference is overridden by the app configuration and cannot be modified.
	 */
	public boolean isMutable(String key) {
		return !overrides.containsKey(key);
	}

	@Override
	protected boolean doPut(final String key, final String value) {
		Objects.requireNonNull(key, "key cannot be null");
		// Reading and writing share one transaction so that a concurrent put cannot insert a
		// second row for the same key. The result is true if a row was inserted or its value
		// changed.
		return this.preferenceDao.getSession().callInTxNoException(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				boolean changed = false;
				Preference entry = getEntry(key);
				if (entry == null) {
					// New rows are tagged with this instance's accountId, so writes from the
					// global instance create global rows.
					entry = new Preference(null, accountId, key, value);
					changed = true;
				} else if (!nullSafeEquals(value, entry.getValue())) {
					entry.setValue(value);
					changed = true;
				}

				if (entry.getId() == null) {
					preferenceDao.insert(entry);
				} else if (changed) {
					preferenceDao.update(entry);
				}
				return changed;
			}
		});
	}

	@Override
	protected String doGet(final String key) {
		// Any override key hides the stored row, even when the row holds a different value.
		final boolean hasOverride = overrides.containsKey(key) || getOverride(key) != null;
		if (hasOverride) {
			return overrides.get(key);
		}

		Preference entry = getEntry(key);
		return entry != null ? entry.getValue() : null;
	}

	/**
	 * @return {@code false} if the key is overridden, otherwise {@code true} after deleting the stored entry.
	 */
	@Override
	protected boolean doRemove(final String key) {
		final boolean hasOverride = overrides.containsKey(key) || getOverride(key) != null;
		if (hasOverride) {
			return false;
		}

		final DeleteQuery<Preference> q = qDeleteByKey.forCurrentThread();
		q.setParameter(0, key);
		// Returns true even when no row existed for the key.
		q.executeDeleteWithoutDetachingEntities();

		return true;
	}

	@Override
	public boolean contains(String key) {
		// Defaults are not counted; a key with only a resource default and no stored or overridden
		// value is reported as missing.
		return doGet(key) != null;
	}

}
