/*
 * Registers the objects that AbaClikApplicationModule supplies with the Dagger 1 object graph,
 * keyed by fully qualified type name, and lists the classes whose members may be injected from a
 * graph built with this module. getBindings creates one binding per provider method, and every
 * binding shares the same module instance. Each binding resolves the bindings it depends on in
 * attach through the Linker, reports them in getDependencies for graph validation, and in get
 * calls the matching module method with values pulled from those bindings. Linking must therefore
 * happen before get. The second constructor argument of each binding decides whether Dagger caches
 * the first result for the life of the graph.
 */
package ch.abacus.android.abaclik2.application;

import android.accounts.AccountManager;
import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;

import ch.abacus.android.abaclik2.api.clik.ApiHelper;
import ch.abacus.android.abaclik2.barcode.BarcodeParser;
import ch.abacus.android.abaclik2.data.DaoMaster;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.restriction.RestrictionBeamer;
import ch.abacus.android.abaclik2.restriction.RestrictionProcessor;
import ch.abacus.android.abaclik2.restriction.RestrictionStore;
import ch.abacus.android.abaclik2.restriction.mapper.RestrictedAccountMapper;
import ch.abacus.android.abaclik2.restriction.mapper.RestrictedAccountsMapper;
import ch.abacus.android.abaclik2.util.event.EventTransport;
import ch.abacus.android.abainbox.util.UuidGenerator;
import ch.abacus.android.abainbox.util.UuidNormalizer;
import ch.abacus.android.lib.application.BaseApplicationModule;
import ch.abacus.android.lib.application.BaseApplicationProperties;
import ch.abacus.android.lib.https.IgnoreHttpsCertificateHackInstaller;
import ch.abacus.android.lib.https.IgnoreHttpsHostnameHackInstaller;
import ch.abacus.android.rest.rest.RestClient;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * A manifest of the provider methods in the
 * {@link AbaClikApplicationModule} class.
 */
public final class AbaClikApplicationModule$$ModuleAdapter extends ModuleAdapter<AbaClikApplicationModule> {

