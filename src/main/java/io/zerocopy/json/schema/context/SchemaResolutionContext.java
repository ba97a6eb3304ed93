package io.zerocopy.json.schema.context;

import com.fasterxml.jackson.core.JsonPointer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.zerocopy.json.schema.JsonSchema;
import io.zerocopy.json.schema.JsonSchemaDeserializer;
import io.zerocopy.json.schema.JsonSchemaV7;
import io.zerocopy.json.schema.SchemaException;
import io.zerocopy.json.schema.SchemaProblem;
import io.zerocopy.json.schema.SchemaUtils;
import io.zerocopy.json.schema.document.SchemaReference;
import io.zerocopy.json.schema.loader.DocumentLoader;
import io.zerocopy.json.schema.pointer.JsonPointerUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * schema resolution context holding all relevant state such as the  current base URI and paths down the node tree
 *
 */
public class SchemaResolutionContext {
    /**
     * When null, loadRemoteSchema fails with an IOException for any remote ref whose id is not
     * found in the current document.
     */
    private DocumentLoader documentLoader;
    private URI defaultSchemaVersion = JsonSchema.LATEST;
    /**
     * A new sub context starts for every pushed id with an authority, so relative ids below it
     * resolve against that base. A sub context is removed as soon as its last node is popped, so
     * every entry here holds at least one node.
     */
    private LinkedList<SchemaResolutionSubContext> subContexts = new LinkedList<>();
    private final Map<String, SchemaReference> schemaCache = new ConcurrentHashMap<>();
    private final ObjectMapper objectMapper = new ObjectMapper();

    public URI getDefaultSchemaVersion() {
        return defaultSchemaVersion;
    }

    /**
     * sets the default/fallback schema id/spec version if none is specified in the schema itself
     * @param defaultSchemaVersion the fallback schema version uri
     */
    public void setDefaultSchemaVersion(URI defaultSchemaVersion) {
        this.defaultSchemaVersion = defaultSchemaVersion;
    }

    public DocumentLoader getDocumentLoader() {
        return documentLoader;
    }

    /**
     * object mapper used to map schema nodes for this context
     *
     * @return object mapper
     */
    public ObjectMapper getObjectMapper() {
        return objectMapper;
    }

    /**
     * pushes a nested schema node and path onto the schema resolution context stack
     *
     * @param rootNode the json document root node
     * @param path     the json pointer of the schema document node
     * @param node        the schema document node to push
     * @param mapSchema map the node even if it is not recognised as a schema node
     * @return schema mapped resolved from the supplied node if the node is a schema node
     * @see JsonSchemaDeserializer#canDeserialize(JsonNode)
     */
    public JsonSchemaV7 pushSchemaNode(JsonNode rootNode, String path, JsonNode node, boolean mapSchema) {
        // Stays null for nodes that are not mapped; a null id adds nothing when the base URI is
        // built.
        String id = null;
        URI schemaUri = null;
        JsonSchemaV7 jsonSchema;
        // With mapSchema set, the node is mapped even if canDeserialize rejects it.
        if (mapSchema || JsonSchemaDeserializer.canDeserialize(node)) {
            jsonSchema = mapSchema(node);
        } else {
            jsonSchema = null; // no schema
        }

        if (jsonSchema != null) {
            id = jsonSchema.id;
            schemaUri = jsonSchema.schema;
        }

        SchemaResolutionSubContext ctx;
        boolean isRemote = id != null && URI.create(id).getRawAuthority() != null;
        if (isRemote || subContexts.isEmpty()) {
            //
            // pushing a remote id and/or the stack is empty:
            // create and push a new schema resolution sub context
            //
            ctx = new SchemaResolutionSubContext();
            subContexts.addLast(ctx);
        } else {
            //
            // pushing a local id and stack not empty: re-use the current sub context
            //
            ctx = subContexts.getLast();
        }
        // Every push adds exactly one node, including nodes with no id, so each push must be
        // matched by exactly one pop.
        SchemaResolutionNode schemaResolutionNode = new SchemaResolutionNode();
        schemaResolutionNode.rootNode = rootNode;
        // JsonPointer.compile rejects a non-empty path that does not start with "/".
        schemaResolutionNode.path = JsonPointer.compile(path);
        schemaResolutionNode.node = node;
        schemaResolutionNode.id = id;

        ctx.nodes.addLast(schemaResolutionNode);
        return jsonSchema;
    }

