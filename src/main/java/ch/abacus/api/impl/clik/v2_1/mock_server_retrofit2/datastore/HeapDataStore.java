package ch.abacus.api.impl.clik.v2_1.mock_server_retrofit2.datastore;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * In-memory store that keeps records as JSON bytes. Every read decodes a new object, so mutating a
 * returned record does not change what is stored.
 */
public class HeapDataStore extends DataStore {

    // table -> ID -> entity
    private Map<String, Map<String, byte[]>> tables = new HashMap<>();

    public HeapDataStore() {
        this.enumerations = new TreeMap<>();
        this.enumerationConstraints = new TreeMap<>();
    }

    /**
     * A table or an ID missing from the table yields null.
     */
    @Override
    public <V> V find(String table, String id, Class<V> valueType) {
        return fromJsonBytes(tables.containsKey(table) ? tables.get(table).get(id) : null, valueType);
    }

    @Override
    public <V> Query<V> findAll(String table, Class<V> valueType) {
        // A missing table yields no records. The iterator walks the live HashMap, so the order is
        // unspecified and writing to this table mid-iteration can fail.
        Map<String, byte[]> tableMap = tables.containsKey(table) ? tables.get(table) : new HashMap<String, byte[]>();
        return new Query<V>() {
            @Override
            public void close() {
            }

            @Override
            public Iterator<Map.Entry<String, V>> iterator() {
                return new Iterator<Map.Entry<String, V>>() {

                    Iterator<Map.Entry<String, byte[]>> mapIterator = tableMap.entrySet().iterator();

                    @Override
                    public boolean hasNext() {
                        return mapIterator.hasNext();
                    }

                    @Override
                    public Map.Entry<String, V> next() {
                        Map.Entry<String, byte[]> next = mapIterator.next();
                        return new AbstractMap.SimpleEntry<>(next.getKey(), fromJsonBytes(next.getValue(), valueType));
                    }

                    @Override
                    public void remove() {
                        // Entries are decoded copies, so removal through the iterator is not
                        // offered.
                        throw new UnsupportedOperationException();
                    }
                };
            }
        };
    }

    /**
     * A null id draws keys from genKey until one is unused in this table. filterRecord then
     * receives null as the current value.
     */
    @Override
    public <C, V> V replace(C context, String table, String id, V value, UpdateOperation<C, String, V> updateOp) throws Exception {
        // get table
        Map<String, byte[]> tableMap = tables.get(table);
        // Tables are created lazily on the first write.
        if (tableMap == null) {
            tableMap = new HashMap<>();
            tables.put(table, tableMap);
        }

        // get ID
        if (id == null)
            while (tableMap.containsKey(id = updateOp.genKey())) /* no op */;

        // filter
        value = updateOp.filterRecord(context, id, fromJsonBytes(tableMap.get(id), updateOp.getValueType()), value);
        // A null from filterRecord leaves the stored record unchanged, and that null is returned
        // to the caller.
        if (value != null)
            tableMap.put(id, toJsonBytes(value));

        return value;
    }

    @Override
    public <C, V> V remove(C context, String table, String id, DeleteOperation<C, String, V> deleteOp) {
        Map<String, byte[]> tableMap = tables.get(table);
        V value = tableMap != null ? fromJsonBytes(tableMap.get(id), deleteOp.getValueType()) : null;
        // Returns the removed record, or null when the table or the ID is absent or canDelete
        // refuses the record, which then stays stored.
        if (value == null || !deleteOp.canDelete(context, id, value))
            return null;
        tableMap.remove(id);
        return value;
    }

    @Override
    public void close() throws IOException {
    }
}
