package ch.abacus.api.impl.clik.v1.mock_server_retrofit2.datastore;

import ch.abacus.api.gen.clik.v1.client.retrofit2.handler.JSON;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.EnumerationType;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.Enumerator;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.EnumeratorConstraints;

import com.google.gson.Gson;

import java.io.Closeable;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public abstract class DataStore implements Closeable {
  /**
   * Uses the generated client's Gson configuration, so stored JSON follows the client model's
   * serialization.
   */
  public Gson gson = JSON.createGson().create();

  /**
   * Not initialized here; a subclass must assign it before getEnumeratorConstraints is called.
   */
  public TreeMap<EnumerationType, TreeMap<String, EnumeratorConstraints>> enumerationConstraints;

  /**
   * Gets all {@link EnumeratorConstraints} of entities of the specified {@link EnumerationType}
   *
   * @param enumerationType the type to filter for
   * @return all {@link EnumeratorConstraints}
   */
  public Map<String, EnumeratorConstraints> getEnumeratorConstraints(EnumerationType enumerationType) {
    TreeMap<String, EnumeratorConstraints> enumerations = enumerationConstraints.get(enumerationType);
    // Returns the live inner map, so changes to it change the store. An absent type gives an
    // immutable empty map.
    return enumerations == null
      ? Collections.emptyMap()
      : enumerations;
  }

  /**
   * Gets the Map of all {@link Enumerator}s indexed by {@link EnumerationType} and ID.
   *
   * @return the Map containing the {@link Enumerator}s
   */
  public TreeMap<EnumerationType, TreeMap<String, Enumerator>> getEnumerations() {
    return enumerations;
  }

  /**
   * Gets all {@link Enumerator}s of the specified {@link EnumerationType}
   *
   * @param enumerationType the type to filter for
   * @return a Map of {@link Enumerator}s of the specified {@link EnumerationType} indexed by ID,
   *         or an empty Map if there are none
   */
  public Map<String, Enumerator> getEnumeration(EnumerationType enumerationType) {
    Map<String, Enumerator> enumeration = getEnumerations().get(enumerationType);
    return enumeration == null
      ? Collections.emptyMap()
      : enumeration;
  }

  /**
   * Not initialized here; a subclass must assign it before getEnumerations or getEnumeration are
   * used.
   */
  public TreeMap<EnumerationType, TreeMap<String, Enumerator>> enumerations;

  /**
   * Finds the value item stored at the given key in the given table.
   * 
   * @param table
   *          the name of the table that stores all the data.
   * @param key
   *          the key of the value to be looked for.
   * @param valueType
   *          the class type that the value will be de-serialized to.
   * @return an instance of the given de-serialized object.
   */
  public abstract <V> V find(String table, String key, Class<V> valueType) throws Exception;

  /**
   * Provides the list of all items stored on a given table.
   * 
   * @param table
   *          the name of the table that stores all the data.
   * @param valueType
   *          the class type that the value will be de-serialized to.
   * @return a Query object that provides key-value access to the whole table.
   */
  public abstract <V> Query<V> findAll(String table, Class<V> valueType) throws Exception;

  public abstract <C, V> V remove(
      final C context, final String table, final String key,
      final DeleteOperation<C, String, V> deleteOperation) throws Exception;

  public abstract <C, V> V replace(
      final C context, final String table, String id,
      final V value, final UpdateOperation<C, String, V> replaceOperation) throws Exception;

  /**
   * Null bytes, as for a key that is not stored, give null rather than an error.
   */
  protected <V> V fromJsonBytes(byte[] jsonBytes, Class<V> valueType) {
    return jsonBytes == null 
        ? null 
        : gson.fromJson(new String(jsonBytes, StandardCharsets.UTF_8), valueType);
  }

  /**
   * A null value gives null bytes, which fromJsonBytes turns back into null.
   */
  protected <V> byte[] toJsonBytes(V value) {
    return value == null 
        ? null 
        : gson.toJson(value).getBytes(StandardCharsets.UTF_8);
  }

  // Callback passed to remove
  public interface DeleteOperation<C, K, V> {
    /**
     * Returning false keeps the record, and remove then returns null.
     */
    boolean canDelete(C context, K key, V value);

    Class<V> getValueType();
  }

  // Callback passed to replace: generates keys and decides which record gets stored
  public interface UpdateOperation<C, K, V> {
    /**
     * May be called several times in a row until it yields a key not yet in the table.
     */
    K genKey();

    /**
     * oldValue is null when no record exists for the key. Returning null leaves the table
     * unchanged.
     */
    V filterRecord(C context, K key, V oldValue, V newValue) throws Exception;

    Class<V> getValueType();
  }

  /**
   * Closeable, so callers should close it, for example with try-with-resources.
   */
  public interface Query<V> extends Iterable<Map.Entry<String, V>>, Closeable {}
}
