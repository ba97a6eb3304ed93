/*
 * Records one stacked schema node: its document root, pointer path, the node and optional id.
 */
package io.zerocopy.json.schema.context;

import com.fasterxml.jackson.core.JsonPointer;
import com.fasterxml.jackson.databind.JsonNode;

public class SchemaResolutionNode {

    public JsonNode rootNode;
    public JsonPointer path;
    public JsonNode node;
    public String id;
}
