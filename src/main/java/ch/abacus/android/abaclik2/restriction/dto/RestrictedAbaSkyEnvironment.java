/*
 * Names the two backend environments a restriction can select and converts each to and from a
 * stable id equal to its constant name and to and from the preference string kept in resources.
 */
package ch.abacus.android.abaclik2.restriction.dto;

import android.content.Context;

import ch.abacus.android.abaclik2.R;

public enum RestrictedAbaSkyEnvironment {

    INT,
    PROD;

    public final String id;

    RestrictedAbaSkyEnvironment() {
        this.id = name();
    }

    /**
     * An unknown or null id matches nothing and raises AssertionError instead of returning null.
     */
    public static RestrictedAbaSkyEnvironment fromId(final String id) {
        for (final RestrictedAbaSkyEnvironment abaSkyEnvironment : RestrictedAbaSkyEnvironment.values()) {
            if (abaSkyEnvironment.id.equals(id)) {
                return abaSkyEnvironment;
            }
        }

        throw new AssertionError(id);
    }

    /**
     * Unlike fromId, an unmatched or null value yields null, so callers must handle a missing
     * setting.
     */
    public static RestrictedAbaSkyEnvironment fromPreference(final Context context, final String value) {
        if (context.getString(R.string.pref_value_abasky_environment_int).equals(value)) {
            return INT;
        }

        if (context.getString(R.string.pref_value_abasky_environment_prod).equals(value)) {
            return PROD;
        }

        return null;
    }

    public String toPreference(final Context context) {
        switch (this) {
            case INT:
                return context.getString(R.string.pref_value_abasky_environment_int);
            case PROD:
                return context.getString(R.string.pref_value_abasky_environment_prod);
            default:
                throw new AssertionError(this);
        }
    }

}
