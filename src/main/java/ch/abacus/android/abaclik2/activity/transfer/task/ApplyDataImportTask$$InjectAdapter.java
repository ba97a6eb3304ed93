/*
 * Fills the injected fields of an ApplyDataImportTask that already exists, because the adapter is
 * registered only under a members key. attach asks the Linker for one binding per injected field,
 * each keyed by its fully qualified type name, plus one binding for the BaseTask members.
 * getDependencies reports those same bindings. injectMembers then takes an instance from each
 * binding, assigns it to the task's matching field and hands the object on to the superclass
 * binding. attach must run before the other two methods, since every binding field stays null
 * until then.
 */
package ch.abacus.android.abaclik2.activity.transfer.task;

import ch.abacus.android.abaclik2.activity.transfer.AccountLoader;
import ch.abacus.android.abaclik2.activity.transfer.AccountMapper;
import ch.abacus.android.abaclik2.activity.transfer.AccountSelectionHelper;
import ch.abacus.android.abaclik2.activity.transfer.AttachmentMapper;
import ch.abacus.android.abaclik2.activity.transfer.EnumeratorLoader;
import ch.abacus.android.abaclik2.activity.transfer.EnumeratorMapper;
import ch.abacus.android.abaclik2.activity.transfer.GeoObjectMapper;
import ch.abacus.android.abaclik2.activity.transfer.ItemLoader;
import ch.abacus.android.abaclik2.activity.transfer.ItemMapper;
import ch.abacus.android.abaclik2.activity.transfer.PaymentMediumLoader;
import ch.abacus.android.abaclik2.activity.transfer.PaymentMediumMapper;
import ch.abacus.android.abaclik2.activity.transfer.ZoneLoader;
import ch.abacus.android.abaclik2.activity.transfer.ZoneMapper;
import ch.abacus.android.abaclik2.activity.transfer.ZoneTriggerMapper;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.persistence.FileStore;
import ch.abacus.android.lib.util.concurrent.BaseTask;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * The adapter cannot build a task, so whoever constructs one with its Activity and Parameters must
 * pass the task to injectMembers afterwards.
 */
public final class ApplyDataImportTask$$InjectAdapter extends Binding<ApplyDataImportTask> {

    private Binding<AccountLoader> accountLoader;
    private Binding<AbaCliKAccountManager> accountManager;
    private Binding<AccountMapper> accountMapper;
    private Binding<AccountSelectionHelper> accountSelectionHelper;
    private Binding<AttachmentMapper> attachmentMapper;
    private Binding<DaoSession> daoSession;
    private Binding<EnumeratorLoader> enumeratorLoader;
    private Binding<EnumeratorMapper> enumeratorMapper;
    private Binding<FileStore> fileStore;
    private Binding<GeoObjectMapper> geoObjectMapper;
    private Binding<ItemLoader> itemLoader;
    private Binding<ItemManager> itemManager;
    private Binding<ItemMapper> itemMapper;
    private Binding<PaymentMediumLoader> paymentMediumLoader;
    private Binding<PaymentMediumMapper> paymentMediumMapper;
    private Binding<ZoneLoader> zoneLoader;
    private Binding<ZoneMapper> zoneMapper;
    private Binding<ZoneTriggerMapper> zoneTriggerMapper;
    /**
     * Binding for the superclass members, so that whatever members injection BaseTask needs is
     * applied to the same object. It is requested under a "members/" key rather than a plain type
     * key.
     */
    private Binding<BaseTask> supertype;

