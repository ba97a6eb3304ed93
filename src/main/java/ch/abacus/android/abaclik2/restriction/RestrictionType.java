package ch.abacus.android.abaclik2.restriction;

/**
 * Names of all restriction types.
 */
public enum RestrictionType {
    /**
     * AbaSky environment to connect to.
     */
    ABASKY_ENVIRONMENT,
    /**
     * Accounts to set up.
     */
    ACCOUNTS,
    /**
     * Type of camera mode to use.
     */
    CAMERA_MODE,
    /**
     * UI configuration.
     */
    UI_CONFIGURATION;

    public final String id = name();
}