	/**
	 * Each entry is "members/" plus a fully qualified class name, with "$" for nested classes, and
	 * names a class whose injectable members the graph may fill. Because these are plain strings,
	 * the compiler does not check them: after renaming or moving a listed class, the matching
	 * entry must be edited by hand or injection for that class fails at runtime.
	 */
	private static final String[] INJECTS =
			new String[]{
					"members/ch.abacus.android.abaclik2.application.AbaClikApplication",
					"members/ch.abacus.android.abaclik2.activity.account.AddAccountActivity",
					"members/ch.abacus.android.abaclik2.activity.account.AddAccountActivity$WizardStep0",
					"members/ch.abacus.android.abaclik2.activity.account.AddAccountActivity$WizardStep1",
					"members/ch.abacus.android.abaclik2.activity.barcode.BarcodePreferencesActivity",
					"members/ch.abacus.android.abaclik2.activity.bewirtung.BewirtungDetailsActivity",
					"members/ch.abacus.android.abaclik2.activity.help.HelpActivity",
					"members/ch.abacus.android.abaclik2.activity.help.UserReportActivity",
					"members/ch.abacus.android.abaclik2.activity.help.HelpVersionsActivity",
					"members/ch.abacus.android.abaclik2.activity.link.LinkActivity",
					"members/ch.abacus.android.abaclik2.activity.onboarding.OnboardingActivity",
					"members/ch.abacus.android.abaclik2.activity.onboarding.OnboardingActivity$WizardStep0",
					"members/ch.abacus.android.abaclik2.activity.onboarding.OnboardingActivity$WizardStep1",
					"members/ch.abacus.android.abaclik2.activity.onboarding.OnboardingActivity$WizardStep2",
					"members/ch.abacus.android.abaclik2.activity.onboarding.OnboardingActivity$WizardStep3",
					"members/ch.abacus.android.abaclik2.activity.onboarding.OnboardingTask",
					"members/ch.abacus.android.abaclik2.activity.preference.PreferenceActivity",
					"members/ch.abacus.android.abaclik2.activity.presence.PresenceDetailsActivity",
					"members/ch.abacus.android.abaclik2.activity.inout.InOutListActivity",
					"members/ch.abacus.android.abaclik2.activity.inout.InOutItemListAdapter",
					"members/ch.abacus.android.abaclik2.activity.attachment.AttachmentViewActivity",
					"members/ch.abacus.android.abaclik2.activity.account.AccountDetailsActivity",
					"members/ch.abacus.android.abaclik2.activity.account.LookupAccountInfoTask",
					"members/ch.abacus.android.abaclik2.activity.account.AccountListActivity",
					"members/ch.abacus.android.abaclik2.activity.account.DateTimePreferencesActivity",
					"members/ch.abacus.android.abaclik2.activity.appconfig.AppConfigListActivity",
					"members/ch.abacus.android.abaclik2.activity.appconfig.AppConfigListTask",
					"members/ch.abacus.android.abaclik2.activity.beacon.BeaconFindListActivity",
					"members/ch.abacus.android.abaclik2.activity.currency.CurrencyListActivity",
					"members/ch.abacus.android.abaclik2.activity.enumeration.EnumeratorListActivity",
					"members/ch.abacus.android.abaclik2.activity.enumeration.EnumeratorDetailsActivity",
					"members/ch.abacus.android.abaclik2.activity.inbox.InboxActivity",
					"members/ch.abacus.android.abaclik2.activity.inbox.PickTileActivity",
					"members/ch.abacus.android.abaclik2.activity.item.ItemListActivity",
					"members/ch.abacus.android.abaclik2.activity.activity.TimesheetDetailsActivity",
					"members/ch.abacus.android.abaclik2.activity.timesheet.TimesheetListActivity",
					"members/ch.abacus.android.abaclik2.activity.timesheet.TimesheetItemListAdapter",
					"members/ch.abacus.android.abaclik2.activity.item.tasks.CreateAttachmentTask",
					"members/ch.abacus.android.abaclik2.activity.account.DeleteAccountTask",
					"members/ch.abacus.android.abaclik2.activity.account.RestoreAccountTask",
					"members/ch.abacus.android.abaclik2.activity.expense.ExpenseDetailsActivity",
					"members/ch.abacus.android.abaclik2.activity.trip.TripExpenseDetailsActivity",
					"members/ch.abacus.android.abaclik2.activity.item.ItemFilterListActivity",
					"members/ch.abacus.android.abaclik2.activity.paymentmedium.PaymentMediumDetailsActivity",
					"members/ch.abacus.android.abaclik2.activity.pdf.PdfViewActivity",
					"members/ch.abacus.android.abaclik2.activity.activity.ActivityDetailsActivity",
					"members/ch.abacus.android.abaclik2.activity.document.AttachmentsAdapter",
					"members/ch.abacus.android.abaclik2.activity.document.DocumentsDetailsActivity",
					"members/ch.abacus.android.abaclik2.activity.signature.SignatureDetailsActivity",
					"members/ch.abacus.android.abaclik2.activity.transfer.DataImportActivity",
					"members/ch.abacus.android.abaclik2.activity.transfer.DataImportActivity$WizardStep0",
					"members/ch.abacus.android.abaclik2.activity.transfer.DataImportActivity$WizardStep1",
					"members/ch.abacus.android.abaclik2.activity.transfer.DataImportActivity$WizardStep2",
					"members/ch.abacus.android.abaclik2.activity.transfer.DataImportActivity$WizardStep3",
					"members/ch.abacus.android.abaclik2.activity.transfer.DataImportActivity$WizardStep4",
					"members/ch.abacus.android.abaclik2.activity.transfer.DataImportActivity$WizardStep5",
					"members/ch.abacus.android.abaclik2.activity.transfer.DataImportActivity$WizardStep6",
					"members/ch.abacus.android.abaclik2.activity.transfer.WarningDetailsActivity",
					"members/ch.abacus.android.abaclik2.activity.transfer.task.ApplyDataImportTask",
					"members/ch.abacus.android.abaclik2.activity.transfer.task.ReadDataImportTask",
					"members/ch.abacus.android.abaclik2.activity.trip.TripDetailsActivity",
					"members/ch.abacus.android.abaclik2.activity.trip.TripItemListActivity",
					"members/ch.abacus.android.abaclik2.activity.trip.TripListActivity",
					"members/ch.abacus.android.abaclik2.activity.trip.TripPreferencesActivity",
					"members/ch.abacus.android.abaclik2.activity.zone.ZoneDetailsActivity",
					"members/ch.abacus.android.abaclik2.activity.zone.ZoneListActivity",
					"members/ch.abacus.android.abaclik2.activity.zone.trigger.ZoneTriggerActivity",
					"members/ch.abacus.android.abaclik2.activity.zone.trigger.ZoneTriggerDetailsActivity",
					"members/ch.abacus.android.abaclik2.activity.zone.trigger.ZoneTriggerListActivity",
					"members/ch.abacus.android.abaclik2.activity.taskmgr.TaskManagerListActivity",
					"members/ch.abacus.android.abaclik2.activity.DocumentIntentActivity",
					"members/ch.abacus.android.abaclik2.beacon.BeaconService",
					"members/ch.abacus.android.abaclik2.dashboard.DashboardAdapterImpl",
					"members/ch.abacus.android.abaclik2.dialog.CheckAmidTask",
					"members/ch.abacus.android.abaclik2.geo.geocoding.nominatim.NominatimService",
					"members/ch.abacus.android.abaclik2.restriction.RestrictionBeamActivity",
					"members/ch.abacus.android.abaclik2.sync.AbacusSyncAdapter",
					"members/ch.abacus.android.abaclik2.sync.AbacusAccountSync",
					"members/ch.abacus.android.abaclik2.sync.AbacusSyncService",
					"members/ch.abacus.android.abaclik2.sync.AbacusAuthenticationService",
					"members/ch.abacus.android.abaclik2.signing.PdfSigner",
					"members/ch.abacus.android.abaclik2.signing.client.SigningRestClient",
					"members/ch.abacus.android.abaclik2.signing.client.SigningApi",
					"members/ch.abacus.android.abaclik2.signing.client.api.SignatureApi",
					"members/ch.abacus.android.abaclik2.signing.client.api.StorageApi",
					"members/ch.abacus.android.abainbox.activities.ess.dossier.DossierListActivity",
					"members/ch.abacus.android.abainbox.activities.editor.MessageEditorActivity",
					"members/ch.abacus.android.abainbox.activities.editor.RequestVisumEditorActivity",
					"members/ch.abacus.android.abainbox.activities.editor.ApprovalReplyEditorActivity",
					"members/ch.abacus.android.abainbox.activities.editor.TaskEditorActivity",
					"members/ch.abacus.android.abainbox.activities.inbox.InboxItemActivity",
					"members/ch.abacus.android.abainbox.activities.inbox.InboxItemsActivity",
					"members/ch.abacus.android.abainbox.activities.inbox.MessagingAttachmentViewerActivity",
					"members/ch.abacus.android.abainbox.activities.ess.absence.AbsenceListAdapter",
					"members/ch.abacus.android.abainbox.activities.ess.EssActivity",
					"members/ch.abacus.android.abainbox.activities.ess.EssFragmentMyData",
					"members/ch.abacus.android.abainbox.activities.ess.EssFragmentDocuments",
					"members/ch.abacus.android.abainbox.activities.ess.mydata.EssProcessActivity",
					"members/ch.abacus.android.abainbox.activities.ess.mydata.EssMyDataActivity",
					"members/ch.abacus.android.abainbox.activities.ess.absence.EssAbsenceDetailsActivity",
					"members/ch.abacus.android.abainbox.activities.ess.absence.EssAbsenceListActivity",
					"members/ch.abacus.android.abainbox.activities.ess.absence.AddressListActivity",
					"members/ch.abacus.android.abainbox.activities.ess.balance.EssBalancesActivity",
					"members/ch.abacus.android.abainbox.activities.mydata.MyDataActivity",
					"members/ch.abacus.android.abainbox.activities.mydata.MyDataAuthenticationTask",
					"members/ch.abacus.android.abainbox.activities.mydata.MyDataDownloadTask",
					"members/ch.abacus.android.abainbox.activities.mytime.MyTimeActivity",
					"members/ch.abacus.android.abainbox.activities.peng.ProcessFragmentFactory",
					"members/ch.abacus.android.abainbox.activities.peng.BaseProcessActivityFragment",
					"members/ch.abacus.android.abainbox.activities.peng.ContinueProcessActivity",
					"members/ch.abacus.android.abainbox.activities.peng.NotSupportedFragment",
					"members/ch.abacus.android.abainbox.activities.peng.PauseFragment",
					"members/ch.abacus.android.abainbox.activities.peng.showmessage.ShowMessageFragment",
					"members/ch.abacus.android.abainbox.activities.peng.branch.BranchFragment",
					"members/ch.abacus.android.abainbox.activities.peng.datarecord.EditDataRecordFragment",
					"members/ch.abacus.android.abainbox.activities.peng.datarecord.ProcessDataRecordActivity",
					"members/ch.abacus.android.abainbox.activities.peng.showpdf.ShowPdfFragment",
					"members/ch.abacus.android.abainbox.activities.peng.showpromptlist.ShowPromptListFragment",
					"members/ch.abacus.android.abainbox.activities.peng.datarecord.SimpleEditorFragment",
					"members/ch.abacus.android.abainbox.activities.peng.datarecord.ProcessViewBuilder",
					"members/ch.abacus.android.abainbox.activities.peng.StartProcessActivity",
					"members/ch.abacus.android.abainbox.activities.showerror.ShowErrorActivity",
					"members/ch.abacus.android.abainbox.activities.peng.datarecord.ProcessDataValuesFragment",
					"members/ch.abacus.android.abainbox.activities.peng.datarecord.ProcessDataChildrenFragment",
					"members/ch.abacus.android.abainbox.services.dossier.DossierSyncTask",
					"members/ch.abacus.android.abainbox.services.peng.ProcessEngineSyncTask",
					"members/ch.abacus.android.abainbox.services.snapshot.SnapshotSyncTask",
					"members/ch.abacus.android.abainbox.services.sync.CancelNotificationService",
					"members/ch.abacus.android.abainbox.services.sync.InboxConfigSyncHandler",
					"members/ch.abacus.android.abainbox.services.sync.InboxSyncMessagesHandler",
					"members/ch.abacus.android.abainbox.services.sync.InboxSyncTasksHandler",
					"members/ch.abacus.android.abainbox.services.sync.InboxUploadSyncHandler",
					"members/ch.abacus.android.abainbox.services.sync.InboxSyncEssDossierDocumentsHandler",
					"members/ch.abacus.android.abainbox.services.sync.InboxSyncApprovalsHandler",
					"members/ch.abacus.android.abaclik2.drawer.DrawerFragment",
					"members/ch.abacus.android.abaclik2.sync.AbacusSyncTask",
					"members/ch.abacus.android.abaclik2.sync.impl.legacy.handler.AbaClikDownloadCountriesHandler",
					"members/ch.abacus.android.abaclik2.sync.impl.legacy.handler.AbaClikDownloadItemsHandler",
					"members/ch.abacus.android.abaclik2.sync.impl.legacy.handler.AbaClikDownloadPaymentMediumHandler",
					"members/ch.abacus.android.abaclik2.sync.impl.legacy.handler.AbaClikDownloadTariffsHandler",
					"members/ch.abacus.android.abaclik2.sync.impl.legacy.handler.AbaClikDownloadGeoZoneHandler",
					"members/ch.abacus.android.abaclik2.sync.impl.legacy.handler.AbaClikDownloadGeoZoneTriggerHandler",
					"members/ch.abacus.android.abaclik2.sync.impl.legacy.handler.AbaClikUploadItemsHandler",
					"members/ch.abacus.android.abaclik2.sync.impl.common.handler.AbaClikExternalStorageHandler",
					"members/ch.abacus.android.abaclik2.sync.impl.legacy.handler.AbaClikDownloadConfigurationsHandler",
					"members/ch.abacus.android.abaclik2.activity.item.tasks.MailReportTask",
					"members/ch.abacus.android.lib.barcode.activity.BarcodeActivity",
					"members/ch.abacus.android.abaclik2.activity.activity.FormData$SignatureSelectionConverter",
					"members/ch.abacus.android.abaclik2.activity.activity.ItemPropertyComponentAdapter",
					"members/ch.abacus.android.abaclik2.persistence.greendao.GreenDaoEntitySerializer",
					"members/ch.abacus.android.abaclik2.sync.FileService",
					"members/ch.abacus.android.abaclik2.sync.ItemFileService",
					"members/ch.abacus.android.abaclik2.export.DocumentsProvider",
					"members/ch.abacus.android.lib.lock.AppLockActivity",
					"members/ch.abacus.android.abaclik2.sync.impl.legacy.handler.AbaClikPresenceItemsHandler",
					"members/ch.abacus.android.abaclik2.activity.workinghours.WorkinghoursListActivity",
					"members/ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.DBToEntryMapper",
					"members/ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.EntryToDBMapper",
					"members/ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.EnumeratorToDBMapper",
					"members/ch.abacus.android.abaclik2.api.clik.ApiHelper",
					"members/ch.abacus.android.abaclik2.api.clik.v1.ApiHelperV1",
					"members/ch.abacus.android.abaclik2.api.clik.v2_1.ApiHelperV2",
					"members/ch.abacus.android.abaclik2.api.clik.v1.sync.handler.EntryRestSyncHandler",
					"members/ch.abacus.android.abaclik2.api.clik.v1.sync.handler.EnumeratorRestSyncHandler",
					"members/ch.abacus.android.abaclik2.api.clik.v1.sync.handler.EnumeratorConstraintsRestSyncHandler",
					"members/ch.abacus.android.abaclik2.api.clik.v1.EntryValidatorV1",
					"members/ch.abacus.android.abaclik2.api.clik.v2_1.sync.handler.EntryRestSyncHandler",
					"members/ch.abacus.android.abaclik2.api.clik.v2_1.sync.handler.EnumeratorRestSyncHandler",
					"members/ch.abacus.android.abaclik2.api.clik.v2_1.sync.handler.EnumeratorConstraintsRestSyncHandler",
					"members/ch.abacus.android.abaclik2.api.clik.v2_1.sync.handler.EntryCollectionRestSyncHandler",
					"members/ch.abacus.android.abaclik2.api.clik.v2_1.EntryValidatorV2"

	};

