/*
 * Helpers that read or write a value at a path of keys inside a Gson JsonObject tree.
 */
package ch.abacus.android.lib.gson;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

public class GsonUtils {

    public static <T> T optAbstractJsonObject(Gson gson, JsonObject root, Type type, String... path) {
        JsonElement current = root;
        for (String p : path) {
            // Reading returns null as soon as a step meets a non-object or a missing key. Example:
            // path a, b on {"a":1} reaches the primitive 1, and the next step returns null.
            if (current instanceof JsonObject)
                current = ((JsonObject) current).get(p);
            else
                return null;
        }
        // The element is turned back into JSON text and parsed again as the given type. An empty
        // path deserializes root itself.
        return current != null ? gson.fromJson(current.toString(), type) : null;
    }

    public static <T> T optJsonObject(Gson gson, JsonObject root, Class<T> clazz, String... path) {
        return optAbstractJsonObject(gson, root, clazz, path);
    }

    public static <T> void putJsonElement(Gson gson, JsonObject root, String[] path, T value) {
        JsonObject current = root;
        // Intermediate keys that are absent are created as empty objects, an existing non-object
        // stops with an exception, and the last key is overwritten. An empty path array throws on
        // the final index, which is -1.
        for (int i = 0; i < path.length - 1; i++) {
            String p = path[i];
            JsonElement newCurrent = current.get(p);
            if (newCurrent == null)
                current.add(p, newCurrent = new JsonObject());
            else if (!newCurrent.isJsonObject())
                throw new IllegalArgumentException("referenced node is not an object");
            current = (JsonObject) newCurrent;
        }
        current.add(path[path.length - 1], gson.toJsonTree(value));
    }
}
