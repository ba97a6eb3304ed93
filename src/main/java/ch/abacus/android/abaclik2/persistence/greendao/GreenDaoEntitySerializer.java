/*
 * Turns a greenDAO entity into a Bundle holding only its class name and Long id, and turns it back
 * by loading that row through the injected DaoSession. The id is read by reflection through a
 * public getId method, so entities without one give null and cannot be serialized. refresh either
 * reloads a stored entity from the session or, for one with no id, attaches the session through
 * __setDaoSession. daoSession must be injected before deserialize or refresh is used.
 */
package ch.abacus.android.abaclik2.persistence.greendao;

import android.os.Bundle;

import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.lib.viewmodel.serialization.EntitySerializer;

import java.io.NotSerializableException;
import java.lang.reflect.InvocationTargetException;

import javax.inject.Inject;

/**
 * Serialized Greendao entities into a bundle
 */
public class GreenDaoEntitySerializer implements EntitySerializer<Object, Bundle> {

    public static final String SERIAL_KEY_CLASS = "$$class";
    public static final String SERIAL_KEY_ID = "$$id";

    @Inject
    protected DaoSession daoSession;

    public GreenDaoEntitySerializer() {
    }

    @Override
    public Bundle serialize(Object entity) throws NotSerializableException {
        Bundle bundle = new Bundle();
        Class<?> c = entity.getClass();
        Long id = getId(entity);
        if (id == null) {
            // Only entities with an id can be stored, since deserialize finds the row again by
            // that id alone.
            throw new IllegalArgumentException("cannot serialize " + c + ", id is null");
        }
        bundle.putString(SERIAL_KEY_CLASS, c.getName());
        bundle.putLong(SERIAL_KEY_ID, id);
        return bundle;
    }

    @Override
    public Object deserialize(Bundle bundle) throws NotSerializableException {
        try {
            // A bundle without the id key makes getLong return 0, so load is asked for id 0.
            return daoSession.load(Class.forName(bundle.getString(SERIAL_KEY_CLASS)), bundle.getLong(SERIAL_KEY_ID));
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public Long getId(Object entity) {
        try {
            // A getId that returns something other than Long fails here with ClassCastException.
            return (Long) entity.getClass().getMethod("getId").invoke(entity);
        } catch (NoSuchMethodException e) {
            // ignore
        } catch (InvocationTargetException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // Reached only when the class has no public getId, because getMethod finds public methods
        // only.
        return null;
    }

    @Override
    public void refresh(Object entity) {
        Long id = getId(entity);
        if (id != null) {
            // An entity with an id is treated as stored, so its fields are reloaded from the
            // database.
            daoSession.refresh(entity);
        } else {
            try {
                // The method is looked up by the runtime class of daoSession, so the entity's
                // parameter type must match that class exactly.
                entity.getClass()
                        .getMethod("__setDaoSession", daoSession.getClass())
                        .invoke(entity, daoSession);
            } catch (NoSuchMethodException e) {
                // ignore
            } catch (InvocationTargetException | IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
