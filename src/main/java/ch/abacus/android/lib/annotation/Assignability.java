package ch.abacus.android.lib.annotation;

/**
 * How the parameter types of a constructor demanded by {@link RequireConstructor} are compared to the declared ones.
 */
public enum Assignability {

    /** The constructor's parameter types equal the declared types. */
    EXACT,

    /** Each declared type is assignable to the constructor's parameter type at the same position. */
    ASSIGNABLE_TO

}
