package io.zerocopy.json.schema.pointer;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.List;

/**
 * Static helpers for RFC 6901 pointers held in escaped form. For example, "/a~1b/0" names the key
 * "a/b" and then index 0.
 */
public class JsonPointerUtils {
    /**
     * Resolve a JSON pointer. See RFC 6901.
     *
     * @param node           the JSON node to resolve the pointer on
     * @param escapedPointer the JSON pointer value itself in escaped printable ASCII-encoded form
     * @return the resolved JSON fragment
     */
    public static JsonNode resolvePointer(JsonNode node, String escapedPointer) {
        // An empty pointer denotes the whole document, so the input node is returned unchanged.
        if (!escapedPointer.isEmpty()) {
            int pos = 0;
            do {
                int nextPos = escapedPointer.indexOf('/', pos);
                // Empty segments are skipped, including the one before a leading '/'. So "a/b",
                // "/a/b" and "/a//b" all visit "a" and then "b".
                if (nextPos == pos) {
                    pos = nextPos + 1;
                    continue;
                }
                // The last segment runs to the end of the string. A trailing '/' leaves pos at the
                // length, which ends the loop.
                if (nextPos == -1) nextPos = escapedPointer.length();
                String propertyName = unescapePointerSegment(escapedPointer.substring(pos, nextPos));
                pos = nextPos + 1;
                // Once a segment misses, the rest of the pointer is not examined and null is
                // returned. A miss on the final segment also ends in null.
                if (node != null) {
                    node = resolvePointerSegment(node, propertyName);
                } else {
                    return null;
                }
            } while (pos < escapedPointer.length());
        }
        return node;
    }

    /**
     * Resolve a JSON pointer and return the resolved JSON subtree along with the path components used to resolve it.
     * See RFC 6901. <p></p>
     * <p>
     * This method modifies the path list in place.
     *
     * @param pathComponents are appended as resolved to this list.
     * @param node           the JSON node to resolve the pointer on
     * @param escapedPointer the JSON pointer value itself in escaped printable ASCII-encoded form
     * @return the resolved JSON fragment
     */
    public static JsonNode resolvePointerPath(List<String> pathComponents, JsonNode node, String escapedPointer) {
        // The list is reset even for an empty pointer, so one list can be reused across calls.
        pathComponents.clear();
        if (!escapedPointer.isEmpty()) {
            int pos = 0;
            do {
                int nextPos = escapedPointer.indexOf('/', pos);
                if (nextPos == pos) {
                    pos = nextPos + 1;
                    continue;
                }
                if (nextPos == -1) nextPos = escapedPointer.length();
                String propertyName = unescapePointerSegment(escapedPointer.substring(pos, nextPos));
                pos = nextPos + 1;
                if (node != null) {
                    node = resolvePointerSegment(node, propertyName);
                    // The name is recorded even when this segment resolved to null. On a null
                    // result, the list therefore ends with the first segment that missed.
                    pathComponents.add(propertyName);
                } else {
                    return null;
                }
            } while (pos < escapedPointer.length());
        }
        return node;
    }

    /**
     * Parse and split a JSON pointer into its discrete components, populating the supplied list.
     *
     * @param pathComponents the list to clear of all components and then populate with the
     *                       components of said pointer.
     * @param escapedPointer the JSON pointer value itself in escaped printable ASCII-encoded form
     */
    public static void split(List<String> pathComponents, String escapedPointer) {
        pathComponents.clear();
        if (!escapedPointer.isEmpty()) {
            int pos = 0;
            do {
                int nextPos = escapedPointer.indexOf('/', pos);
                if (nextPos == pos) {
                    pos = nextPos + 1;
                    continue;
                }
                if (nextPos == -1) nextPos = escapedPointer.length();
                String propertyName = unescapePointerSegment(escapedPointer.substring(pos, nextPos));
                pos = nextPos + 1;
                // No tree is consulted here, so every non-empty segment is kept.
                pathComponents.add(propertyName);
            } while (pos < escapedPointer.length());
        }
    }