    /**
     * pushes a nested schema node and path onto the schema resolution context stack
     *
     * @param rootNode the json document root node
     * @param path     the json pointer of the schema document node
     * @param node        the schema document node to push
     * @param mapSchema map the node even if it is not recognised as a schema node
     * @return schema mapped resolved from the supplied node if the node is a schema node
     * @see JsonSchemaDeserializer#canDeserialize(JsonNode)
     */
    public JsonSchemaV7 pushSchemaNode(JsonNode rootNode, List<String> path, JsonNode node, boolean mapSchema) {
        StringBuilder sb = new StringBuilder();
        JsonPointerUtils.implode(sb, path);
        return pushSchemaNode(rootNode, sb.toString(), node, mapSchema);
    }


    /**
     * pushes a nested schema node and path onto the schema reolution context stack
     *
     * @param rootNode the json document root node
     * @param path     the json pointer of the schema document node
     * @param node        the schema document node to push
     * @param mapSchema map the node even if it is not recognised as a schema node
     * @return schema mapped resolved from the supplied node if the node is a schema node
     * @see JsonSchemaDeserializer#canDeserialize(JsonNode)
     */
    public JsonSchemaV7 pushSchemaNode(JsonNode rootNode, JsonPointer path, JsonNode node, boolean mapSchema) {
        return pushSchemaNode(rootNode, path.toString(), node, mapSchema);
    }

    /**
     * pushes a cached schema reference context stack
     *
     * @param schemaReference an immutable, cached schema reference
     * @param mapSchema       map the schemes as they are pushed onto the stack
     * @return a JsonSchemaV7 instance if the node is a schema, null otherwise
     * @see JsonSchemaDeserializer#canDeserialize(JsonNode)
     */
    public JsonSchemaV7 pushSchemaNode(SchemaReference schemaReference, boolean mapSchema) {
        return pushSchemaNode(schemaReference.getRoot(), schemaReference.getSchemaPointer(), schemaReference.getSchema(), mapSchema);
    }

    /**
     * pops the last node from the schema resolution context stack
     *
     * @param rootNode the expected document root node
     * @param path     the expected path of the node to pop
     * @param node     the expected document node to pop
     * @throws IllegalStateException if the popped node doesn't match the node currently at the top of the stack
     */
    public void popSchemaNode(JsonNode rootNode, String path, JsonNode node) {
        // Only the identity of the node is compared; rootNode and path are not checked. An empty
        // stack makes getLast throw NoSuchElementException.
        SchemaResolutionSubContext ctx = subContexts.getLast();
        if (ctx.nodes.getLast().node != node) {
            throw new IllegalStateException();
        } else {
            ctx.nodes.removeLast();
            // Removing the emptied sub context makes the enclosing base current again.
            if (ctx.nodes.isEmpty()) {
                subContexts.removeLast();
            }
        }
    }

    /**
     * pops the last node from the schema resolution context stack
     *
     * @param rootNode the expected document root node
     * @param path     the expected path of the node to pop
     * @param node     the expected document node to pop
     * @throws IllegalStateException if the popped node doesn't match the node currently at the top of the stack
     */
    public void popSchemaNode(JsonNode rootNode, List<String> path, JsonNode node) {
        StringBuilder sb = new StringBuilder();
        JsonPointerUtils.implode(sb, path);
        popSchemaNode(rootNode, sb.toString(), node);
    }

    /**
     * pops the last node from the schema resolution context stack
     *
     * @param rootNode the expected document root node
     * @param path     the expected path of the node to pop
     * @param node     the expected document node to pop
     * @throws IllegalStateException if the popped node doesn't match the node currently at the top of the stack
     */
    public void popSchemaNode(JsonNode rootNode, JsonPointer path, JsonNode node) {
        popSchemaNode(rootNode, path.toString(), node);
    }

