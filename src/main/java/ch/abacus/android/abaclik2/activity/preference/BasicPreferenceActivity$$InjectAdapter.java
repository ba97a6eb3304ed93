/*
 * Injects the fields of a BasicPreferenceActivity that already exists, for Dagger. attach must run
 * first, because it fetches from the linker the binding for the preference manager and the members
 * binding of AbaCliKActivity. injectMembers then sets preferenceManager and passes the object to
 * that supertype binding, so the fields declared in AbaCliKActivity are filled as well.
 * getDependencies reports both bindings as injected ones.
 */
package ch.abacus.android.abaclik2.activity.preference;

import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code
 * ch.abacus.android.abaclik2.activity.preference.BasicPreferenceActivity}'s
 * members.
 */
public final class BasicPreferenceActivity$$InjectAdapter extends Binding<BasicPreferenceActivity>
{
	private Binding<AbaCliKPreferenceManager> preferenceManager;
	private Binding<AbaCliKActivity> supertype;

	public BasicPreferenceActivity$$InjectAdapter()
	{
		// A null provide key with a members key means this binding fills the fields of an existing
		// instance and does not construct one.
		super(null, "members/ch.abacus.android.abaclik2.activity.preference.BasicPreferenceActivity", false, BasicPreferenceActivity.class);
	}

	@Override public void attach(Linker linker)
	{
		preferenceManager = (Binding<AbaCliKPreferenceManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager", BasicPreferenceActivity.class, BasicPreferenceActivity$$InjectAdapter.class.getClassLoader());
		supertype = (Binding<AbaCliKActivity>) linker.requestBinding("members/ch.abacus.android.abaclik2.activity.base.AbaCliKActivity", BasicPreferenceActivity.class, BasicPreferenceActivity$$InjectAdapter.class.getClassLoader(), false, true);
	}

	@Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectedBindings)
	{
		injectedBindings.add(preferenceManager);
		injectedBindings.add(supertype);
	}

	@Override public void injectMembers(BasicPreferenceActivity object)
	{
		object.preferenceManager = preferenceManager.get();
		supertype.injectMembers(object);
	}
}
