/*
 * Dagger binding that builds ItemLoader and injects its DaoSession and ItemMapper fields. attach
 * resolves both keys with ItemLoader as the requester, and getDependencies lists them as
 * member-injection dependencies. get creates the loader and runs injectMembers on it, which needs
 * attach to have set the bindings.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import ch.abacus.android.abaclik2.data.DaoSession;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A Binding<ItemLoader> implementation which injects members.
 *
 */
public final class ItemLoader$$InjectAdapter extends Binding<ItemLoader> {

	private Binding<DaoSession> daoSession;
	private Binding<ItemMapper> itemMapper;

	public ItemLoader$$InjectAdapter() {
		super(
				"ch.abacus.android.abaclik2.activity.transfer.ItemLoader",
				"members/ch.abacus.android.abaclik2.activity.transfer.ItemLoader",
				true, ItemLoader.class);
	}

	@Override
	public void attach(Linker linker) {
		daoSession = (Binding<DaoSession>) linker.requestBinding(
				"ch.abacus.android.abaclik2.data.DaoSession",
				ItemLoader.class, ItemLoader$$InjectAdapter.class.getClassLoader());
		itemMapper = (Binding<ItemMapper>) linker.requestBinding(
				"ch.abacus.android.abaclik2.activity.transfer.ItemMapper",
				ItemLoader.class, ItemLoader$$InjectAdapter.class.getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings,
								Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(daoSession);
		injectMembersBindings.add(itemMapper);
	}

	@Override
	public ItemLoader get() {
		ItemLoader result = new ItemLoader();
		injectMembers(result);
		return result;
	}

	/**
	 * Writes package-private fields directly, so this adapter has to stay in ItemLoader's package.
	 */
	@Override
	public void injectMembers(ItemLoader object) {
		object.daoSession = daoSession.get();
		object.itemMapper = itemMapper.get();
	}

}