    /**
     * Join the path components into a URI fragment identifier in escaped printable ASCII-encoded format.
     *
     * @param outputStream   the output stream to use
     * @param pathComponents a list of path components to join
     * @throws IOException in case of I/O failure
     */
    public static void implode(Appendable outputStream, List<String> pathComponents) throws IOException {
        // Each component gets its own leading '/'. An empty list writes nothing, which is the
        // whole-document pointer. An empty component writes "//", which split drops again.
        for (String pathComponent : pathComponents) {
            outputStream.append('/');
            outputStream.append(escapePointerSegment(pathComponent));
        }
    }

    /**
     * Join the path components into a URI fragment identifier in escaped printable ASCII-encoded format.
     *
     * @param outputStream   the output stream to use
     * @param pathComponents a list of path components to join
     */
    public static void implode(StringBuilder outputStream, List<String> pathComponents) {
        try {
            // StringBuilder.append does not throw IOException, so this catch only satisfies the
            // checked-exception signature.
            implode((Appendable) outputStream, pathComponents);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Join the path components into a URI fragment identifier in escaped printable ASCII-encoded format.
     *
     * @param pathComponents a list of path components to join
     * @return the joined path, each component preceded by <code>'/'</code>
     */
    public static String implode(List<String> pathComponents) {
        StringBuilder sb = new StringBuilder();
        implode(sb, pathComponents);
        return sb.toString();
    }

    private static JsonNode resolvePointerSegment(JsonNode node, String propertyName) {
        // Array elements need a base-10 index, and a non-numeric segment yields null instead of an
        // exception. Integer.parseInt also accepts a sign and leading zeros, so "01" selects
        // element 1. Jackson's get returns null for an index outside the array. Object keys are
        // matched literally, numeric or not.
        if (node.isArray()) {
            int itemIndex;
            try {
                itemIndex = Integer.parseInt(propertyName, 10);
            } catch (NumberFormatException e) {
                return null;
            }
            return node.get(itemIndex);
        } else {
            return node.get(propertyName);
        }
    }

    /**
     * Unescape a JSON pointer segment (i.e. replace <code>"~1"</code> with <code>'/'</code> and <code>"~0"</code>
     * with <code>'~'</code>.
     *
     * @param segment the segment to unescape
     * @return the unescaped segment
     * @see #escapePointerSegment
     */
    public static String unescapePointerSegment(String segment) {
        // "~1" must be replaced before "~0". With this order "~01" becomes "~1"; the other order
        // would turn it into "/".
        segment = replaceAll(segment, "~1", "/");
        segment = replaceAll(segment, "~0", "~");
        return segment;
    }

    /**
     * Escape a JSON pointer segment (i.e. replace <code>'~'</code> with <code>"~0"</code> and <code>'/'</code> with
     * <code>"~1"</code>.
     *
     * @param segment the segment to escape
     * @return the escaped segment
     * @see #unescapePointerSegment
     */
    public static String escapePointerSegment(String segment) {
        // '~' must be escaped first, so "a/b" becomes "a~1b". Escaping '/' first would let the '~'
        // it introduced become "~0", giving "a~01b".
        segment = replaceAll(segment, "~", "~0");
        segment = replaceAll(segment, "/", "~1");
        return segment;
    }

    /**
     * Replace all occurrences of `{@code str}` within `{@code string}` with `{@code repl}`.
     * <p>
     * This method does not use regular expressions.
     * </p>
     *
     * @param string   the text to search in
     * @param str      the substring to be replaced
     * @param repl     the replacement text
     * @return the string with `{@code str}` replaced with `{@code repl}`
     */
    private static String replaceAll(final String string, final String str, final CharSequence repl) {
        // Scanning resumes after each match in the source, so replacement text is never rescanned.
        // str must be non-empty, because pos advances by its length. When nothing matches, the
        // input string itself is returned.
        int pos = 0;
        StringBuilder stringBuilder = null;
        while (true) {
            final int nextPos = string.indexOf(str, pos);
            if (nextPos < 0) {
                if (null != stringBuilder && pos < string.length())
                    stringBuilder.append(string, pos, string.length());
                return null != stringBuilder ? stringBuilder.toString() : string;
            }
            if (null == stringBuilder)
                stringBuilder = new StringBuilder();
            stringBuilder.append(string, pos, nextPos);
            stringBuilder.append(repl);
            pos = nextPos + str.length();
        }
    }
}
