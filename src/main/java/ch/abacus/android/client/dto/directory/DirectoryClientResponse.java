package ch.abacus.android.client.dto.directory;

import java.util.List;
import java.util.Map;

/**
 * Directory entry of a client (AMID), as returned by GET clients/{amid}.
 */
public class DirectoryClientResponse {

    /**
     * Base URL of the client's server.
     */
    public String url;

    /**
     * Client (mandant) number, sent as text.
     */
    public String client;

    public String description;

    /**
     * App configurations by app id, for example "abaclik2".
     */
    public Map<String, List<AppConfigRef>> appConfigs;

    /**
     * Reference to an app configuration that GET appConfigs/{uniqueId} delivers.
     */
    public static class AppConfigRef {
        public String uniqueId;

        /**
         * Version tag of the configuration; a changed tag means the stored copy is out of date.
         */
        public String tag;

        /**
         * True for the configuration to use when the user has chosen none.
         */
        public boolean primary;
    }
}