	/**
	 * Empty, so no class receives static-field injection through this module.
	 */
	private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[]{
    };
	/**
	 * Including BaseApplicationModule adds its bindings to every graph built with this module.
	 * Several bindings below request "android.content.Context", which getBindings here never
	 * contributes, so that key must be supplied by an included or sibling module.
	 */
	private static final Class<?>[] INCLUDES = new Class<?>[]{
			BaseApplicationModule.class,
	};

	/**
	 * The bindings provided by {@link AbaClikApplicationModule}.
	 */
	public AbaClikApplicationModule$$ModuleAdapter() {
		// Arguments in order: module class, entry points, static injections, overrides=false
		// (these bindings do not replace bindings of the same key from other modules), includes,
		// complete=true (every key requested in attach must be resolvable in the graph, or
		// validation fails), library=true (bindings that no entry point uses are not reported).
		super(AbaClikApplicationModule.class, INJECTS, STATIC_INJECTIONS,
				false /*overrides*/,INCLUDES, true/*complete*/, true /*library*/);
	}

	/**
	 * Dagger calls this when a graph is built from the module class rather than from a supplied
	 * instance. The module has a no-argument constructor and keeps its shared state in static
	 * fields, so the new instance needs no configuration.
	 */
	@Override
	public AbaClikApplicationModule newModule() {
		return new AbaClikApplicationModule();
	}

