/*
 * Lets the dependency container build RestrictedAccountsMapper and fill its mapper field. The
 * container calls attach first to resolve the RestrictedAccountMapper binding and learns of it
 * through getDependencies; get then creates the object, and injectMembers copies an instance from
 * that binding into the field.
 */
package ch.abacus.android.abaclik2.restriction.mapper;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding that instantiates incomplete {@code RestrictedAccountsMapper} instances and
 * injects their injectable members.
 */
public final class RestrictedAccountsMapper$$InjectAdapter extends Binding<RestrictedAccountsMapper> {

  /**
   * Null until attach runs, so get and injectMembers rely on attach having been called first.
   */
  private Binding<RestrictedAccountMapper> restrictedAccountMapper;

  public RestrictedAccountsMapper$$InjectAdapter() {
    super(
        "ch.abacus.android.abaclik2.restriction.mapper.RestrictedAccountsMapper",
        "members/ch.abacus.android.abaclik2.restriction.mapper.RestrictedAccountsMapper",
        true,
        RestrictedAccountsMapper.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(final Linker linker) {
    restrictedAccountMapper = (Binding<RestrictedAccountMapper>) linker.requestBinding(
        "ch.abacus.android.abaclik2.restriction.mapper.RestrictedAccountMapper",
        RestrictedAccountsMapper.class,
        RestrictedAccountsMapper$$InjectAdapter.class.getClassLoader());
  }

  @Override
  public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
    // Recorded as a members dependency because the mapper receives it through field injection, not
    // through its constructor.
    injectMembersBindings.add(restrictedAccountMapper);
  }

  @Override
  public RestrictedAccountsMapper get() {
    final RestrictedAccountsMapper result = new RestrictedAccountsMapper();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(final RestrictedAccountsMapper object) {
    object.restrictedAccountMapper = restrictedAccountMapper.get();
  }

}
