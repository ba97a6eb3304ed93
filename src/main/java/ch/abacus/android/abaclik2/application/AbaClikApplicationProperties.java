package ch.abacus.android.abaclik2.application;

import ch.abacus.android.lib.application.BaseApplicationProperties;

import java.util.Arrays;

import javax.inject.Inject;

/**
 * Build-wide switches, fixed when the object is built; every field is final, so injection cannot
 * change them later.
 */
public class AbaClikApplicationProperties extends BaseApplicationProperties {

    //region CONSTANTS

    /** determines if we are in test mode */
    public final boolean TEST_MODE;

    /** true if we are in production mode */
    public final boolean PRODUCTION_MODE;

    public final boolean LENIENT_API_CLIENT;

    public final boolean VALIDATE_DATABASE;

    //endregion

    //region CONSTRUCTOR

    @Inject
    public AbaClikApplicationProperties() {
        // The base constructor runs first, so the inherited DEBUG flag read below is in place
        // before LENIENT_API_CLIENT is set.
        super(false);

        // set values
        TEST_MODE = false;

        // the build flavor counts as production if it is one of the listed flavors
        PRODUCTION_MODE = Arrays.asList("beta", "release").contains("release");

        // lenient API client on everything but debug builds
        LENIENT_API_CLIENT = !DEBUG;
        VALIDATE_DATABASE = false;
    }

    //endregion

}
