/*
 * Holds the schema keywords shared by every draft, which Jackson maps from $id, $schema and $ref.
 */
package io.zerocopy.json.schema;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URI;

public class JsonSchema implements Cloneable
{
    public static final URI DRAFT_4 = URI.create("http://json-schema.org/draft-04/schema#");
    public static final URI DRAFT_6 = URI.create("http://json-schema.org/draft-06/schema#");
    public static final URI DRAFT_7 = URI.create("http://json-schema.org/draft-07/schema#");

    /**
     * Code that uses LATEST follows draft 7 as long as this points there.
     */
    public static final URI LATEST = DRAFT_7;
    
    @JsonProperty("$id")
    public String id;

    @JsonProperty("$schema")
    public URI schema;

    @JsonProperty("$ref")
    public String ref;

    // non-schema properties go here
    @JsonAnySetter
    public ObjectNode nonSchemaProperties;
}
