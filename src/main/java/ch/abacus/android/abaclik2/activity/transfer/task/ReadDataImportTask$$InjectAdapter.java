/*
 * Supplies dependency injection for the members of an existing ReadDataImportTask. attach looks up
 * a binding for Gson and the members binding of BaseTask, and getDependencies reports both as
 * member dependencies. injectMembers sets the gson field first and then passes the object to the
 * BaseTask binding, so the inherited fields are filled as well.
 */
package ch.abacus.android.abaclik2.activity.transfer.task;

import ch.abacus.android.lib.util.concurrent.BaseTask;

import com.google.gson.Gson;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ReadDataImportTask$$InjectAdapter
    extends Binding<ReadDataImportTask> {
  private Binding<Gson> gson;
  private Binding<BaseTask> supertype;

  public ReadDataImportTask$$InjectAdapter() {
    // With a null provide key and singleton set to false, this binding only fills the fields of an
    // instance that already exists and never constructs one.
    super(null, "members/ch.abacus.android.abaclik2.activity.transfer.task.ReadDataImportTask",
        false, ReadDataImportTask.class);
  }

  @Override
  public void attach(Linker linker) {
    gson = (Binding<Gson>) linker.requestBinding("com.google.gson.Gson", ReadDataImportTask.class, ReadDataImportTask$$InjectAdapter.class.getClassLoader());
    supertype = (Binding<BaseTask>) linker.requestBinding("members/ch.abacus.android.lib.util.concurrent.BaseTask", ReadDataImportTask.class, ReadDataImportTask$$InjectAdapter.class.getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(gson);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ReadDataImportTask object) {
    object.gson = gson.get();
    supertype.injectMembers(object);
  }
}
