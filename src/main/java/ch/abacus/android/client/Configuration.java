/*
 * Holds fixed base URLs for the directory, signing and older directory services, keyed by the
 * Environment enum, plus the expected amid length. The directory map stores a list for each
 * environment, with one URL for DEV and three each for INT and PROD, and
 * AbacusConnector.getClientEntry passes that list to Failover.callWithFailover; the signing map
 * holds one URL per environment. Every map has a key for all three environments, so a lookup with
 * a non-null Environment never returns null, and the Guava immutable maps and lists reject changes
 * at run time.
 */
package ch.abacus.android.client;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;

/**
 * Configurations of environments server connections.
 */
public class Configuration {

    /**
     * AbacusConnector.getClientEntry checks an amid only for null or empty, not against this
     * length.
     */
    public static final int AMID_LENGTH = 5;

    /**
     * Urls of the directory service connections.
     */
    public static final ImmutableMap<Environment, List<String>> ABASKY_DIRECTORY_ENVIRONMENTS
            = ImmutableMap.<Environment, List<String>>builder()
            .put(Environment.DEV, ImmutableList.<String>of(
                    "https://beta.cloudhub.example/directory/v1/"))
            .put(Environment.PROD, ImmutableList.<String>of(
                    "https://login01.signon.example/directory/v1/",
                    "https://login02.signon.example/directory/v1/",
                    "https://login03.netgate.example/directory/v1/"))
            .put(Environment.INT, ImmutableList.<String>of(
                    "https://login01.signon.example/directory/v1-test/",
                    "https://login02.signon.example/directory/v1-test/",
                    "https://login03.netgate.example/directory/v1-test/"))
            .build();

    /**
     * Urls of the signing service connections.
     */
    public static final ImmutableMap<Environment, String> ABASKY_SIGNING_ENVIRONMENTS
            = ImmutableMap.of(
            Environment.DEV, "https://api-dev.cloudhub.example/signing/v1beta3",
            Environment.INT, "https://api-int.cloudhub.example/signing/v1beta3",
            Environment.PROD, "https://api.cloudhub.example/signing/v1beta3"
    );

    /**
     * Urls of the old directory service connections.
     */
    @Deprecated
    public static final Map<Environment, List<String>> ABASKY_ENVIRONMENTS
            = ImmutableMap.<Environment, List<String>>builder()
                    .put(Environment.DEV, ImmutableList.<String>of(
                            "https://beta.cloudhub.example/api/v3/"))
                    .put(Environment.INT, ImmutableList.<String>of(
                            "https://login01.signon.example/signon/v3-test/",
                            "https://login02.signon.example/signon/v3-test/",
                            "https://login03.netgate.example/signon/v3-test/"))
                    .put(Environment.PROD, ImmutableList.<String>of(
                            "https://login01.signon.example/signon/v3/",
                            "https://login02.signon.example/signon/v3/",
                            "https://login03.netgate.example/signon/v3/"))
                    .build();

    /**
     * Specifies a server environment.
     */
    public enum Environment {
        /**
         * Development environment.
         */
        DEV("DEV"),

        /**
         * Integration environment.
         */
        INT("INT"),

        /**
         * Production environment.
         */
        PROD("PROD");

        /**
         * Each constant passes its own name as the id, so id and name() give the same string for
         * all three values.
         */
        Environment(final String id) {
            this.id = id;
        }

        /**
         * The identifier of the environment.
         */
        public final String id;
    }
}