    /**
     * pops the last node from the schema resolution context stack
     *
     * @param schemaReference the expected document reference to pop
     */
    public void popSchemaNode(SchemaReference schemaReference) {
        popSchemaNode(schemaReference.getRoot(), schemaReference.getSchemaPointer(), schemaReference.getSchema());
    }

    /**
     * push a schema reference onto the stack
     *
     * @param schemaReference the schema reference to push
     */
    public JsonSchemaV7 pushSchemaReference(SchemaReference schemaReference) {
        return pushSchemaNode(schemaReference, true);
    }

    /**
     * pops a schema reference from the stack
     *
     * @param schemaReference the expected schema reference to pop
     * @throws IllegalStateException if the schema reference on top of the stack doesn't match the one supplied
     */
    public void popSchemaReference(SchemaReference schemaReference) {
        popSchemaNode(schemaReference);
    }

    /**
     * Combined id of all nodes in the innermost sub context. Null when the stack is empty or no
     * node there has an id.
     */
    public URI getUpperId() {
        return subContexts.isEmpty() ? null : subContexts.getLast().getUpperId();
    }

    /**
     * Null unless the top node has an id of its own.
     */
    public URI getFullId() {
        return subContexts.isEmpty() ? null : subContexts.getLast().getFullId();
    }

    /**
     * Empties the stack only; entries in schemaCache are kept.
     */
    public void clear() {
        subContexts.clear();
    }

    public JsonSchemaV7 mapSchema(JsonNode schemaNode) {
        return JsonSchemaDeserializer.mapSchema(getDefaultSchemaVersion(), schemaNode);
    }

    /**
     * The child gets its own empty stack and cache and no document loader. Only the default schema
     * version is carried over.
     */
    private SchemaResolutionContext createResolutionContext() {
        SchemaResolutionContext resolutionContext = new SchemaResolutionContext();
        resolutionContext.setDefaultSchemaVersion(getDefaultSchemaVersion());
        return resolutionContext;
    }

    /**
     * resolve and load a local or remote schema for the supplied $ref value
     *
     * @param rootNode  the root node tht contains the $ref
     * @param node      the node that contains the $ref
     * @param ref       the $ref value to resolve
     * @param locator   the JSON pointer of the node that the ref is contained in
     * @param recursion check whether the $ref recurs onto a node already on the current stack
     * @return a SchemaReference for the schema that has been found
     * @throws IOException if the schema document can't be found or an exception occurred while loading or parsing it
     */
    public SchemaReference resolveSchema(JsonNode rootNode, JsonNode node, String ref, List<String> locator, boolean recursion) throws IOException {
        URI refId;
        URI baseId = getUpperId();
        try {
            // resolve refId using the upper most id
            refId = URI.create(ref);
            if (!ref.startsWith("#") && baseId != null) {
                refId = baseId.resolve(refId).normalize();
            }
        } catch (IllegalArgumentException iae) {
            throw new SchemaException(SchemaProblem.INVALID_REF, "invalid ref", iae);
        }

        SchemaReference schemaReference;
        // A relative ref that was resolved against a remote base also has an authority, so it is
        // loaded as remote.
        if (refId.getAuthority() != null) {
            // the refId contains an authority, load the fragment as a remote schema
            schemaReference = loadRemoteSchema(rootNode, refId);
        } else {

            // Recursion is only looked for among nodes of the innermost sub context that share
            // this exact root node instance.
            if (recursion && !subContexts.isEmpty()) {
                JsonPointer refId1 = JsonPointer.compile(refId.getRawFragment());

                //
                // check recursion
                //
                for (SchemaResolutionNode schemaResolutionNode : subContexts.getLast().nodes) {
                    if (schemaResolutionNode.rootNode == rootNode &&
                            schemaResolutionNode.path.equals(refId1)) {

                        throw new SchemaException(SchemaProblem.RECURSION, "recurring ref: " + ref);
                    }
                }
            }

            // The fragment is passed on raw, still percent-encoded.
            schemaReference = SchemaUtils.resolveRelativeRefPath(locator, rootNode, node, "#" + refId.getRawFragment());
        }
        return schemaReference;
    }

