/*
 * Holds an account's named app configurations together with the ids marked current and default,
 * and resolves which configuration is active. The id is resolved first and then looked up in the
 * same map, so both methods agree; equals and hashCode cover the same three fields.
 */
package ch.abacus.android.client.dto;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Entity class representing user account configuration.
 */
public class AccountConfig {

    public ConfigurationMap configurations;
    public JsonPrimitive defaultConfig;
    public JsonPrimitive currentConfig;

    /**
     * Current wins over default, but only if it is JSON null or names a key in configurations; an
     * explicit JSON null ends the search and yields null. Example: keys a and b, current x,
     * default b gives b; current JSON null, default b gives null.
     */
    public String getActiveAppConfigurationId() {

        if (configurations == null) {

            return null;

        } else if (currentConfig != null && (currentConfig.isJsonNull()
                                          || configurations.containsKey(currentConfig.getAsString()))) {
            
            return !currentConfig.isJsonNull() ? currentConfig.getAsString() : null;

        } else if (defaultConfig != null && (defaultConfig.isJsonNull()
                                          || configurations.containsKey(defaultConfig.getAsString()))) {

            return !defaultConfig.isJsonNull() ? defaultConfig.getAsString() : null;

        } else {

            return null;

        }

    }

    /**
     * A non-null id implies configurations is non-null, because the resolver returns null first
     * when the map is missing.
     */
    public JsonObject getActiveAppConfiguration() {

        final String appConfigId = getActiveAppConfigurationId();

        return appConfigId != null ? configurations.get(appConfigId) : null;

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AccountConfig that = (AccountConfig) o;

        if (configurations != null ? !configurations.equals(that.configurations) : that.configurations != null) {
            return false;
        }
        if (defaultConfig != null ? !defaultConfig.equals(that.defaultConfig) : that.defaultConfig != null) {
            return false;
        }
        return currentConfig != null ? currentConfig.equals(that.currentConfig) : that.currentConfig == null;

    }

    @Override
    public int hashCode() {
        int result = configurations != null ? configurations.hashCode() : 0;
        result = 31 * result + (defaultConfig != null ? defaultConfig.hashCode() : 0);
        result = 31 * result + (currentConfig != null ? currentConfig.hashCode() : 0);
        return result;
    }

}
