package ch.abacus.android.abaclik2.activity.transfer;

import ch.abacus.android.abainbox.util.UuidGenerator;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding<AttachmentMapper>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 *
 * <ul>
 * <li>Injecting the constructor ({@code AttachmentMapper()})</li>
 * <li>Injecting fields annotated with {@code @javax.inject.Inject}</li>
 * <li>Injecting methods annotated with {@code @javax.inject.Inject}</li>
 * <li>Providing the injectable type ({@code AttachmentMapper})</li>
 * <li>Providing {@code dagger.MembersInjector<AttachmentMapper>}</li>
 * </ul>
 */
public final class AttachmentMapper$$InjectAdapter extends Binding<AttachmentMapper> {
	/**
	 * Set by attach; null until linking has run.
	 */
	private Binding<UuidGenerator> uuidGenerator;

	public AttachmentMapper$$InjectAdapter() {
		// Provide key, members key with the "members/" prefix, and true for singleton scope,
		// matching @Singleton on AttachmentMapper.
		super("ch.abacus.android.abaclik2.activity.transfer.AttachmentMapper", "members/ch.abacus.android.abaclik2.activity.transfer.AttachmentMapper", true, AttachmentMapper.class);
	}

	/**
	 * Used internally to link bindings/providers together at run time
	 * according to their dependency graph.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void attach(Linker linker) {
		// The key names UuidGenerator from another package and must match the injected field's
		// type exactly.
		uuidGenerator = (Binding<UuidGenerator>)linker.requestBinding("ch.abacus.android.abainbox.util.UuidGenerator", AttachmentMapper.class, AttachmentMapper$$InjectAdapter.class.getClassLoader());
	}

	/**
	 * Used internally gather the complete list of bindings that must be linked
	 * for ordering. Add all dependencies of the injectable type to {@code
	 * getBindings}, and add all members of the injectable type to {@code
	 * injectMembersBindings}.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Listed as a members dependency because the generator arrives through a field; the
		// @Inject constructor takes no arguments.
		injectMembersBindings.add(uuidGenerator);
	}

	/**
	 * Returns a fully-injected instance of this injectable type. The returned
	 * instance will not be reused for future calls to this method.
	 */
	@Override
	public AttachmentMapper get() {
		// The no-arg constructor runs before uuidGenerator is injected, so map() must not be
		// called until injectMembers returns.
		AttachmentMapper result = new AttachmentMapper();
		injectMembers(result);
		return result;
	}

	/**
	 * Injects dependencies into the fields and methods of {@code t}. Ignores
	 * the presence or absence of an injectable constructor.
	 */
	@Override
	public void injectMembers(AttachmentMapper object) {
		object.uuidGenerator = uuidGenerator.get();
	}

}
