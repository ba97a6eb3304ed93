/*
 * Dagger binding that builds a FileStore. attach must run first to resolve the Context binding
 * through the linker. getDependencies reports that binding, and get constructs a FileStore from
 * the resolved context.
 */
package ch.abacus.android.abaclik2.persistence;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injection adapter class for {@link FileStore}.
 */
public final class FileStore$$InjectAdapter extends Binding<FileStore> {
	private Binding<Context> context;

	public FileStore$$InjectAdapter() {
		// The true argument marks the binding as a singleton, in line with FileStore's @Singleton
		// annotation.
		super("ch.abacus.android.abaclik2.persistence.FileStore", "members/ch.abacus.android.abaclik2.persistence.FileStore", true, FileStore.class);
	}

	@Override
	public void attach(Linker linker) {
		context = (Binding<Context>) linker.requestBinding("android.content.Context", FileStore.class, FileStore$$InjectAdapter.class.getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		getBindings.add(context);
	}

	@Override
	public FileStore get() {
		return new FileStore(context.get());
	}
}
