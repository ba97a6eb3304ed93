/*
 * Supplies application-wide services to the dependency graph: database access, preferences, event
 * buses, UUID helpers, JSON and REST setup, and restriction handlers chosen by Android version.
 * The SQLite open helper, DaoMaster and preference manager live in static fields guarded by one
 * lock. They are built lazily in dependency order: the helper, then the DaoMaster on its writable
 * database, then the preference manager on a DaoMaster session. Static callers and injected
 * callers therefore share them. destroyStatics clears all three, so the next request rebuilds
 * them.
 */
package ch.abacus.android.abaclik2.application;

import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import ch.abacus.android.abaclik2.api.clik.ApiHelper;
import ch.abacus.android.abaclik2.barcode.BarcodeParser;
import ch.abacus.android.abaclik2.data.DaoMaster;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.persistence.AbaClikSQLiteOpenHelperCallback;
import ch.abacus.android.abaclik2.restriction.RestrictionBeamer;
import ch.abacus.android.abaclik2.restriction.RestrictionBeamerV19;
import ch.abacus.android.abaclik2.restriction.RestrictionBeamerV21;
import ch.abacus.android.abaclik2.restriction.RestrictionProcessor;
import ch.abacus.android.abaclik2.restriction.RestrictionProcessorV19;
import ch.abacus.android.abaclik2.restriction.RestrictionProcessorV21;
import ch.abacus.android.abaclik2.restriction.RestrictionStore;
import ch.abacus.android.abaclik2.restriction.RestrictionStoreV19;
import ch.abacus.android.abaclik2.restriction.RestrictionStoreV21;
import ch.abacus.android.abaclik2.restriction.mapper.RestrictedAccountMapper;
import ch.abacus.android.abaclik2.restriction.mapper.RestrictedAccountsMapper;
import ch.abacus.android.abaclik2.util.event.EventTransport;
import ch.abacus.android.abainbox.util.UuidGenerator;
import ch.abacus.android.abainbox.util.UuidGeneratorImpl;
import ch.abacus.android.abainbox.util.UuidNormalizer;
import ch.abacus.android.abainbox.util.UuidNormalizerImpl;
import ch.abacus.android.lib.application.BaseApplicationProperties;
import ch.abacus.android.lib.https.IgnoreHttpsCertificateHackInstaller;
import ch.abacus.android.lib.https.IgnoreHttpsHostnameHackInstaller;
import ch.abacus.android.persistence.SQLite;
import ch.abacus.android.rest.rest.RestClient;

import com.google.common.collect.ImmutableList;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import javax.inject.Singleton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.springframework.http.MediaType;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.ResourceHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;

public class AbaClikApplicationModule {

	/**
	 * File name passed to the open-helper configuration; changing it points the app at a different
	 * database file.
	 */
	public static final String DATABASE_NAME = "abaclik-db";

	/**
	 * Dates are written with millisecond precision and an offset such as "+0100" without a colon,
	 * and dates in that pattern are parsed back.
	 */
	public static final Gson GSON = new GsonBuilder()
			.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
			.create();

	private static final String TAG = AbaClikApplicationModule.class.getName();

	/**
	 * One monitor guards all three static fields. Nested getter calls (preference manager to
	 * DaoMaster to helper) re-enter it on the same thread, which Java monitors allow.
	 */
	private static final Object lock = new Object();
	private static SupportSQLiteOpenHelper sqLiteOpenHelper;
	private static DaoMaster daoMaster = null;
	private static AbaCliKPreferenceManager preferenceManager = null;

	public static SupportSQLiteOpenHelper getSqLiteOpenHelper(final Context context) {
		synchronized (lock) {
			if (sqLiteOpenHelper == null) {
				try {
					final SupportSQLiteOpenHelper.Factory factory = SQLite.getOpenHelperFactory(context);

					final SupportSQLiteOpenHelper.Configuration.Builder configBuilder = SupportSQLiteOpenHelper.Configuration.builder(context);
					// The application context is handed to the callback, so the static helper
					// holds no reference to a shorter-lived Context passed in by a caller.
					final SupportSQLiteOpenHelper.Callback callback = new AbaClikSQLiteOpenHelperCallback(context.getApplicationContext());
					configBuilder.callback(callback);
					configBuilder.name(AbaClikApplicationModule.DATABASE_NAME);

					sqLiteOpenHelper = factory.create(configBuilder.build());
				} catch (Exception ex) {
					// Any failure is rethrown unchecked, and the field stays null, so the next
					// call tries again.
					throw new RuntimeException("Failed to create SQLite open helper", ex);
				}
			}
			return sqLiteOpenHelper;
		}
	}

	public static DaoMaster getDaoMasterInstance(final Context context) {
		synchronized (lock) {
			if (daoMaster == null) {
				// Opening the writable database here can trigger the callback's create or upgrade
				// work the first time.
				daoMaster = new DaoMaster(new GreenDaoSupportDatabase(getSqLiteOpenHelper(context).getWritableDatabase()));
			}
			return daoMaster;
		}
	}

