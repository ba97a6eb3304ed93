package io.zerocopy.json.schema.document;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonPointer;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * A document root, a pointer into it and, optionally, the node at that pointer.
 */
public class SchemaReference {
    private JsonNode root;
    private JsonPointer schemaPointer;
    private JsonNode node;

    /**
     * create new schema reference
     *
     * @param root          the json document root node
     * @param schemaPointer the json pointer to the child json node with the given schemaNode
     * @param node          the actual resolved schema node instance (optional)
     */
    public SchemaReference(JsonNode root, JsonPointer schemaPointer, JsonNode node) {
        // Root and pointer are required. Node may be null and is then looked up on first use.
        if (root == null || schemaPointer == null) {
            throw new IllegalArgumentException();
        }

        if (false && node != null) {
            JsonNode r = root.at(schemaPointer);
            if (node != (r.isMissingNode() ? null : r)) {
                throw new IllegalArgumentException();
            }
        }

        this.root = root;
        this.schemaPointer = schemaPointer;
        this.node = node;
    }

    public SchemaReference(JsonNode root, JsonPointer schemaPointer) {
        this(root, schemaPointer, null);
    }

    /**
     * The empty pointer addresses the root itself.
     */
    public SchemaReference(JsonNode root) {
        this(root, JsonPointer.compile(""), null);
    }

    /**
     * @return the json document root node
     */
    public JsonNode getRoot() {
        return root;
    }

    /**
     * @return return the json pointer to the schema node in the document
     */
    public JsonPointer getSchemaPointer() {
        return schemaPointer;
    }

    /**
     * @see #getRoot()
     */
    @JsonIgnore
    public JsonNode getSchema() {
        // The lookup result is stored, so later calls skip root.at. A MissingNode is stored as
        // well and is reported as null on every call.
        if (node == null) {
            node = schemaPointer != null ? root.at(schemaPointer) : root;
        }
        return (node.isMissingNode()) ? null : node;
    }
}
