package ch.abacus.android.lib.viewmodel.serialization;

/**
 * Serializer for persistent entities: only the identity is serialized, and the entity is loaded
 * again from the store on deserialization.
 *
 * @param <T> the entity type
 * @param <S> the serialized type
 */
public interface EntitySerializer<T, S> extends Serializer<T, S> {

    /**
     * @return the id of the entity, or null if it has not been stored yet
     */
    Long getId(T entity);

    /**
     * Reloads the state of the entity from the store.
     */
    void refresh(T entity);
}
