/*
 * Members-injection binding that fills the four injected fields of a MailReportTask and then hands
 * the same object on for BaseTask's own members. The linker calls attach first to resolve each
 * dependency by its key. getDependencies then reports those bindings to the graph. injectMembers
 * copies each resolved value into the task and must run only after attach, since until then every
 * binding field is null.
 */
package ch.abacus.android.abaclik2.activity.item.tasks;

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.manager.PaymentMediumManager;
import ch.abacus.android.abaclik2.persistence.FileStore;
import ch.abacus.android.lib.util.concurrent.BaseTask;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/** Injection adapter. */
public final class MailReportTask$$InjectAdapter extends Binding<MailReportTask> {

    private Binding<FileStore> fileStore;

    private Binding<ItemManager> itemManager;

    private Binding<PaymentMediumManager> paymentMediumManager;

    private Binding<AbaCliKAccountManager> accountManager;

    private Binding<BaseTask> supertype;

    /**
     * Only a members key is given, with no provide key and no singleton flag, so this binding
     * fills fields of an existing task rather than creating one.
     */
    public MailReportTask$$InjectAdapter() {
        super(null, "members/ch.abacus.android.abaclik2.activity.item.tasks.MailReportTask", false, MailReportTask.class);
    }

    @Override
    public void attach(final Linker linker) {
        // Each dependency is requested by its fully qualified class name, with MailReportTask
        // named as the requester.
        fileStore = (Binding<FileStore>) linker.requestBinding("ch.abacus.android.abaclik2.persistence.FileStore", MailReportTask.class, getClass().getClassLoader());
        itemManager = (Binding<ItemManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.ItemManager", MailReportTask.class, getClass().getClassLoader());
        paymentMediumManager = (Binding<PaymentMediumManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.PaymentMediumManager", MailReportTask.class, getClass().getClassLoader());
        accountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", MailReportTask.class, getClass().getClassLoader());
        // Requests the members key of BaseTask so that the superclass's own injected fields are
        // resolved as well.
        supertype = (Binding<BaseTask>) linker.requestBinding("members/ch.abacus.android.lib.util.concurrent.BaseTask", MailReportTask.class, getClass().getClassLoader(),
                false, true);
    }

    @Override
    public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(fileStore);
        injectMembersBindings.add(itemManager);
        injectMembersBindings.add(paymentMediumManager);
        injectMembersBindings.add(accountManager);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(final MailReportTask object) {
        object.fileStore = fileStore.get();
        object.itemManager = itemManager.get();
        object.paymentMediumManager = paymentMediumManager.get();
        object.accountManager = accountManager.get();
        // The superclass members are injected after the four fields of this class.
        supertype.injectMembers(object);
    }
}
