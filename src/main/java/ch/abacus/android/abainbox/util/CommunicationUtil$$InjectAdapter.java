/*
 * Builds CommunicationUtil instances for Dagger's object graph. attach resolves a binding for the
 * constructor's Context, one for each injected field and the members-only binding of
 * AbacusConnector; getDependencies reports them to the graph. get constructs the object with the
 * Context and then runs injectMembers, which fills this class's fields before handing the
 * superclass's fields to the AbacusConnector binding. attach must run before get or injectMembers,
 * because every binding field is null until then.
 */
package ch.abacus.android.abainbox.util;

import android.content.Context;

import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.client.AbacusConnector;

import com.google.gson.Gson;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Binding that creates a CommunicationUtil and injects its members.
 */
public final class CommunicationUtil$$InjectAdapter extends Binding<CommunicationUtil> {

    // The context, taken from the constructor
    private Binding<Context> parameter_context;

    // The fields injected as members
    private Binding<AbaCliKAccountManager> field_m_AbaClikAccountManager;
    private Binding<RequestBuilder> field_m_RequestBuilder;
    private Binding<AbaClikNotificationManager> field_notificationManager;
    private Binding<Gson> field_m_Gson;
    private Binding<DaoSession> field_m_DaoSession;

    // A reference to the superclass binding, since member injection is delegated to it.
    private Binding<AbacusConnector> supertype;

    /**
     * The first key provides the type and the second injects members only; false means each get()
     * builds a new instance rather than sharing one.
     */
    public CommunicationUtil$$InjectAdapter() {
        super("ch.abacus.android.abainbox.util.CommunicationUtil", "members/ch.abacus.android.abainbox.util.CommunicationUtil", false, CommunicationUtil.class);
    }


    @Override
    public void attach(Linker linker) {
        // the context for the constructor
        parameter_context = (Binding<Context>) linker.requestBinding("android.content.Context", CommunicationUtil.class, getClass().getClassLoader());

        // Bind the injectable members to our adapter
        field_m_AbaClikAccountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", CommunicationUtil.class, getClass().getClassLoader());
        field_m_RequestBuilder = (Binding<RequestBuilder>) linker.requestBinding("ch.abacus.android.abainbox.util.RequestBuilder", CommunicationUtil.class, getClass().getClassLoader());
        field_notificationManager = (Binding<AbaClikNotificationManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaClikNotificationManager", CommunicationUtil.class, getClass().getClassLoader());
        field_m_Gson = (Binding<Gson>) linker.requestBinding( "com.google.gson.Gson", CommunicationUtil.class, getClass().getClassLoader());
        field_m_DaoSession = (Binding<DaoSession>) linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", CommunicationUtil.class, getClass().getClassLoader());
        // The "members/" key asks only for AbacusConnector's member injection, so the superclass's
        // injected fields are filled without the graph constructing an AbacusConnector itself.
        supertype = (Binding<AbacusConnector>) linker.requestBinding("members/ch.abacus.android.client.AbacusConnector", CommunicationUtil.class, getClass().getClassLoader(), false, true);
    }


    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Context is the only dependency needed for construction; the others are needed only when
        // members are injected, hence the two sets.
        getBindings.add(parameter_context);
        injectMembersBindings.add(field_m_AbaClikAccountManager);
        injectMembersBindings.add(field_m_RequestBuilder);
        injectMembersBindings.add(field_notificationManager);
        injectMembersBindings.add( field_m_Gson );
        injectMembersBindings.add(field_m_DaoSession);
        injectMembersBindings.add(supertype);
    }

    // construct with the context, then inject the fields
    @Override
    public CommunicationUtil get() {
        CommunicationUtil result = new CommunicationUtil(parameter_context.get());
        // Field injection follows construction, so the CommunicationUtil constructor runs with
        // every injected field still null and can rely only on its Context argument.
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(CommunicationUtil object) {
        object.m_AbaClikAccountManager = field_m_AbaClikAccountManager.get();
        object.m_RequestBuilder = field_m_RequestBuilder.get();
        object.notificationManager = field_notificationManager.get();
        object.m_Gson = field_m_Gson.get();
        object.m_DaoSession = field_m_DaoSession.get();
        // The superclass fields are filled last, after this class's own five fields.
        supertype.injectMembers(object);
    }
}
