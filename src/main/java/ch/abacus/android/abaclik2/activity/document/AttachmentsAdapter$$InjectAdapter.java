/*
 * Supplies Dagger with a members-injection binding for AttachmentsAdapter: the members key passed
 * to the super constructor, together with a null provide key, makes it fill the fields of an
 * existing object rather than create one. The linker calls attach first, which resolves bindings
 * for the four injected fields and for the RecyclerViewAdapter superclass members. getDependencies
 * reports all five as members-injection dependencies. injectMembers copies each resolved value
 * into the adapter's package-visible fields and then hands the same object to the superclass
 * binding.
 */
package ch.abacus.android.abaclik2.activity.document;

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.persistence.FileStore;
import ch.abacus.android.lib.viewmodel.recyclerview.RecyclerViewAdapter;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<AttachmentsAdapter>} implementation which satisfies
 * Dagger's infrastructure requirements.
 */
public final class AttachmentsAdapter$$InjectAdapter extends Binding<AttachmentsAdapter> {
  private Binding<FileStore> fileStore;
  private Binding<ItemManager> itemManager;
  private Binding<AbaCliKAccountManager> abaCliKAccountManager;
  private Binding<AbaCliKPreferenceManager> preferenceManager;
  private Binding<RecyclerViewAdapter> supertype;

  public AttachmentsAdapter$$InjectAdapter() {
    // The null provide key and the false singleton flag mean this binding only injects objects
    // that already exist, which matches AttachmentsAdapter calling inject(this) from its own
    // constructor.
    super(null, "members/ch.abacus.android.abaclik2.activity.document.AttachmentsAdapter", false, AttachmentsAdapter.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    fileStore = (Binding<FileStore>) linker.requestBinding("ch.abacus.android.abaclik2.persistence.FileStore", AttachmentsAdapter.class, AttachmentsAdapter$$InjectAdapter.class.getClassLoader());
    itemManager = (Binding<ItemManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.ItemManager", AttachmentsAdapter.class, AttachmentsAdapter$$InjectAdapter.class.getClassLoader());
    abaCliKAccountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", AttachmentsAdapter.class, AttachmentsAdapter$$InjectAdapter.class.getClassLoader());
    preferenceManager = (Binding<AbaCliKPreferenceManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager", AttachmentsAdapter.class, AttachmentsAdapter$$InjectAdapter.class.getClassLoader());
    // The superclass is requested by its members key. The false flag lets RecyclerViewAdapter have
    // no injectable members of its own without failing the link.
    supertype = (Binding<RecyclerViewAdapter>) linker.requestBinding("members/ch.abacus.android.lib.viewmodel.recyclerview.RecyclerViewAdapter", AttachmentsAdapter.class, AttachmentsAdapter$$InjectAdapter.class.getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(fileStore);
    injectMembersBindings.add(itemManager);
    injectMembersBindings.add(abaCliKAccountManager);
    injectMembersBindings.add(preferenceManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(AttachmentsAdapter object) {
    // Every binding field stays null until attach has run, so injectMembers must not be called
    // before linking.
    object.fileStore = fileStore.get();
    object.itemManager = itemManager.get();
    object.abaCliKAccountManager = abaCliKAccountManager.get();
    object.preferenceManager = preferenceManager.get();
    // Subclass fields are set first, then the superclass binding fills the inherited members of
    // the same object.
    supertype.injectMembers(object);
  }

}
