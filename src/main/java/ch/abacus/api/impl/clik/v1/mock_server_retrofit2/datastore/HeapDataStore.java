/*
 * Keeps every table in memory as a map from key to the UTF-8 JSON bytes made by the inherited
 * Gson. Each read therefore decodes a new object. replace creates a table on first write, picks a
 * key when none is given and lets the UpdateOperation decide what gets stored. remove lets the
 * DeleteOperation veto the deletion.
 */
package ch.abacus.api.impl.clik.v1.mock_server_retrofit2.datastore;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class HeapDataStore extends DataStore {
  /**
   * Maps a table name to a map from key to JSON bytes; HashMap gives no iteration order.
   */
  private Map<String, Map<String, byte[]>> tables = new HashMap<String, Map<String, byte[]>>();

  public HeapDataStore() {
    // Initialize the enumeration collections
    this.enumerations = new TreeMap<>();
    // Both enumeration maps start empty, so the inherited getters return empty maps until
    // something fills them.
    this.enumerationConstraints = new TreeMap<>();
  }

  @Override
  public <V> V find(String table, String key, Class<V> valueType) {
    Map<String, byte[]> m = tables.get(table);

    // A missing table or key gives null bytes, which fromJsonBytes turns into null.
    byte[] data = m == null ? null : m.get(key);

    return fromJsonBytes(data, valueType);
  }

  @Override
  public <V> Query<V> findAll(String table, Class<V> valueType) {
    // An unknown table yields an empty iteration and is not added to tables.
    final Map<String, byte[]> tableMap = tables.containsKey(table) ? tables.get(table) : new HashMap<String, byte[]>();
    return new Query<V>() {
      @Override
      public Iterator<Map.Entry<String, V>> iterator() {
        return new Iterator<Map.Entry<String, V>>() {
          // Iterates the live table map and decodes each value only when next is called.
          Iterator<Map.Entry<String, byte[]>> mapIterator = tableMap.entrySet().iterator();
          @Override
          public boolean hasNext() {
            return mapIterator.hasNext();
          }

          @Override
          public Map.Entry<String, V> next() {
            final Map.Entry<String, byte[]> entry = mapIterator.next();
            return new AbstractMap.SimpleEntry<>(entry.getKey(), fromJsonBytes(entry.getValue(), valueType));
          }

          @Override
          public void remove() {
            throw new UnsupportedOperationException();
          }
        };
      }

      @Override
      public void close() {
      }
    };
  }

  @Override
  public <C, V> V replace(
      final C context,
      final String table,
      String id,
      final V value, final UpdateOperation<C, String, V> replaceOperation)
          throws Exception {
    Map<String, byte[]> m = tables.get(table);
    if (m == null) {
      m = new HashMap<String, byte[]>();
      tables.put(table, m);
    }

    // For a null id, keys are drawn from genKey until one is unused; a genKey that only returns
    // taken keys loops forever.
    if (id == null) {
      do {
        id = replaceOperation.genKey();
      } while (m.containsKey(id));
    }

    // actual is null when no record exists under id yet.
    V actual = fromJsonBytes(m.get(id), replaceOperation.getValueType());

    // The operation decides what gets stored; null leaves the table unchanged
    V toStore = replaceOperation.filterRecord(context, id, actual, value);

    if ( null != toStore) {
      m.put(id, toJsonBytes(toStore));
    }

    return toStore;
  }

  @Override
  public <C, V> V remove(final C context, String table, String id, final DeleteOperation<C, String, V> deleteOperation) {
    final Map<String, byte[]> m = tables.get(table);
    if (m != null) {
      V value = fromJsonBytes(m.get(id), deleteOperation.getValueType());
      // Returns null both for a missing record and for a refused delete, so callers cannot tell
      // the two apart.
      if (value != null && deleteOperation.canDelete(context, id, value)) {
        m.remove(id);
        return value;
      }
      return null;
    } else {
      return null;
    }
  }

  @Override
  public void close() throws IOException {

  }
}