	public static AbaCliKPreferenceManager getAbaCliKPreferenceManagerInstance(final Context context) {
		synchronized (lock) {
			if (preferenceManager == null) {
				final DaoMaster daoMasterInstance = getDaoMasterInstance(context);
				// The preference manager gets its own session with no identity cache, separate
				// from the session injected as DaoSession.
				preferenceManager = new AbaCliKPreferenceManager(context, daoMasterInstance.newSession(IdentityScopeType.None));
			}
			return preferenceManager;
		}
	}

	/**
	 * Nulls the DaoMaster and preference manager before closing the helper. Objects handed out
	 * earlier keep their references and are not reset.
	 */
	public static void destroyStatics() {
		synchronized (lock) {
			daoMaster = null;
			preferenceManager = null;
			if (sqLiteOpenHelper != null) {
				sqLiteOpenHelper.close();
				sqLiteOpenHelper = null;
			}
		}
	}

	@Singleton
	public AccountManager provideAccountManager(Context context) {
		return AccountManager.get(context);
	}

	@Singleton
	public BarcodeParser provideBarcodeParser() {
		return new BarcodeParser();
	}

	public SupportSQLiteDatabase provideSqliteDatabase(Context context) {
		return getSqLiteOpenHelper(context).getWritableDatabase();
	}

	public DaoMaster provideDaoMaster(Context context) {
		return getDaoMasterInstance(context);
	}

	@Singleton
	public DaoSession provideDaoSession(final DaoMaster master) {
		return master.newSession(IdentityScopeType.None);
	}

	public BaseApplicationProperties provideBaseApplicationProperties(final AbaClikApplicationProperties abaClikApplicationProperties) {
		return abaClikApplicationProperties;
	}

	public AbaCliKPreferenceManager provideAbaClikPreferenceManager(final Context context) {
		return getAbaCliKPreferenceManagerInstance(context);
	}

	@Singleton
	public EventBus provideEventBus() {
		return EventBus.getDefault();
	}

	@Singleton
	public EventTransport provideEventTransport() {
		return new EventTransport();
	}

	@Singleton
	public UuidGenerator provideUuidGenerator() {
		return new UuidGeneratorImpl();
	}

	@Singleton
	public UuidNormalizer provideUuidNormalizer() {
		return new UuidNormalizerImpl();
	}

	Gson provideGson() {
		return GSON;
	}

	@Singleton
	IgnoreHttpsCertificateHackInstaller provideIgnoreHttpsCertificateHackInstaller() {
		return new IgnoreHttpsCertificateHackInstaller();
	}

	@Singleton
	IgnoreHttpsHostnameHackInstaller provideIgnoreHttpsHostnameHackInstaller(){
		return new IgnoreHttpsHostnameHackInstaller();
	}

	@Singleton
	RestrictionBeamer provideRestrictionBeamer(final AbaCliKAccountManager accountManager,
											   final Gson gson,
											   final AbaCliKPreferenceManager preferenceManager,
											   final RestrictedAccountsMapper mapper) {
		// LOLLIPOP is API level 21: devices below it get the V19 beamer, and all others get V21.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
				? new RestrictionBeamerV19(accountManager, gson, preferenceManager, mapper)
				: new RestrictionBeamerV21(accountManager, gson, preferenceManager, mapper);
	}

	@Singleton
	RestrictionProcessor provideRestrictionProcessor(final Context context,
                                                     final ApiHelper apiHelper,
													 final AbaCliKAccountManager accountManager,
													 final AbaCliKPreferenceManager preferenceManager,
													 final RestrictedAccountMapper mapper,
													 final RestrictionStore store) {
		// The V19 processor takes the account manager, the context and the mapper, while the V21 one
		// also needs the store.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
				? new RestrictionProcessorV19(accountManager, context, mapper)
				: new RestrictionProcessorV21(accountManager, context, mapper, store);
	}

	FirebaseAnalytics provideFirebaseAnalytics(final Context context) {
		return FirebaseAnalytics.getInstance(context);
	}

	@Singleton
	RestrictionStore provideRestrictionStore(final Context context,
											 final Gson gson,
											 final AbaCliKPreferenceManager preferenceManager) {
		// Only the V21 store receives Gson; the V19 store takes the context and the preference
		// manager.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
				? new RestrictionStoreV19(context, preferenceManager)
				: new RestrictionStoreV21(context, gson, preferenceManager);
	}

	@Singleton
	RestClient provideRestClient(final Gson gson){
		RestClient restClient = new RestClient();

		// The list is immutable and holds four converters: resources, forms, byte arrays, then
		// JSON through the module's Gson.
		restClient.setMessageConverters(ImmutableList.of(new ResourceHttpMessageConverter(),
				new FormHttpMessageConverter(),
				new ByteArrayHttpMessageConverter(),
				new GsonHttpMessageConverter(){
					{
						setGson(gson);
					}

					// Reports that any class and media type can be read, so JSON parsing is
					// attempted whatever Content-Type the response carries.
					@Override
					public boolean canRead(Class<?> clazz, MediaType mediaType) {
						return true;
					}}));

		return restClient;
	}
}
