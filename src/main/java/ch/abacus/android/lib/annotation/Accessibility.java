package ch.abacus.android.lib.annotation;

/**
 * Access level that {@link RequireClass} and {@link RequireConstructor} demand of a class or constructor that is
 * looked up and instantiated by reflection.
 */
public enum Accessibility {

    /** Any access level. */
    ANY,

    /** Public access. */
    PUBLIC

}
