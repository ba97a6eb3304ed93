package ch.abacus.android.lib.viewmodel.conversion.numeric;

import ch.abacus.android.lib.viewmodel.conversion.Converter;

/**
 * A converter whose model values are unscaled fixed point numbers: the value {@code v} stands for
 * {@code v / 10^scale}.
 */
public interface FixedPointConverter<A, B> extends Converter<A, B> {

    /**
     * @return the number of decimal places of the unscaled model values
     */
    int getScale();
}