	/**
	 * Contributes 19 bindings, one per provider method. Each key string must equal the key other
	 * bindings ask for in attach. For example, ProvideDaoSessionProvidesAdapter requests
	 * "ch.abacus.android.abaclik2.data.DaoMaster", which resolves to the binding registered for
	 * DaoMaster here, so DaoSession is built from DaoMaster, and DaoMaster from Context.
	 */
	@Override
	public void getBindings(BindingsGroup map, AbaClikApplicationModule module) {
		// This key is the platform AccountManager, distinct from the "AbaCliKAccountManager" key
		// that the restriction bindings request; neither binding satisfies the other.
		map.contributeProvidesBinding("android.accounts.AccountManager", new ProvideAccountManagerProvidesAdapter(module));
		map.contributeProvidesBinding("ch.abacus.android.lib.application.BaseApplicationProperties", new ProvideBaseApplicationPropertiesProvidesAdapter(module));
		map.contributeProvidesBinding("ch.abacus.android.abaclik2.barcode.BarcodeParser", new ProvideBarcodeParserProvidesAdapter(module));
		map.contributeProvidesBinding("androidx.sqlite.db.SupportSQLiteDatabase", new ProvideSqliteDatabaseProvidesAdapter(module));
		map.contributeProvidesBinding("ch.abacus.android.abaclik2.data.DaoMaster", new ProvideDaoMasterProvidesAdapter(module));
		map.contributeProvidesBinding("ch.abacus.android.abaclik2.data.DaoSession", new ProvideDaoSessionProvidesAdapter(module));
		map.contributeProvidesBinding("ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager", new ProvideAbaClikPreferenceManagerProvidesAdapter(module));
		map.contributeProvidesBinding("org.greenrobot.eventbus.EventBus", new ProvideEventBusProvidesAdapter(module));
		map.contributeProvidesBinding("ch.abacus.android.abaclik2.util.event.EventTransport", new ProvideEventTransportProvidesAdapter(module));
		map.contributeProvidesBinding("ch.abacus.android.abainbox.util.UuidGenerator", new ProvideUuidGeneratorProvidesAdapter(module));
		map.contributeProvidesBinding("ch.abacus.android.abainbox.util.UuidNormalizer", new ProvideUuidNormalizerProvidesAdapter(module));
		map.contributeProvidesBinding("com.google.gson.Gson", new ProvideGsonProvidesAdapter(module));
		map.contributeProvidesBinding("ch.abacus.android.lib.https.IgnoreHttpsCertificateHackInstaller", new ProvideIgnoreHttpsCertificateHackInstallerProvidesAdapter(module));
		map.contributeProvidesBinding("ch.abacus.android.lib.https.IgnoreHttpsHostnameHackInstaller", new ProvideIgnoreHttpsHostnameHackInstallerProvidesAdapter(module));
		map.contributeProvidesBinding("ch.abacus.android.abaclik2.restriction.RestrictionBeamer", new ProvideRestrictionBeamerProvidesAdapter(module));
		map.contributeProvidesBinding("ch.abacus.android.abaclik2.restriction.RestrictionProcessor", new ProvideRestrictionProcessorProvidesAdapter(module));
		map.contributeProvidesBinding("com.google.firebase.analytics.FirebaseAnalytics", new ProvideFirebaseAnalyticsProvidesAdapter(module));
		map.contributeProvidesBinding("ch.abacus.android.abaclik2.restriction.RestrictionStore", new ProvideRestrictionStoreProvidesAdapter(module));
		map.contributeProvidesBinding("ch.abacus.android.rest.rest.RestClient", new ProvideRestClientProvidesAdapter(module));
	}

	/**
	 * Binding for the provider method
	 * {@link AbaClikApplicationModule#provideAccountManager(Context)}
	 * @see AbaClikApplicationModule#provideAccountManager(Context)
	 */
	public static final class ProvideAccountManagerProvidesAdapter extends ProvidesBinding<AccountManager> {
		/**
		 * The module instance whose provider method get invokes; it is set once in the constructor
		 * and shared by every binding that getBindings creates.
		 */
		private final AbaClikApplicationModule module;
		/**
		 * Holds the linked binding for Context, not a Context value. It stays null until attach
		 * runs, and get reads the current value from it on each call.
		 */
		private Binding<Context> context;

		public ProvideAccountManagerProvidesAdapter(AbaClikApplicationModule module) {
			// Arguments are the key, singleton=true (matching @Singleton on provideAccountManager,
			// so Dagger caches the first AccountManager), and the module class and method name,
			// which identify this binding in messages.
			super("android.accounts.AccountManager", true, "ch.abacus.android.abaclik2.application.AbaClikApplicationModule", "provideAccountManager");
			this.module = module;
			// Marks the binding as library-owned, so it is not reported when no entry point uses
			// it, in line with library=true on the adapter.
			setLibrary(true);
		}

		@Override
		public void attach(Linker linker) {
			// Asks the Linker for the binding of the Context key. The requiredBy class names the
			// requester in error messages, and the class loader is used to find adapters for the
			// key. The cast is unchecked, so the key string must name the type the field declares.
			context = (Binding<Context>) linker.requestBinding("android.content.Context", AbaClikApplicationModule.class, getClass().getClassLoader());
		}

		@Override
		public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
			// Reporting the Context binding lets Dagger check completeness and detect dependency
			// cycles. injectMembersBindings stays empty because a provider method has no members
			// to inject.
			getBindings.add(context);
		}

