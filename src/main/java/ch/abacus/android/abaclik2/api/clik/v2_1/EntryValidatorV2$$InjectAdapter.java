/*
 * Dagger binding that supplies EntryValidatorV2 under its provide and members keys, flagged as a
 * singleton, and builds each instance through the class's no-argument constructor.
 */
package ch.abacus.android.abaclik2.api.clik.v2_1;

import dagger.internal.Binding;

/**
 * {@link Binding} for {@link EntryValidatorV2}
 */
public final class EntryValidatorV2$$InjectAdapter extends Binding<EntryValidatorV2> {

    public EntryValidatorV2$$InjectAdapter() {
        super("ch.abacus.android.abaclik2.api.clik.v2_1.EntryValidatorV2",
                "members/ch.abacus.android.abaclik2.api.clik.v2_1.EntryValidatorV2", true,
                EntryValidatorV2.class);
    }

    @Override
    public EntryValidatorV2 get() {

        return new EntryValidatorV2();
    }
}