    /**
     * load s remote schema via the configured document loader (if any)
     *
     * @param rootNode the currently loaded rootNode
     * @param ref      the remote ref to resolve and load
     * @return a SchemaReference to the schema
     * @throws IOException if the document loader isn't set, if the schema can't be loaded or instantiated
     *                     or an exception occurred during schema deserialization
     */
    public SchemaReference loadRemoteSchema(final JsonNode rootNode, URI ref) throws IOException {
        // Normalized so the key matches the full ids built by the sub context, which are
        // normalized too.
        final String NORMALIZED_URI = ref.normalize().toASCIIString();
        SchemaReference schemaReference = schemaCache.get(NORMALIZED_URI);

        if (schemaReference == null) {
            // next check if we've already loaded a subnode into our context
            final SchemaResolutionContext resolutionContext = createResolutionContext();
            final List<String> path = new ArrayList<>();
            final AtomicReference<JsonNode> result = new AtomicReference<>();

            // Walks the whole current document with a fresh context. Each node's full id is then
            // built from its own enclosing ids and not from this context's stack.
            SchemaUtils.visitAllNodes(rootNode, new SchemaUtils.NodeVisitor() {
                @Override
                public void push(LinkedList<String> _path, JsonNode _node) {
                    resolutionContext.pushSchemaNode(rootNode, _path, _node, false);
                    URI fullId = resolutionContext.getFullId();
                    if (fullId != null && fullId.toASCIIString().equals(NORMALIZED_URI)) {
                        // The first match records the node. A different node with the same full id
                        // is an error; meeting the same node again is accepted.
                        if (!result.compareAndSet(null, _node)) {
                            if (result.get() != _node) {
                                throw new SchemaException(SchemaProblem.DUPLICATE_ID, "multiple nodes with id: " + NORMALIZED_URI);
                            }
                        } else {
                            // Copied because the visitor keeps changing _path as the walk goes on.
                            path.addAll(_path);
                        }
                    }
                }

                @Override
                public void pop(LinkedList<String> path, JsonNode node) {
                    resolutionContext.popSchemaNode(rootNode, path, node);
                }
            });

            JsonNode schema = result.get();
            JsonNode loadedDocument;
            JsonPointer schemaPointer = null;
            // Found in the current document: the reference points into rootNode and no loader is
            // used.
            if (schema != null) {
                loadedDocument = rootNode;
                schemaPointer = JsonPointer.compile(JsonPointerUtils.implode(path));
            } else {
                // schema not found, attempt to load it from another doc
                if (getDocumentLoader() == null) {
                    throw new IOException("Failed to load schema, no schema loader installed: " + ref);
                } else {
                    // This call is outside the try below, so its exceptions are not wrapped as
                    // "Failed to load schema".
                    URL url = ref.toURL();
                    // The fragment is raw, so it is URL-decoded before compiling;
                    // "/definitions/a%20b" becomes "/definitions/a b". URLDecoder also turns "+"
                    // into a space.
                    String refPath = url.getRef();
                    try {
                        try (InputStream inputStream = getDocumentLoader().openURL(url)) {
                            loadedDocument = resolutionContext.getObjectMapper().readTree(inputStream);
                            if (loadedDocument != null) {
                                if (refPath != null) {
                                    schemaPointer = JsonPointer.compile(URLDecoder.decode(refPath, "UTF-8"));
                                    schema = loadedDocument.at(schemaPointer);
                                    // at() returns a MissingNode, not null, when the pointer
                                    // matches nothing.
                                    if (schema == null || schema.isMissingNode()) {
                                        throw new IOException("Failed to resolve ref: " + refPath);
                                    }
                                } else {
                                    schema = loadedDocument;
                                    schemaPointer = JsonPointer.compile("");
                                }
                            }
                        }
                    } catch (Exception ioe) {
                        throw new IOException("Failed to load schema: " + ref, ioe);
                    }
                }
            }

            // Also reached when the loaded stream parsed to a null document.
            if (schema == null) {
                throw new IOException("No such schema: " + ref);
            }

            schemaReference = new SchemaReference(loadedDocument, schemaPointer, schema);
            // Only successful loads are cached. Two concurrent misses on one URI each load it, and
            // the later put replaces the earlier one.
            schemaCache.put(NORMALIZED_URI, schemaReference);
        }
        return schemaReference;
    }
}
