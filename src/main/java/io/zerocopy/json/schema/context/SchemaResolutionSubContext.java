/*
 * Keeps a stack of schema nodes and builds an id by resolving each non-null node id against the
 * ones before it, in stack order; getFullId gives it only when the top node has its own id.
 */
package io.zerocopy.json.schema.context;

import java.net.URI;
import java.util.LinkedList;

public class SchemaResolutionSubContext {
    public LinkedList<SchemaResolutionNode> nodes = new LinkedList<>();

    public URI getUpperId() {
        return createId(nodes);
    }

    public URI getFullId() {
        if (!nodes.isEmpty() && nodes.getLast().id != null) {
            return createId(nodes);
        } else {
            return null;
        }
    }

    private static URI createId(Iterable<SchemaResolutionNode> stack) {
        URI uri = null;
        for (SchemaResolutionNode node : stack) {
            String id = node.id;
            if (id != null) {
                if (uri == null) {
                    uri = URI.create(id);
                } else {
                    uri = uri.resolve(id);
                }
            }
        }
        return uri == null ? null : uri.normalize();
    }
}
