/*
 * Turns a LinkedHashMap into an ArrayList of key/value Entry objects and back, keeping the map's
 * iteration order because both directions walk the entries in sequence. FormData uses it for its
 * custom item properties.
 */
package ch.abacus.android.abaclik2.activity.activity;

import ch.abacus.android.lib.viewmodel.serialization.Serializer;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class LinkedHashMapSerializer implements Serializer<LinkedHashMap<Serializable, Serializable>, ArrayList<LinkedHashMapSerializer.Entry>> {

public LinkedHashMapSerializer() {
}

@Override
public ArrayList<Entry> serialize(final LinkedHashMap<Serializable, Serializable> value) throws ObjectStreamException {
ArrayList<Entry> list = new ArrayList<Entry>(value.size());
        for(final Map.Entry<Serializable, Serializable> e : value.entrySet()) {
            list.add(new Entry(e.getKey(), e.getValue()));
        }
        return list;
}

@Override
public LinkedHashMap<Serializable, Serializable> deserialize(final ArrayList<Entry> serialized) throws ObjectStreamException {
// If the list holds a key twice, the later value wins but the key keeps the position of its first
// occurrence.
LinkedHashMap<Serializable, Serializable> list = new LinkedHashMap<Serializable, Serializable>();
        for (final Entry e : serialized) {
        list.put(e.key, e.value);
        }
        return list;
}

/**
 * Holds one key/value pair; both parts are typed Serializable so the list of entries can be
 * serialized.
 */
public static class Entry implements Serializable {
    public Serializable key;
    public Serializable value;

    public Entry(final Serializable key, final Serializable value) {
        this.key = key;
        this.value = value;
    }
}
}
