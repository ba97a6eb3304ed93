/*
 * Resolves $ref strings against a schema tree and walks that tree. Both resolvers URL-decode the
 * ref, then follow a leading '#' as a JSON Pointer from the root and any other ref as a pointer
 * from the context node. visitAllNodes walks depth-first, calling push before a node's children
 * and pop after them, with one shared path list naming the keys or indexes down to the current
 * node. findAllRefsInSchema combines both to collect every $ref reachable from a node.
 */
package io.zerocopy.json.schema;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonPointer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.zerocopy.json.schema.document.SchemaReference;
import io.zerocopy.json.schema.pointer.JsonPointerUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class SchemaUtils
{
    public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    static
    {
        // Fields holding null are left out when this mapper writes JSON.
        OBJECT_MAPPER.setDefaultPropertyInclusion(JsonInclude.Include.NON_NULL);
    }

    public static final Comparator<Pattern> PATTERN_COMPARATOR = new Comparator<Pattern>()
    {
        @Override
        public int compare(Pattern p1, Pattern p2)
        {
            // Patterns with equal source text compare as equal, so a sorted map keeps only one of
            // them.
            return p1.pattern().compareTo(p2.pattern());
        }
    };

    public static JsonNode resolveRelativeRef(JsonNode rootNode, JsonNode contextNode, String ref)
    {
        try
        {
            // Decoding first turns percent escapes into characters, e.g. "#/a%20b" becomes "#/a
            // b". URLDecoder also turns '+' into a space.
            ref = URLDecoder.decode(ref, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // Every Java platform must support UTF-8, so this only satisfies the checked
            // exception.
            throw new RuntimeException(e);
        }

        // Example: "#/definitions/a" resolves "/definitions/a" from the root, while
        // "/properties/x" is resolved from the context node.
        if (ref.length() > 0 && ref.charAt(0) == '#')
        {
            return JsonPointerUtils.resolvePointer(rootNode, ref.substring(1));
        }
        return JsonPointerUtils.resolvePointer(contextNode, ref);
    }

    public static SchemaReference resolveRelativeRefPath(List<String> contextPath, JsonNode rootNode,
        JsonNode contextNode, String ref)
    {
        try
        {
            ref = URLDecoder.decode(ref, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException(e);
        }

        JsonNode resolvedNode = null;
        if (ref.length() > 0 && ref.charAt(0) == '#')
        {
            ref = ref.substring(1);
            // The '#' is stripped from ref itself, so the pointer compiled below holds only the
            // fragment.
            resolvedNode = JsonPointerUtils.resolvePointerPath(contextPath, rootNode, ref);
        }
        else
        {
            resolvedNode = JsonPointerUtils.resolvePointerPath(contextPath, contextNode, ref);
        }

        if (resolvedNode != null)
        {
            // The reference records the root and the pointer text even when the lookup started
            // from the context node. A failed lookup returns null instead of throwing.
            return new SchemaReference(rootNode, JsonPointer.compile(ref), resolvedNode);
        }
        return null;
    }

    /**
     * The path list is shared and changes between calls, so a visitor must copy it to keep it.
     */
    public static interface NodeVisitor
    {
        void pop(LinkedList<String> path, JsonNode node);

        void push(LinkedList<String> path, JsonNode node);
    }

    public static void visitAllNodes(JsonNode rootNode, NodeVisitor visitor)
    {
        visitAllNodes(new LinkedList<>(), rootNode, visitor);
    }

    public static void visitAllNodes(LinkedList<String> path, JsonNode node,
        NodeVisitor visitor)
    {
        // push before the children and pop after them let a visitor keep a stack in step with the
        // path.
        visitor.push(path, node);

        if (node.isObject())
        {
            for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext();)
            {
                Map.Entry<String, JsonNode> entry = it.next();
                JsonNode value = entry.getValue();
                if (node.isObject() || node.isArray())
                {
                    // Appending before the recursion and removing after it leave the path as it
                    // was for the next key.
                    path.addLast(entry.getKey());
                    visitAllNodes(path, value, visitor);
                    path.removeLast();
                }
            }
        }
        else if (node.isArray())
        {
            int idx = 0;
            for (Iterator<JsonNode> it = node.elements(); it.hasNext();)
            {
                JsonNode nestedNode = it.next();
                if (node.isObject() || node.isArray())
                {
                    // Array positions enter the path as decimal strings, e.g. the third element
                    // adds "2".
                    path.addLast(Integer.toString(idx));
                    visitAllNodes(path, nestedNode, visitor);
                    path.removeLast();
                }
                idx++;
            }
        }

        visitor.pop(path, node);
    }

    public static void findAllRefsInSchema(JsonNode rootNode, JsonNode contextNode,
        Set<String> refs)
    {
        visitAllNodes(contextNode, new NodeVisitor()
        {
            @Override
            public void push(LinkedList<String> path, JsonNode node)
            {
                // get returns null for arrays and scalars, so only objects with a $ref go further.
                JsonNode refNode = node.get("$ref");
                // add returns false for a ref already seen, which stops cycles such as two
                // definitions referring to each other.
                if (refNode != null && refs.add(refNode.asText()))
                {
                    JsonNode referencedNode = SchemaUtils.resolveRelativeRef(rootNode, contextNode, refNode.asText());
                    if (referencedNode == null)
                    {
                        // An unresolvable ref ends the whole walk with INVALID_REF and the ref
                        // text.
                        throw new SchemaException(SchemaProblem.INVALID_REF, refNode.asText());
                    }
                    // The referenced node becomes the new context, so relative refs inside it
                    // resolve against that node.
                    findAllRefsInSchema(rootNode, referencedNode, refs);
                }
            }

            @Override
            public void pop(LinkedList<String> path, JsonNode node)
            {
            }
        });
    }
}