    /**
     * The null first argument registers no provider key, so the Linker cannot produce a task from
     * this adapter. The second argument is the members key under which the adapter is found, false
     * marks it as not a singleton, and the class names what requires it.
     */
    public ApplyDataImportTask$$InjectAdapter() {
        super(null, "members/ch.abacus.android.abaclik2.activity.transfer.task.ApplyDataImportTask", false, ApplyDataImportTask.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // Each key is the full class name of the field's type; for example, the DaoSession binding
        // is looked up as "ch.abacus.android.abaclik2.data.DaoSession". The task class is passed
        // as the requirer, and this adapter's class loader is used for the lookup.
        accountLoader = (Binding<AccountLoader>) linker.requestBinding("ch.abacus.android.abaclik2.activity.transfer.AccountLoader", ApplyDataImportTask.class, ApplyDataImportTask$$InjectAdapter.class.getClassLoader());
        accountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", ApplyDataImportTask.class, ApplyDataImportTask$$InjectAdapter.class.getClassLoader());
        accountMapper = (Binding<AccountMapper>) linker.requestBinding("ch.abacus.android.abaclik2.activity.transfer.AccountMapper", ApplyDataImportTask.class, ApplyDataImportTask$$InjectAdapter.class.getClassLoader());
        accountSelectionHelper = (Binding<AccountSelectionHelper>) linker.requestBinding("ch.abacus.android.abaclik2.activity.transfer.AccountSelectionHelper", ApplyDataImportTask.class, ApplyDataImportTask$$InjectAdapter.class.getClassLoader());
        attachmentMapper = (Binding<AttachmentMapper>) linker.requestBinding("ch.abacus.android.abaclik2.activity.transfer.AttachmentMapper", ApplyDataImportTask.class, ApplyDataImportTask$$InjectAdapter.class.getClassLoader());
        daoSession = (Binding<DaoSession>) linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", ApplyDataImportTask.class, ApplyDataImportTask$$InjectAdapter.class.getClassLoader());
        enumeratorLoader = (Binding<EnumeratorLoader>) linker.requestBinding("ch.abacus.android.abaclik2.activity.transfer.EnumeratorLoader", ApplyDataImportTask.class, ApplyDataImportTask$$InjectAdapter.class.getClassLoader());
        enumeratorMapper = (Binding<EnumeratorMapper>) linker.requestBinding("ch.abacus.android.abaclik2.activity.transfer.EnumeratorMapper", ApplyDataImportTask.class, ApplyDataImportTask$$InjectAdapter.class.getClassLoader());
        fileStore = (Binding<FileStore>) linker.requestBinding("ch.abacus.android.abaclik2.persistence.FileStore", ApplyDataImportTask.class, ApplyDataImportTask$$InjectAdapter.class.getClassLoader());
        geoObjectMapper = (Binding<GeoObjectMapper>) linker.requestBinding("ch.abacus.android.abaclik2.activity.transfer.GeoObjectMapper", ApplyDataImportTask.class, ApplyDataImportTask$$InjectAdapter.class.getClassLoader());
        itemLoader = (Binding<ItemLoader>) linker.requestBinding("ch.abacus.android.abaclik2.activity.transfer.ItemLoader", ApplyDataImportTask.class, ApplyDataImportTask$$InjectAdapter.class.getClassLoader());
        itemManager = (Binding<ItemManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.ItemManager", ApplyDataImportTask.class, ApplyDataImportTask$$InjectAdapter.class.getClassLoader());
        itemMapper = (Binding<ItemMapper>) linker.requestBinding("ch.abacus.android.abaclik2.activity.transfer.ItemMapper", ApplyDataImportTask.class, ApplyDataImportTask$$InjectAdapter.class.getClassLoader());
        paymentMediumLoader = (Binding<PaymentMediumLoader>) linker.requestBinding("ch.abacus.android.abaclik2.activity.transfer.PaymentMediumLoader", ApplyDataImportTask.class, ApplyDataImportTask$$InjectAdapter.class.getClassLoader());
        paymentMediumMapper = (Binding<PaymentMediumMapper>) linker.requestBinding("ch.abacus.android.abaclik2.activity.transfer.PaymentMediumMapper", ApplyDataImportTask.class, ApplyDataImportTask$$InjectAdapter.class.getClassLoader());
        zoneLoader = (Binding<ZoneLoader>) linker.requestBinding("ch.abacus.android.abaclik2.activity.transfer.ZoneLoader", ApplyDataImportTask.class, ApplyDataImportTask$$InjectAdapter.class.getClassLoader());
        zoneMapper = (Binding<ZoneMapper>) linker.requestBinding("ch.abacus.android.abaclik2.activity.transfer.ZoneMapper", ApplyDataImportTask.class, ApplyDataImportTask$$InjectAdapter.class.getClassLoader());
        zoneTriggerMapper = (Binding<ZoneTriggerMapper>) linker.requestBinding("ch.abacus.android.abaclik2.activity.transfer.ZoneTriggerMapper", ApplyDataImportTask.class, ApplyDataImportTask$$InjectAdapter.class.getClassLoader());
        // Two flags differ from the field requests: false says the superclass need not have
        // injectable members, and true lets the binding come from a library module. Together they
        // let a BaseTask with no injections still link.
        supertype = (Binding<BaseTask>) linker.requestBinding("members/ch.abacus.android.lib.util.concurrent.BaseTask", ApplyDataImportTask.class, ApplyDataImportTask$$InjectAdapter.class.getClassLoader(), false, true);
    }

    /**
     * Used internally to collect dependencies for bindings/providers.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All nineteen bindings, the eighteen fields plus the superclass, go into the
        // members-injection set and none into getBindings, because this adapter only injects. A
        // binding left out here would not be reported as a dependency of the task.
        injectMembersBindings.add(accountLoader);
        injectMembersBindings.add(accountManager);
        injectMembersBindings.add(accountMapper);
        injectMembersBindings.add(accountSelectionHelper);
        injectMembersBindings.add(attachmentMapper);
        injectMembersBindings.add(daoSession);
        injectMembersBindings.add(enumeratorLoader);
        injectMembersBindings.add(enumeratorMapper);
        injectMembersBindings.add(fileStore);
        injectMembersBindings.add(geoObjectMapper);
        injectMembersBindings.add(itemLoader);
        injectMembersBindings.add(itemManager);
        injectMembersBindings.add(itemMapper);
        injectMembersBindings.add(paymentMediumLoader);
        injectMembersBindings.add(paymentMediumMapper);
        injectMembersBindings.add(zoneLoader);
        injectMembersBindings.add(zoneMapper);
        injectMembersBindings.add(zoneTriggerMapper);
        injectMembersBindings.add(supertype);
    }

    /**
     * Used internally to inject dependencies into the @Inject fields.
     */
    @Override
    public void injectMembers(ApplyDataImportTask object) {
        // Whether get() returns a fresh or a shared instance depends on each binding. The
        // assignments compile only because the task's @Inject fields have package access and this
        // class is in the same package.
        object.accountLoader = accountLoader.get();
        object.accountManager = accountManager.get();
        object.accountMapper = accountMapper.get();
        object.accountSelectionHelper = accountSelectionHelper.get();
        object.attachmentMapper = attachmentMapper.get();
        object.daoSession = daoSession.get();
        object.enumeratorLoader = enumeratorLoader.get();
        object.enumeratorMapper = enumeratorMapper.get();
        object.fileStore = fileStore.get();
        object.geoObjectMapper = geoObjectMapper.get();
        object.itemLoader = itemLoader.get();
        object.itemManager = itemManager.get();
        object.itemMapper = itemMapper.get();
        object.paymentMediumLoader = paymentMediumLoader.get();
        object.paymentMediumMapper = paymentMediumMapper.get();
        object.zoneLoader = zoneLoader.get();
        object.zoneMapper = zoneMapper.get();
        object.zoneTriggerMapper = zoneTriggerMapper.get();
        // The superclass members are injected last, on the same object, after all of this class's
        // fields are set.
        supertype.injectMembers(object);
    }

}
