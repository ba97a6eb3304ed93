package ch.abacus.android.abainbox.util;

import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.manager.PaymentMediumManager;
import ch.abacus.android.abaclik2.persistence.FileStore;

import com.google.gson.Gson;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<RequestBuilder>} implementation which satisfies
 * JIT injections of {@link RequestBuilder}.
 */
public final class RequestBuilder$$InjectAdapter
        extends Binding<RequestBuilder>
        {
private Binding<FileStore> fileStore;
private Binding<Gson> m_Gson;
private Binding<ItemManager> itemManager;
private Binding<PaymentMediumManager> paymentMediumManager;
private Binding<UuidGenerator> uuidGenerator;

/**
 * The false flag marks the binding as non-singleton, so every get() builds a new RequestBuilder.
 */
public RequestBuilder$$InjectAdapter(){super("ch.abacus.android.abainbox.util.RequestBuilder","members/ch.abacus.android.abainbox.util.RequestBuilder",false,ch.abacus.android.abainbox.util.RequestBuilder.class);}

/**
 * Invoked by a {@link Linker} to attach this {@link Binding} to its
 * dependencies.
 * @param linker the linker that this binding can use to
 *        {@link Linker#requestBinding request} its dependencies.
 */
@Override
@SuppressWarnings("unchecked")
public void attach(Linker linker){fileStore=(Binding<FileStore>)linker.requestBinding("ch.abacus.android.abaclik2.persistence.FileStore",RequestBuilder.class,RequestBuilder$$InjectAdapter.class.getClassLoader());m_Gson=(Binding<Gson>)linker.requestBinding("com.google.gson.Gson",RequestBuilder.class,RequestBuilder$$InjectAdapter.class.getClassLoader());itemManager=(Binding<ItemManager>)linker.requestBinding("ch.abacus.android.abaclik2.manager.ItemManager",RequestBuilder.class,RequestBuilder$$InjectAdapter.class.getClassLoader());paymentMediumManager=(Binding<PaymentMediumManager>)linker.requestBinding("ch.abacus.android.abaclik2.manager.PaymentMediumManager",RequestBuilder.class,RequestBuilder$$InjectAdapter.class.getClassLoader());uuidGenerator=(Binding<UuidGenerator>)linker.requestBinding("ch.abacus.android.abainbox.util.UuidGenerator",RequestBuilder.class,RequestBuilder$$InjectAdapter.class.getClassLoader());}

/**
 * All five are reported as members-injection dependencies because they are filled into fields, not
 * passed to a constructor.
 */
@Override
public void getDependencies(Set<Binding<?>> getBindings,Set<Binding<?>> injectMembersBindings){injectMembersBindings.add(fileStore);injectMembersBindings.add(m_Gson);injectMembersBindings.add(itemManager);injectMembersBindings.add(paymentMediumManager);injectMembersBindings.add(uuidGenerator);}

/**
 * Returns the fully injected instance.
 */
@Override
public RequestBuilder get(){RequestBuilder result=new RequestBuilder();injectMembers(result);return result;}

/**
 * Injects any {@link javax.inject.Inject @Inject} annotated fields
 * in the given instance.
 * @param object to inject.
 */
@Override
public void injectMembers(RequestBuilder object){object.fileStore=fileStore.get();object.m_Gson=m_Gson.get();object.itemManager=itemManager.get();object.paymentMediumManager=paymentMediumManager.get();object.uuidGenerator=uuidGenerator.get();}}
