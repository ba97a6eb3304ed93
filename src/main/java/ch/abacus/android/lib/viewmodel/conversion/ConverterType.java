package ch.abacus.android.lib.viewmodel.conversion;

/**
 * The kind of input a {@link Converter} expects from its component.
 */
public enum ConverterType {
    /** The input is passed through unchanged. */
    NOOP,
    /** Free text. */
    TEXT,
    /** Text that must be hidden while typed. */
    TEXT_PASSWORD,
    /** Whole numbers that may be negative. */
    SIGNED_INTEGER,
    /** Whole numbers from zero up. */
    UNSIGNED_INTEGER,
    /** Decimal numbers that may be negative. */
    SIGNED_DECIMAL,
    /** Decimal numbers from zero up. */
    UNSIGNED_DECIMAL,
    /** Times and durations. */
    TEMPORAL,
    /** A value picked from a list. */
    SELECTION,
}
