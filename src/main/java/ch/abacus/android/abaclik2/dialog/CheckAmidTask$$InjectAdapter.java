/*
 * Dagger binding that fills the injected fields of an existing CheckAmidTask. attach resolves the
 * CommunicationUtil binding and the BaseTask members binding, getDependencies reports both as
 * member-injection dependencies, and injectMembers sets communicationUtil before delegating to the
 * base class binding.
 */
package ch.abacus.android.abaclik2.dialog;

import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.lib.util.concurrent.BaseTask;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class CheckAmidTask$$InjectAdapter extends Binding<CheckAmidTask> {
  private Binding<CommunicationUtil> communicationUtil;
  private Binding<BaseTask> supertype;

  public CheckAmidTask$$InjectAdapter() {
    // Only a members key is given, with no provide key, so this binding injects fields into a task
    // created elsewhere instead of constructing one.
    super(null, "members/ch.abacus.android.abaclik2.dialog.CheckAmidTask", false, CheckAmidTask.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    communicationUtil = (Binding<CommunicationUtil>) linker.requestBinding("ch.abacus.android.abainbox.util.CommunicationUtil", CheckAmidTask.class, CheckAmidTask$$InjectAdapter.class.getClassLoader());
    // BaseTask is requested as a members binding, so any injections it declares still run for this
    // subclass.
    supertype = (Binding<BaseTask>) linker.requestBinding("members/ch.abacus.android.lib.util.concurrent.BaseTask", CheckAmidTask.class, CheckAmidTask$$InjectAdapter.class.getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(communicationUtil);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(CheckAmidTask object) {
    object.communicationUtil = communicationUtil.get();
    supertype.injectMembers(object);
  }
}
