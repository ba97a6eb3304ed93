/*
 * Abstract keyed record store: records are addressed by table name and string ID, read through
 * find and findAll, and written through replace and remove, whose operation objects supply the
 * value type, generate IDs and approve or filter each change. fromJsonBytes and toJsonBytes let a
 * subclass keep records as UTF-8 JSON bytes using one shared Gson built by the generated JSON
 * helper. Enumerations and their constraints are kept beside the records, keyed by
 * EnumerationType; a subclass must set both map fields before the lookup methods run.
 */
package ch.abacus.api.impl.clik.v2_1.mock_server_retrofit2.datastore;

import ch.abacus.api.gen.clik.v2_1.client.retrofit2.handler.JSON;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.EnumerationType;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Enumerator;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.EnumeratorConstraints;

import com.google.gson.Gson;

import java.io.Closeable;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public abstract class DataStore implements Closeable {

    /**
     * Closeable so an implementation can release resources held for iteration, such as an open
     * cursor.
     */
    public static interface Query<V> extends Iterable<Map.Entry<String, V>>, Closeable {

    }

    public static interface DeleteOperation<C, K, V> {
        Class<V> getValueType();
        boolean canDelete(C context, K key, V value);
    }

    public static interface UpdateOperation<C, K, V> {
        Class<V> getValueType();
        K genKey();

        /** @return null to indicate the record should not be updated in the data store */
        V filterRecord(C context, K key, V currentValue, V requestValue) throws Exception;
    }

    public Gson gson = JSON.createGson().create();

    /**
     * Null until a subclass assigns it; getEnumeratorConstraints dereferences it without a check.
     */
    public TreeMap<EnumerationType, TreeMap<String, EnumeratorConstraints>> enumerationConstraints;
    public TreeMap<EnumerationType, TreeMap<String, Enumerator>> enumerations;


    abstract public <V> V find(String table, String id, Class<V> valueType) throws Exception;

    abstract public <V> Query<V> findAll(String table, Class<V> valueType) throws Exception;

    abstract public <C, V> V replace(C context, String table, String id, V value, UpdateOperation<C, String, V> updateOp) throws Exception;

    abstract public <C, V> V remove(C context, String table, String id, DeleteOperation<C, String, V> deleteOp) throws Exception;


    /**
     * An enumeration with no constraints yields an immutable empty map, so callers can iterate
     * without a null check but cannot add to it.
     */
    public Map<String, EnumeratorConstraints> getEnumeratorConstraints(EnumerationType enumerationName) {
        Map<String, EnumeratorConstraints> m = enumerationConstraints.get(enumerationName);
        return m == null ? Collections.emptyMap() : m;
    }

    public TreeMap<EnumerationType, TreeMap<String, Enumerator>> getEnumerations() {
        return enumerations;
    }

    /**
     * Goes through getEnumerations, so a subclass overriding that getter changes what this lookup
     * sees.
     */
    public Map<String, Enumerator> getEnumeration(EnumerationType enumerationName) {
        Map<String, Enumerator> m = getEnumerations().get(enumerationName);
        return m == null ? Collections.emptyMap() : m;
    }

    /**
     * Null bytes, as for a missing record, map to a null value instead of failing in Gson.
     */
    protected <V> V fromJsonBytes(byte[] bytes, Class<V> entityType) {
        if (bytes == null)
            return null;

        return gson.fromJson(new String(bytes, StandardCharsets.UTF_8), entityType);
    }

    /**
     * Mirror of fromJsonBytes: a null entity gives null bytes.
     */
    protected <V> byte[] toJsonBytes(V entity) {
        if (entity == null)
            return null;

        return gson.toJson(entity).getBytes(StandardCharsets.UTF_8);
    }
}