		@Override
		public AccountManager get() {
			// With singleton=true, Dagger's caching wrapper calls this only once per graph. Later
			// requests get the cached AccountManager without reaching this method.
			return module.provideAccountManager(context.get());
		}
	}

	/**
	 * Binding for the provider method
	 * {@link AbaClikApplicationModule#provideBaseApplicationProperties(AbaClikApplicationProperties)}
	 * @see AbaClikApplicationModule#provideBaseApplicationProperties(AbaClikApplicationProperties)
	 */
	public static final class ProvideBaseApplicationPropertiesProvidesAdapter extends ProvidesBinding<BaseApplicationProperties> {
		/**
		 * The module instance used by get; no other state is kept besides the linked dependency.
		 */
		private final AbaClikApplicationModule module;
		/**
		 * Linked in attach. Null before linking, so a get call before attach would fail.
		 */
		private Binding<AbaClikApplicationProperties> abaClikApplicationProperties;

		public ProvideBaseApplicationPropertiesProvidesAdapter(AbaClikApplicationModule module) {
			// singleton=false, so each request calls the provider again. That provider returns its
			// argument unchanged, so whether callers share one BaseApplicationProperties depends
			// only on how the AbaClikApplicationProperties binding is scoped.
			super("ch.abacus.android.lib.application.BaseApplicationProperties", false, "ch.abacus.android.abaclik2.application.AbaClikApplicationModule", "provideBaseApplicationProperties");
			this.module = module;
			setLibrary(true);
		}

		@Override
		public void attach(Linker linker) {
			// getBindings here registers no binding for AbaClikApplicationProperties, so the graph
			// must supply it from another module or from that class's own injectable constructor.
			abaClikApplicationProperties = (Binding<AbaClikApplicationProperties>) linker.requestBinding("ch.abacus.android.abaclik2.application.AbaClikApplicationProperties", AbaClikApplicationModule.class, getClass().getClassLoader());
		}

		@Override
		public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
			getBindings.add(abaClikApplicationProperties);
		}

		@Override
		public BaseApplicationProperties get() {
			// Asking for BaseApplicationProperties returns the AbaClikApplicationProperties
			// instance the graph supplies, typed as the base type. This is how library code that
			// only knows the base type reaches this application's properties.
			return module.provideBaseApplicationProperties(abaClikApplicationProperties.get());
		}
	}

	/**
	 * Binding for the provider method
	 * {@link AbaClikApplicationModule#provideBarcodeParser()}
	 * @see AbaClikApplicationModule#provideBarcodeParser()
	 */
	public static final class ProvideBarcodeParserProvidesAdapter extends ProvidesBinding<BarcodeParser> {
		/**
		 * The only state; this binding has no dependencies, so it overrides neither attach nor
		 * getDependencies, and the base defaults add nothing.
		 */
		private final AbaClikApplicationModule module;

		public ProvideBarcodeParserProvidesAdapter(AbaClikApplicationModule module) {
			// singleton=true, matching @Singleton on provideBarcodeParser. The first get creates a
			// BarcodeParser that every later request within the graph shares.
			super("ch.abacus.android.abaclik2.barcode.BarcodeParser", true, "ch.abacus.android.abaclik2.application.AbaClikApplicationModule", "provideBarcodeParser");
			this.module = module;
			setLibrary(true);
		}

		@Override
		public BarcodeParser get() {
			// Called at most once per graph because of the singleton flag above.
			return module.provideBarcodeParser();
		}
	}

	/**
	 * Binding for the provider method
	 * {@link AbaClikApplicationModule#provideSqliteDatabase(Context)}
	 * @see AbaClikApplicationModule#provideSqliteDatabase(Context)
	 */
	public static final class ProvideSqliteDatabaseProvidesAdapter extends ProvidesBinding<SupportSQLiteDatabase> {
		/**
		 * The module instance whose provideSqliteDatabase is called on each request.
		 */
		private final AbaClikApplicationModule module;
		/**
		 * Linked Context binding. Its value is passed to the module's static open-helper getter,
		 * which uses it only when the helper does not exist yet.
		 */
		private Binding<Context> context;

		public ProvideSqliteDatabaseProvidesAdapter(AbaClikApplicationModule module) {
			// singleton=false, so every request calls provideSqliteDatabase again. The open helper
			// behind it is a static field in the module, so requests reach one helper until
			// destroyStatics closes it.
			super("androidx.sqlite.db.SupportSQLiteDatabase", false, "ch.abacus.android.abaclik2.application.AbaClikApplicationModule", "provideSqliteDatabase");
			this.module = module;
			setLibrary(true);
		}

		@Override
		public void attach(Linker linker) {
			// Context is the only dependency. The database location comes from the module's fixed
			// database name, not from anything linked here.
			context = (Binding<Context>) linker.requestBinding("android.content.Context", AbaClikApplicationModule.class, getClass().getClassLoader());
		}

		@Override
		public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
			getBindings.add(context);
		}

		@Override
		public SupportSQLiteDatabase get() {
			// The first call anywhere in the process creates the static open helper. Later calls
			// reuse it and return its writable database.
			return module.provideSqliteDatabase(context.get());
		}
	}

	/**
	 * Binding for the provider method
	 * {@link AbaClikApplicationModule#provideDaoMaster(Context)}
	 * @see AbaClikApplicationModule#provideDaoMaster(Context)
	 */
	public static final class ProvideDaoMasterProvidesAdapter extends ProvidesBinding<DaoMaster> {
		/**
		 * The module instance; DaoMaster caching happens in the module's static field, not in this
		 * binding.
		 */
		private final AbaClikApplicationModule module;
		/**
		 * Linked Context binding, used only when the static DaoMaster has not been created yet.
		 */
		private Binding<Context> context;

		public ProvideDaoMasterProvidesAdapter(AbaClikApplicationModule module) {
			// singleton=false, yet every get returns the same object: provideDaoMaster delegates
			// to a lazily filled static field. Only destroyStatics causes a new DaoMaster to be
			// built on the next request.
			super("ch.abacus.android.abaclik2.data.DaoMaster", false, "ch.abacus.android.abaclik2.application.AbaClikApplicationModule", "provideDaoMaster");
			this.module = module;
			setLibrary(true);
		}

		@Override
		public void attach(Linker linker) {
			// Requests Context rather than the open helper, because the module builds the helper
			// itself inside getDaoMasterInstance.
			context = (Binding<Context>) linker.requestBinding("android.content.Context", AbaClikApplicationModule.class, getClass().getClassLoader());
		}

		@Override
		public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
			getBindings.add(context);
		}

		@Override
		public DaoMaster get() {
			// Returns the static DaoMaster, creating it and, if needed, the open helper on the
			// first call.
			return module.provideDaoMaster(context.get());
		}
	}

	/**
	 * Binding for the provider method
	 * {@link AbaClikApplicationModule#provideDaoSession(DaoMaster)}
	 * @see AbaClikApplicationModule#provideDaoSession(DaoMaster)
	 */
	public static final class ProvideDaoSessionProvidesAdapter extends ProvidesBinding<DaoSession> {
		/**
		 * The module instance whose provideDaoSession is called once per graph.
		 */
		private final AbaClikApplicationModule module;
		/**
		 * Links to the DaoMaster binding contributed by this same adapter, not to a static field.
		 */
		private Binding<DaoMaster> daoMaster;

		public ProvideDaoSessionProvidesAdapter(AbaClikApplicationModule module) {
			// singleton=true, so the graph keeps the first session. After destroyStatics resets
			// the static DaoMaster, this cached session still belongs to the old DaoMaster while
			// the graph lives.
			super("ch.abacus.android.abaclik2.data.DaoSession", true, "ch.abacus.android.abaclik2.application.AbaClikApplicationModule", "provideDaoSession");
			this.module = module;
			setLibrary(true);
		}

		@Override
		public void attach(Linker linker) {
			// Depending on the DaoMaster key rather than on Context puts the DaoMaster binding
			// into this binding's dependency set, so graph validation covers the whole chain.
			daoMaster = (Binding<DaoMaster>) linker.requestBinding("ch.abacus.android.abaclik2.data.DaoMaster", AbaClikApplicationModule.class, getClass().getClassLoader());
		}

		@Override
		public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
			getBindings.add(daoMaster);
		}

		@Override
		public DaoSession get() {
			// The session is created with no identity scope. It is separate from the session the
			// preference manager opens on the same DaoMaster.
			return module.provideDaoSession(daoMaster.get());
		}
	}

	/**
	 * Binding for the provider method
	 * {@link AbaClikApplicationModule#provideAbaClikPreferenceManager(Context)}
	 * @see AbaClikApplicationModule#provideAbaClikPreferenceManager(Context)
	 */
	public static final class ProvideAbaClikPreferenceManagerProvidesAdapter extends ProvidesBinding<AbaCliKPreferenceManager> {
		/**
		 * The module instance whose provider delegates to a static lazily built preference
		 * manager.
		 */
		private final AbaClikApplicationModule module;
		/**
		 * Linked Context binding, passed through to the static getter.
		 */
		private Binding<Context> context;

		public ProvideAbaClikPreferenceManagerProvidesAdapter(AbaClikApplicationModule module) {
			// singleton=false, but the static field in the module makes every request return one
			// AbaCliKPreferenceManager until destroyStatics clears it.
			super("ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager", false, "ch.abacus.android.abaclik2.application.AbaClikApplicationModule", "provideAbaClikPreferenceManager");
			this.module = module;
			setLibrary(true);
		}

		@Override
		public void attach(Linker linker) {
			// Only Context is linked, because the module obtains the DaoMaster it needs directly
			// from its static getter, not through the graph.
			context = (Binding<Context>) linker.requestBinding("android.content.Context", AbaClikApplicationModule.class, getClass().getClassLoader());
		}

		@Override
		public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
			getBindings.add(context);
		}

		@Override
		public AbaCliKPreferenceManager get() {
			// Several other bindings here depend on this key (the restriction beamer, processor
			// and store), so they all receive this shared instance.
			return module.provideAbaClikPreferenceManager(context.get());
		}
	}

	/**
	 * Binding for the provider method
	 * {@link AbaClikApplicationModule#provideEventBus()}
	 * @see AbaClikApplicationModule#provideEventBus()
	 */
	public static final class ProvideEventBusProvidesAdapter extends ProvidesBinding<EventBus> {
		/**
		 * The module instance; the EventBus binding has no dependencies.
		 */
		private final AbaClikApplicationModule module;

		public ProvideEventBusProvidesAdapter(AbaClikApplicationModule module) {
			// singleton=true. The provider returns EventBus.getDefault(), the library's
			// process-wide default bus, so injected code and code calling getDefault directly
			// share one bus.
			super("org.greenrobot.eventbus.EventBus", true, "ch.abacus.android.abaclik2.application.AbaClikApplicationModule", "provideEventBus");
			this.module = module;
			setLibrary(true);
		}

		@Override
		public EventBus get() {
			// Cached after the first call by the singleton flag.
			return module.provideEventBus();
		}
	}

	/**
	 * Binding for the provider method
	 * {@link AbaClikApplicationModule#provideEventTransport()}
	 * @see AbaClikApplicationModule#provideEventTransport()
	 */
	public static final class ProvideEventTransportProvidesAdapter extends ProvidesBinding<EventTransport> {
		/**
		 * The module instance; no dependencies are linked.
		 */
		private final AbaClikApplicationModule module;

		public ProvideEventTransportProvidesAdapter(AbaClikApplicationModule module) {
			// singleton=true, so all injection points share one EventTransport created on first
			// request.
			super("ch.abacus.android.abaclik2.util.event.EventTransport", true, "ch.abacus.android.abaclik2.application.AbaClikApplicationModule", "provideEventTransport");
			this.module = module;
			setLibrary(true);
		}

		@Override
		public EventTransport get() {
			// Creates the EventTransport once per graph.
			return module.provideEventTransport();
		}
	}

	/**
	 * Binding for the provider method
	 * {@link AbaClikApplicationModule#provideUuidGenerator()}
	 * @see AbaClikApplicationModule#provideUuidGenerator()
	 */
	public static final class ProvideUuidGeneratorProvidesAdapter extends ProvidesBinding<UuidGenerator> {
		/**
		 * The module instance used to create the generator.
		 */
		private final AbaClikApplicationModule module;

		public ProvideUuidGeneratorProvidesAdapter(AbaClikApplicationModule module) {
			// singleton=true, so one UuidGeneratorImpl serves the whole graph.
			super("ch.abacus.android.abainbox.util.UuidGenerator", true, "ch.abacus.android.abaclik2.application.AbaClikApplicationModule", "provideUuidGenerator");
			this.module = module;
			setLibrary(true);
		}

		@Override
		public UuidGenerator get() {
			// Reached once per graph; later requests get the cached generator.
			return module.provideUuidGenerator();
		}
	}

	/**
	 * Binding for the provider method
	 * {@link AbaClikApplicationModule#provideUuidNormalizer()}
	 * @see AbaClikApplicationModule#provideUuidNormalizer()
	 */
	public static final class ProvideUuidNormalizerProvidesAdapter extends ProvidesBinding<UuidNormalizer> {
		/**
		 * The module instance used to create the normalizer.
		 */
		private final AbaClikApplicationModule module;

		public ProvideUuidNormalizerProvidesAdapter(AbaClikApplicationModule module) {
			// singleton=true, so one UuidNormalizerImpl serves the whole graph.
			super("ch.abacus.android.abainbox.util.UuidNormalizer", true, "ch.abacus.android.abaclik2.application.AbaClikApplicationModule", "provideUuidNormalizer");
			this.module = module;
			setLibrary(true);
		}

		@Override
		public UuidNormalizer get() {
			// Reached once per graph; later requests get the cached normalizer.
			return module.provideUuidNormalizer();
		}
	}

	/**
	 * Binding for the provider method
	 * {@link AbaClikApplicationModule#provideGson()}
	 * @see AbaClikApplicationModule#provideGson()
	 */
	public static final class ProvideGsonProvidesAdapter extends ProvidesBinding<Gson> {
		/**
		 * The module instance; Gson has no dependencies here.
		 */
		private final AbaClikApplicationModule module;

		public ProvideGsonProvidesAdapter(AbaClikApplicationModule module) {
			// singleton=false, yet provideGson returns the module's static GSON constant, so every
			// injection gets the same Gson with the module's date format. The restriction beamer,
			// restriction store and REST client bindings all link to this key.
			super("com.google.gson.Gson", false, "ch.abacus.android.abaclik2.application.AbaClikApplicationModule", "provideGson");
			this.module = module;
			setLibrary(true);
		}

		@Override
		public Gson get() {
			// No new Gson is built per call; the constant is returned each time.
			return module.provideGson();
		}
	}

	/**
	 * Binding for the provider method
	 * {@link AbaClikApplicationModule#provideIgnoreHttpsCertificateHackInstaller()}
	 * @see AbaClikApplicationModule#provideIgnoreHttpsCertificateHackInstaller()
	 */
	public static final class ProvideIgnoreHttpsCertificateHackInstallerProvidesAdapter extends ProvidesBinding<IgnoreHttpsCertificateHackInstaller> {
		/**
		 * The module instance used to create the installer.
		 */
		private final AbaClikApplicationModule module;

		public ProvideIgnoreHttpsCertificateHackInstallerProvidesAdapter(AbaClikApplicationModule module) {
			// singleton=true, so the graph creates a single installer instance on the first
			// request.
			super("ch.abacus.android.lib.https.IgnoreHttpsCertificateHackInstaller", true, "ch.abacus.android.abaclik2.application.AbaClikApplicationModule", "provideIgnoreHttpsCertificateHackInstaller");
			this.module = module;
			setLibrary(true);
		}

		@Override
		public IgnoreHttpsCertificateHackInstaller get() {
			// Reached once per graph because of the singleton flag.
			return module.provideIgnoreHttpsCertificateHackInstaller();
		}
	}

	/**
	 * Binding for the provider method
	 * {@link AbaClikApplicationModule#provideIgnoreHttpsHostnameHackInstaller()}
	 * @see AbaClikApplicationModule#provideIgnoreHttpsHostnameHackInstaller()
	 */
	public static final class ProvideIgnoreHttpsHostnameHackInstallerProvidesAdapter extends ProvidesBinding<IgnoreHttpsHostnameHackInstaller> {
		/**
		 * The module instance used to create the installer.
		 */
		private final AbaClikApplicationModule module;

		public ProvideIgnoreHttpsHostnameHackInstallerProvidesAdapter(AbaClikApplicationModule module) {
			// singleton=true, so the graph creates a single installer instance on the first
			// request.
			super("ch.abacus.android.lib.https.IgnoreHttpsHostnameHackInstaller", true, "ch.abacus.android.abaclik2.application.AbaClikApplicationModule", "provideIgnoreHttpsHostnameHackInstaller");
			this.module = module;
			setLibrary(true);
		}

		@Override
		public IgnoreHttpsHostnameHackInstaller get() {
			// Reached once per graph because of the singleton flag.
			return module.provideIgnoreHttpsHostnameHackInstaller();
		}
	}

	/**
	 * Binding for the provider method
	 * {@link AbaClikApplicationModule#provideRestrictionBeamer(AbaCliKAccountManager, Gson, AbaCliKPreferenceManager, RestrictedAccountsMapper)}
	 * @see AbaClikApplicationModule#provideRestrictionBeamer(AbaCliKAccountManager, Gson, AbaCliKPreferenceManager, RestrictedAccountsMapper)
	 */
	public static final class ProvideRestrictionBeamerProvidesAdapter extends ProvidesBinding<RestrictionBeamer> {
		/**
		 * The module instance whose provideRestrictionBeamer chooses the implementation by SDK
		 * level.
		 */
		private final AbaClikApplicationModule module;
		/**
		 * Bound to the "AbaCliKAccountManager" key, not to the platform AccountManager that this
		 * adapter also provides.
		 */
		private Binding<AbaCliKAccountManager> accountManager;
		private Binding<Gson> gson;
		private Binding<AbaCliKPreferenceManager> preferenceManager;
		/**
		 * Plural "Accounts" mapper, a different key from the singular mapper that the restriction
		 * processor links.
		 */
		private Binding<RestrictedAccountsMapper> restrictedAccountsMapper;

		public ProvideRestrictionBeamerProvidesAdapter(AbaClikApplicationModule module) {
			// singleton=true, so the SDK check in the provider runs once, and every consumer gets
			// the same V19 or V21 beamer.
			super("ch.abacus.android.abaclik2.restriction.RestrictionBeamer", true, "ch.abacus.android.abaclik2.application.AbaClikApplicationModule", "provideRestrictionBeamer");
			this.module = module;
			setLibrary(true);
		}

		@Override
		public void attach(Linker linker) {
			// Of these four keys, Gson and AbaCliKPreferenceManager resolve to bindings this
			// adapter contributes. AbaCliKAccountManager and RestrictedAccountsMapper are not
			// contributed here and must come from elsewhere in the graph.
			accountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", AbaClikApplicationModule.class, getClass().getClassLoader());
			gson = (Binding<Gson>) linker.requestBinding("com.google.gson.Gson", AbaClikApplicationModule.class, getClass().getClassLoader());
			preferenceManager = (Binding<AbaCliKPreferenceManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager", AbaClikApplicationModule.class, getClass().getClassLoader());
			restrictedAccountsMapper = (Binding<RestrictedAccountsMapper>) linker.requestBinding("ch.abacus.android.abaclik2.restriction.mapper.RestrictedAccountsMapper", AbaClikApplicationModule.class, getClass().getClassLoader());
		}

		@Override
		public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
			// All four linked bindings are reported, so a missing account manager or mapper
			// binding fails graph validation rather than the first get.
			getBindings.add(accountManager);
			getBindings.add(gson);
			getBindings.add(preferenceManager);
			getBindings.add(restrictedAccountsMapper);
		}

		@Override
		public RestrictionBeamer get() {
			// Argument order must match the provider's parameter order (account manager, Gson,
			// preference manager, mapper); the bindings are typed, so a swap between different
			// types would not compile.
			return module.provideRestrictionBeamer(accountManager.get(), gson.get(), preferenceManager.get(), restrictedAccountsMapper.get());
		}
	}

	/**
	 * Binding for the provider method
	 * {@link AbaClikApplicationModule#provideRestrictionProcessor(Context, ApiHelper, AbaCliKAccountManager, AbaCliKPreferenceManager, RestrictedAccountMapper, RestrictionStore)}
	 * @see AbaClikApplicationModule#provideRestrictionProcessor(Context, ApiHelper, AbaCliKAccountManager, AbaCliKPreferenceManager, RestrictedAccountMapper, RestrictionStore)
	 */
	public static final class ProvideRestrictionProcessorProvidesAdapter extends ProvidesBinding<RestrictionProcessor> {
		/**
		 * The module instance whose provideRestrictionProcessor chooses the implementation by SDK
		 * level.
		 */
		private final AbaClikApplicationModule module;
		private Binding<Context> context;
		/**
		 * Linked to the ApiHelper key and passed to the provider on get.
		 */
		private Binding<ApiHelper> apiHelper;
		private Binding<AbaCliKAccountManager> accountManager;
		private Binding<AbaCliKPreferenceManager> preferenceManager;
		/**
		 * The singular RestrictedAccountMapper key, distinct from the plural mapper used by the
		 * beamer.
		 */
		private Binding<RestrictedAccountMapper> restrictedAccountMapper;
		/**
		 * Resolves to the RestrictionStore binding contributed by this adapter. That binding is
		 * singleton, so the processor and any other consumer share one store.
		 */
		private Binding<RestrictionStore> restrictionStore;

        public ProvideRestrictionProcessorProvidesAdapter(AbaClikApplicationModule module) {
			// singleton=true, so the processor and the store it receives are each created once per
			// graph.
			super("ch.abacus.android.abaclik2.restriction.RestrictionProcessor", true, "ch.abacus.android.abaclik2.application.AbaClikApplicationModule", "provideRestrictionProcessor");
			this.module = module;
			setLibrary(true);
		}

		@Override
		public void attach(Linker linker) {
			// Six keys are linked. The preference manager, Gson-backed store and Context pass
			// through bindings this adapter contributes or the graph supplies. ApiHelper,
			// AbaCliKAccountManager and RestrictedAccountMapper are not contributed by getBindings
			// and must be provided elsewhere.
			context = (Binding<Context>) linker.requestBinding("android.content.Context", AbaClikApplicationModule.class, getClass().getClassLoader());
            apiHelper = (Binding<ApiHelper>) linker.requestBinding("ch.abacus.android.abaclik2.api.clik.ApiHelper", AbaClikApplicationModule.class, getClass().getClassLoader());
			accountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", AbaClikApplicationModule.class, getClass().getClassLoader());
			preferenceManager = (Binding<AbaCliKPreferenceManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager", AbaClikApplicationModule.class, getClass().getClassLoader());
			restrictedAccountMapper = (Binding<RestrictedAccountMapper>) linker.requestBinding("ch.abacus.android.abaclik2.restriction.mapper.RestrictedAccountMapper", AbaClikApplicationModule.class, getClass().getClassLoader());
			restrictionStore = (Binding<RestrictionStore>) linker.requestBinding("ch.abacus.android.abaclik2.restriction.RestrictionStore", AbaClikApplicationModule.class, getClass().getClassLoader());
		}

		@Override
		public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
			// Listing every linked binding, including the store, makes graph validation see the
			// processor's full dependency set.
			getBindings.add(context);
            getBindings.add(apiHelper);
			getBindings.add(accountManager);
			getBindings.add(preferenceManager);
			getBindings.add(restrictedAccountMapper);
			getBindings.add(restrictionStore);
		}

		@Override
		public RestrictionProcessor get() {
			// Every linked value is fetched before the provider runs, so building the processor
			// also builds the store on first use.
			return module.provideRestrictionProcessor(context.get(), apiHelper.get(), accountManager.get(), preferenceManager.get(), restrictedAccountMapper.get(), restrictionStore.get());
		}
	}

	/**
	 * Binding for the provider method
	 * {@link AbaClikApplicationModule#provideFirebaseAnalytics(Context)}
	 * @see AbaClikApplicationModule#provideFirebaseAnalytics(Context)
	 */
	public static final class ProvideFirebaseAnalyticsProvidesAdapter extends ProvidesBinding<FirebaseAnalytics> {
		/**
		 * The module instance; FirebaseAnalytics caching is done by the library rather than by
		 * this binding.
		 */
		private final AbaClikApplicationModule module;
		private Binding<Context> context;

		/**
		 * singleton=false; the provider calls FirebaseAnalytics.getInstance, which returns the
		 * library's shared instance, so callers still receive one analytics object.
		 */
		public ProvideFirebaseAnalyticsProvidesAdapter(AbaClikApplicationModule module) {
			super("com.google.firebase.analytics.FirebaseAnalytics", false, "ch.abacus.android.abaclik2.application.AbaClikApplicationModule", "provideFirebaseAnalytics");
			this.module = module;
			setLibrary(true);
		}

		@Override
		public void attach(Linker linker) {
			// Context is the only input the analytics instance needs.
			context = (Binding<Context>) linker.requestBinding("android.content.Context", AbaClikApplicationModule.class, getClass().getClassLoader());
		}

		@Override
		public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
			getBindings.add(context);
		}

		@Override
		public FirebaseAnalytics get() {
			// Called on every request because the binding is not cached.
			return module.provideFirebaseAnalytics(context.get());
		}
	}

	/**
	 * Binding for the provider method
	 * {@link AbaClikApplicationModule#provideRestrictionStore(Context, Gson, AbaCliKPreferenceManager)}
	 * @see AbaClikApplicationModule#provideRestrictionStore(Context, Gson, AbaCliKPreferenceManager)
	 */
	public static final class ProvideRestrictionStoreProvidesAdapter extends ProvidesBinding<RestrictionStore> {
		/**
		 * The module instance whose provideRestrictionStore chooses the implementation by SDK
		 * level.
		 */
		private final AbaClikApplicationModule module;
		private Binding<Context> context;
		private Binding<Gson> gson;
		/**
		 * Linked to the module's own preference manager binding, which itself returns a static
		 * shared instance.
		 */
		private Binding<AbaCliKPreferenceManager> preferenceManager;

		public ProvideRestrictionStoreProvidesAdapter(AbaClikApplicationModule module) {
			// singleton=true, so one store per graph. The processor binding links to this same key
			// and reuses it.
			super("ch.abacus.android.abaclik2.restriction.RestrictionStore", true, "ch.abacus.android.abaclik2.application.AbaClikApplicationModule", "provideRestrictionStore");
			this.module = module;
			setLibrary(true);
		}

		@Override
		public void attach(Linker linker) {
			// Context is supplied by the graph; Gson and the preference manager resolve to
			// bindings contributed by this adapter.
			context = (Binding<Context>) linker.requestBinding("android.content.Context", AbaClikApplicationModule.class, getClass().getClassLoader());
			gson = (Binding<Gson>) linker.requestBinding("com.google.gson.Gson", AbaClikApplicationModule.class, getClass().getClassLoader());
			preferenceManager = (Binding<AbaCliKPreferenceManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager", AbaClikApplicationModule.class, getClass().getClassLoader());
		}

		@Override
		public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
			getBindings.add(context);
			getBindings.add(gson);
			// All three dependencies are reported even though the V19 branch of the provider does
			// not pass Gson on.
			getBindings.add(preferenceManager);
		}

		@Override
		public RestrictionStore get() {
			// The SDK check inside the provider runs once per graph because the result is cached.
			return module.provideRestrictionStore(context.get(), gson.get(), preferenceManager.get());
		}
	}

	/**
	 * Binding for provideRestClient: links the Gson key and hands the resolved Gson to the
	 * provider, which builds a RestClient whose JSON converter uses that Gson.
	 */
	public static final class ProvideRestClientProvidesAdapter extends ProvidesBinding<RestClient> {
		/**
		 * The module instance whose provideRestClient is invoked once per graph.
		 */
		private final AbaClikApplicationModule module;
		/**
		 * Resolves to this adapter's Gson binding, so the REST client parses JSON with the
		 * module's shared GSON constant.
		 */
		private Binding<Gson> gson;

		public ProvideRestClientProvidesAdapter(AbaClikApplicationModule module) {
			// singleton=true, so the converter list is set up once and the same RestClient is
			// shared by every consumer in the graph.
			super("ch.abacus.android.rest.rest.RestClient", true, "ch.abacus.android.abaclik2.application.AbaClikApplicationModule", "provideRestClient");
			this.module = module;
			setLibrary(true);
		}

		@Override
		public void attach(Linker linker) {
			// Gson is the only dependency; the other converters are created inside the provider.
			gson = (Binding<Gson>)linker.requestBinding("com.google.gson.Gson",  AbaClikApplicationModule.class, getClass().getClassLoader());
		}

		@Override
		public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
			// Reporting Gson ties the REST client into graph validation along with the other Gson
			// consumers.
			getBindings.add(gson);
		}

		@Override
		public RestClient get() {
			// Reached once per graph; later requests return the cached client.
			return module.provideRestClient(gson.get());
		}
	}

}
