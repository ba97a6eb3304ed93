package ch.abacus.android.abaclik2.api.clik.v1;

import ch.abacus.android.abaclik2.api.clik.AccountApiHelper;
import ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.DBToEntryMapper;
import ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.DBToEnumeratorMapper;
import ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.EnumeratorToDBMapper;
import ch.abacus.android.abaclik2.application.AbaClikApplicationProperties;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.persistence.FileStore;

import com.google.gson.Gson;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<ApiHelperV1>} used to inject members on instances of {@link ApiHelperV1} for Dagger.
 */
public final class ApiHelperV1$$InjectAdapter extends Binding<ApiHelperV1> {

	private Binding<AbaCliKAccountManager> accountManager;
	private Binding<AbaClikApplicationProperties> applicationProperties;
	private Binding<DaoSession> daoSession;
	private Binding<DBToEntryMapper> dbToEntryMapper;
	private Binding<DBToEnumeratorMapper> dbToEnumeratorMapper;
	private Binding<EntryValidatorV1> entryValidator;
	private Binding<EnumeratorToDBMapper> enumeratorToDBMapper;
	private Binding<FileStore> fileStore;
	private Binding<Gson> gson;
	private Binding<ItemManager> itemManager;
	private Binding<AbaClikNotificationManager> notificationManager;
	private Binding<AbaCliKPreferenceManager> preferenceManager;
	/**
	 * Members binding of the superclass, so that fields injected into AccountApiHelper are filled
	 * as well.
	 */
	private Binding<AccountApiHelper> supertype;

	/**
	 * Constructs a new {@code Binding<ApiHelperV1>}.
	 */
	public ApiHelperV1$$InjectAdapter() {
		// The null provide key means this adapter can only inject members into an existing
		// instance, never construct one. That fits a constructor that needs an account id. false
		// marks it as not a singleton.
		super(null, "members/ch.abacus.android.abaclik2.api.clik.v1.ApiHelperV1", false, ApiHelperV1.class);
	}

	/**
	 * Implementation of {@code Binding#attach} to acquire the {@code Binding}s.
	 *
	 * @param linker Used to obtain the {@code Binding}s that this {@code
	 *               Binding} requires.
	 */
	@SuppressWarnings ("unchecked")
	@Override
	public void attach(final Linker linker) {
		// Each key is a fully qualified class name and must equal the key its provider is
		// registered under. Renaming or moving one of these classes requires changing the string
		// too.
		preferenceManager = (Binding<AbaCliKPreferenceManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager", ApiHelperV1.class,
			ApiHelperV1$$InjectAdapter.class.getClassLoader());
		accountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", ApiHelperV1.class,
			ApiHelperV1$$InjectAdapter.class.getClassLoader());
		gson = (Binding<Gson>) linker.requestBinding("com.google.gson.Gson", ApiHelperV1.class,
			ApiHelperV1$$InjectAdapter.class.getClassLoader());
		applicationProperties = (Binding<AbaClikApplicationProperties>) linker.requestBinding("ch.abacus.android.abaclik2.application.AbaClikApplicationProperties", ApiHelperV1.class,
			ApiHelperV1$$InjectAdapter.class.getClassLoader());
		daoSession = (Binding<DaoSession>) linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", ApiHelperV1.class,
			ApiHelperV1$$InjectAdapter.class.getClassLoader());
		fileStore = (Binding<FileStore>) linker.requestBinding("ch.abacus.android.abaclik2.persistence.FileStore", ApiHelperV1.class,
			ApiHelperV1$$InjectAdapter.class.getClassLoader());
		itemManager = (Binding<ItemManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.ItemManager", ApiHelperV1.class,
			ApiHelperV1$$InjectAdapter.class.getClassLoader());
		enumeratorToDBMapper = (Binding<EnumeratorToDBMapper>) linker.requestBinding("ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.EnumeratorToDBMapper", ApiHelperV1.class,
			ApiHelperV1$$InjectAdapter.class.getClassLoader());
		dbToEntryMapper = (Binding<DBToEntryMapper>) linker.requestBinding("ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.DBToEntryMapper", ApiHelperV1.class,
			ApiHelperV1$$InjectAdapter.class.getClassLoader());
		dbToEnumeratorMapper = (Binding<DBToEnumeratorMapper>) linker.requestBinding("ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.DBToEnumeratorMapper", ApiHelperV1.class,
			ApiHelperV1$$InjectAdapter.class.getClassLoader());
		notificationManager = (Binding<AbaClikNotificationManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaClikNotificationManager", ApiHelperV1.class,
			ApiHelperV1$$InjectAdapter.class.getClassLoader());
		entryValidator = (Binding<EntryValidatorV1>) linker.requestBinding("ch.abacus.android.abaclik2.api.clik.v1.EntryValidatorV1", ApiHelperV1.class,
			ApiHelperV1$$InjectAdapter.class.getClassLoader());
		// Requested under the "members/" prefix because only field injection of the superclass is
		// needed, not an instance of it.
		supertype = (Binding<AccountApiHelper>) linker.requestBinding("members/ch.abacus.android.abaclik2.api.clik.AccountApiHelper", ApiHelperV1.class,
			ApiHelperV1$$InjectAdapter.class.getClassLoader(), false, true);
	}

	/**
	 * Returns the {@code Binding}s that need to be injected in order to inject
	 * a {@link ApiHelperV1}.
	 *
	 * @param getBindings         a non-{@code null} set which can be used to collect
	 *                            the {@code Binding}s for this binding.
	 * @param injectMembersBindings a non-{@code null} set which can be used to
	 *                            collect the {@code Binding}s for members injection
	 *                            for this binding.
	 */
	@Override
	public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
		// Everything here is a members-injection dependency. getBindings stays empty because this
		// adapter constructs nothing.
		injectMembersBindings.add(preferenceManager);
		injectMembersBindings.add(accountManager);
		injectMembersBindings.add(gson);
		injectMembersBindings.add(applicationProperties);
		injectMembersBindings.add(daoSession);
		injectMembersBindings.add(fileStore);
		injectMembersBindings.add(itemManager);
		injectMembersBindings.add(enumeratorToDBMapper);
		injectMembersBindings.add(dbToEntryMapper);
		injectMembersBindings.add(dbToEnumeratorMapper);
		injectMembersBindings.add(notificationManager);
		injectMembersBindings.add(entryValidator);
		injectMembersBindings.add(supertype);
	}

	/**
	 * Injects any members on {@code object} with this injector's members.
	 *
	 * @param object the object to inject members on. This object (which is usually
	 *   a framework class like Android's {@code Application} or {@code Activity)} may
	 *   be instantiated externally. This injector cannot construct instances of the
	 *   framework classes automatically, so their constructors must be invoked by
	 *   user code
	 */
	@Override
	public void injectMembers(final ApiHelperV1 object) {
		// Direct assignment works only because the fields are protected and this adapter is in the
		// same package. Making them private breaks this class. The superclass is injected last,
		// and init() is not called here.
		object.preferenceManager = preferenceManager.get();
		object.accountManager = accountManager.get();
		object.gson = gson.get();
		object.applicationProperties = applicationProperties.get();
		object.daoSession = daoSession.get();
		object.fileStore = fileStore.get();
		object.itemManager = itemManager.get();
		object.enumeratorToDBMapper = enumeratorToDBMapper.get();
		object.dbToEntryMapper = dbToEntryMapper.get();
		object.dbToEnumeratorMapper = dbToEnumeratorMapper.get();
		object.notificationManager = notificationManager.get();
		object.entryValidator = entryValidator.get();
		supertype.injectMembers(object);
	}

}
