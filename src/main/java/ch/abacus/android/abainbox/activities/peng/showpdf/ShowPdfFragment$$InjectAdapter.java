/*
 * Lets Dagger create and fill a ShowPdfFragment: attach resolves the bindings for the fragment's
 * one injected field and for its superclass's members, getDependencies reports both, and get or
 * injectMembers then use them. attach must run before get or injectMembers, since both binding
 * fields stay null until then.
 */
package ch.abacus.android.abainbox.activities.peng.showpdf;

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abainbox.activities.peng.BaseProcessActivityFragment;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<ShowPdfFragment>} implementation which Dagger uses to perform
 * injections of a {@code ShowPdfFragment} without reflective access to the fields or
 * constructor.
 */
public final class ShowPdfFragment$$InjectAdapter extends Binding<ShowPdfFragment> {
	private Binding<AbaCliKAccountManager> m_AbaClikAccountManager;
	private Binding<BaseProcessActivityFragment> supertype;

	public ShowPdfFragment$$InjectAdapter() {
		// The boolean argument marks the binding as not a singleton, so each get call builds a new
		// fragment.
		super("ch.abacus.android.abainbox.activities.peng.showpdf.ShowPdfFragment", "members/ch.abacus.android.abainbox.activities.peng.showpdf.ShowPdfFragment", false, ShowPdfFragment.class);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void attach(final Linker linker) {
		m_AbaClikAccountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", ShowPdfFragment.class, getClass().getClassLoader());
		// Requested by its members key, so it only injects the fields declared on
		// BaseProcessActivityFragment and never constructs one.
		supertype = (Binding<BaseProcessActivityFragment>) linker.requestBinding("members/ch.abacus.android.abainbox.activities.peng.BaseProcessActivityFragment", ShowPdfFragment.class, getClass().getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(m_AbaClikAccountManager);
		injectMembersBindings.add(supertype);
	}

	@Override
	public ShowPdfFragment get() {
		final ShowPdfFragment result = new ShowPdfFragment();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(final ShowPdfFragment object) {
		object.m_AbaClikAccountManager = m_AbaClikAccountManager.get();
		// The fragment's own field is set first, then the superclass fields.
		supertype.injectMembers(object);
	}

}
