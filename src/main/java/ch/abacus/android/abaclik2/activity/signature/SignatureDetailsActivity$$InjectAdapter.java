/*
 * Lets Dagger's runtime create and inject SignatureDetailsActivity. attach must run first: it asks
 * the linker for the FileStore binding and for the members binding of AbaCliKActivity.
 * getDependencies then reports both as members-injection dependencies. get builds the activity
 * with its no-argument constructor and hands it to injectMembers, which sets fileStore and then
 * lets the supertype binding fill the base class fields.
 */
package ch.abacus.android.abaclik2.activity.signature;

import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.persistence.FileStore;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link dagger.internal.Binding} implementation which injects an instance of
 * {@link SignatureDetailsActivity}.
 */
public final class SignatureDetailsActivity$$InjectAdapter extends Binding<SignatureDetailsActivity> {
  private Binding<FileStore> fileStore;
  private Binding<AbaCliKActivity> supertype;

  /**
   * The first key is used when the activity itself is requested and the members key when only its
   * fields are injected; false marks the binding as not a singleton.
   */
  public SignatureDetailsActivity$$InjectAdapter() {
    super("ch.abacus.android.abaclik2.activity.signature.SignatureDetailsActivity",
        "members/ch.abacus.android.abaclik2.activity.signature.SignatureDetailsActivity", false,
        SignatureDetailsActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    fileStore =
        (Binding<FileStore>) linker.requestBinding("ch.abacus.android.abaclik2.persistence.FileStore",
            SignatureDetailsActivity.class, SignatureDetailsActivity$$InjectAdapter.class.getClassLoader());
    supertype =
        (Binding<AbaCliKActivity>) linker.requestBinding(
            "members/ch.abacus.android.abaclik2.activity.base.AbaCliKActivity",
            SignatureDetailsActivity.class, SignatureDetailsActivity$$InjectAdapter.class.getClassLoader(), false,
            true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(fileStore);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SignatureDetailsActivity get() {
    SignatureDetailsActivity result = new SignatureDetailsActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SignatureDetailsActivity object) {
    // Both bindings are set by attach; calling this before attach fails on a null binding.
    object.fileStore = fileStore.get();
    supertype.injectMembers(object);
  }

}
