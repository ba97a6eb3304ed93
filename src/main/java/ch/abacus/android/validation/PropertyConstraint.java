package ch.abacus.android.validation;

/**
 * Constraint of one property of an entry, derived from the entry's JSON schema: whether the property may, must or must
 * not be set, and whether its value is fixed.
 */
public class PropertyConstraint {

    public enum LinkConstraint {
        /** The property must not be set (it is hidden). */
        NONE,
        /** The property may be set. */
        OPTIONAL,
        /** The property must be set. */
        MANDATORY,
        /** Nothing could verify the property's constraint. */
        UNVERIFIED
    }

    /** Whether the property may be set; NONE unless the schema allows it. */
    public LinkConstraint condition = LinkConstraint.NONE;

    /** True if the schema fixes the value of the property to {@link #constantValue}. */
    public boolean constant;

    /** The fixed value, as text; null if there is none. */
    public String constantValue;

    /**
     * Returns a new constraint of a property the schema says nothing about: it may be set, with any value.
     */
    public static PropertyConstraint unspecified() {
        final PropertyConstraint constraint = new PropertyConstraint();
        constraint.condition = LinkConstraint.OPTIONAL;
        return constraint;
    }

    @Override
    public String toString() {
        return "PropertyConstraint{condition=" + condition + ", constant=" + constant + ", constantValue="
                + constantValue + "}";
    }

}
