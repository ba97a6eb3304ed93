package ch.abacus.auth.base.dto;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the JSON documents the sign-in servers send. Members that a subclass does not declare
 * are kept here, in arrival order, and written back out on serialization.
 */
public abstract class AdditionalProperties {

    private final Map<String, Object> additionalProperties = new LinkedHashMap<>();

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        additionalProperties.put(name, value);
    }

    /**
     * Null when the member is absent or JSON null; any other value as its string form, so a
     * boolean true gives "true".
     */
    public String getAdditionalPropertyAsString(String name) {
        Object value = additionalProperties.get(name);
        return value != null ? value.toString() : null;
    }
}
