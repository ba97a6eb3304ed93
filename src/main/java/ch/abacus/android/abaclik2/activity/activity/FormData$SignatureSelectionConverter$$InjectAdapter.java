/*
 * Supplies FormData.SignatureSelectionConverter instances for dependency injection: attach
 * resolves the DaoSession and ItemManager bindings through the linker, getDependencies reports
 * them as member-injection dependencies, and get or injectMembers fills the converter's two fields
 * from them. attach must run before get or injectMembers, because both read the binding fields it
 * sets.
 */
package ch.abacus.android.abaclik2.activity.activity;

import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.manager.ItemManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class	FormData$SignatureSelectionConverter$$InjectAdapter	extends Binding<FormData.SignatureSelectionConverter> {

private Binding<DaoSession> daoSession;

private Binding<ItemManager> itemManager;

public	FormData$SignatureSelectionConverter$$InjectAdapter() {
// The false flag marks the binding as not a singleton, so each get call builds a fresh converter.
super("ch.abacus.android.abaclik2.activity.activity.FormData$SignatureSelectionConverter", "members/ch.abacus.android.abaclik2.activity.activity.FormData$SignatureSelectionConverter", false, FormData.SignatureSelectionConverter.class);
}

@Override
public void attach(final Linker linker) {
daoSession = (Binding<DaoSession>) linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", FormData.SignatureSelectionConverter.class, getClass().getClassLoader());

itemManager = (Binding<ItemManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.ItemManager", FormData.SignatureSelectionConverter.class, getClass().getClassLoader());

}

@Override
public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
injectMembersBindings.add(daoSession);

injectMembersBindings.add(itemManager);

}

@Override
public FormData.SignatureSelectionConverter get() {
        FormData.SignatureSelectionConverter result = new FormData.SignatureSelectionConverter();

        // The converter is built with its no-argument constructor, so its dependencies arrive only
        // through this field injection.
        injectMembers(result);
        return result;
        }

@Override
public void injectMembers(final FormData.SignatureSelectionConverter object) {
object.daoSession = daoSession.get();

object.itemManager = itemManager.get();

}
}
