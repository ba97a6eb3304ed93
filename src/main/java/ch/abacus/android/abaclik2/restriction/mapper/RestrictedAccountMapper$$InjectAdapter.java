/*
 * Lets the dependency container create RestrictedAccountMapper by key; since the mapper has no
 * injected members, the binding needs no attach step and declares no dependencies.
 */
package ch.abacus.android.abaclik2.restriction.mapper;

import dagger.internal.Binding;

/**
 * A binding that instantiates incomplete {@code RestrictedAccountMapper} instances and
 * injects their injectable members.
 */
public final class RestrictedAccountMapper$$InjectAdapter extends Binding<RestrictedAccountMapper> {

  public RestrictedAccountMapper$$InjectAdapter() {
    // The first key provides instances, the second injects members, and true marks the binding
    // singleton, matching the @Singleton class.
    super(
        "ch.abacus.android.abaclik2.restriction.mapper.RestrictedAccountMapper",
        "members/ch.abacus.android.abaclik2.restriction.mapper.RestrictedAccountMapper",
        true,
        RestrictedAccountMapper.class);
  }

  @Override
  public RestrictedAccountMapper get() {
    final RestrictedAccountMapper result = new RestrictedAccountMapper();

    return result;
  }

}
