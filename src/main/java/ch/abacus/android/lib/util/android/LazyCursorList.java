package ch.abacus.android.lib.util.android;

import android.database.Cursor;
import android.util.SparseArray;

import java.io.Closeable;
import java.util.AbstractList;

/**
 * Read-only list over the rows of a cursor. An element is built by {@link #load(Cursor)} when it is first read and
 * then kept. The list owns the cursor: {@link #close()} closes it.
 *
 * @param <T> the element type
 */
public abstract class LazyCursorList<T> extends AbstractList<T> implements Closeable {

    protected final Cursor cursor;

    private final SparseArray<T> loaded = new SparseArray<>();

    private final int size;

    public LazyCursorList(Cursor cursor) {
        this.cursor = cursor;
        this.size = cursor.getCount();
    }

    /**
     * Builds the element of the row the cursor is moved to.
     */
    protected abstract T load(Cursor cursor);

    @Override
    public synchronized T get(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Index " + index + ", size " + size);
        }
        final int loadedIndex = loaded.indexOfKey(index);
        if (loadedIndex >= 0) {
            return loaded.valueAt(loadedIndex);
        }
        if (!cursor.moveToPosition(index)) {
            throw new IllegalStateException("Cannot move cursor to row " + index);
        }
        final T element = load(cursor);
        loaded.put(index, element);
        return element;
    }

    @Override
    public int size() {
        return size;
    }

    /**
     * Closes the cursor; elements not yet read can no longer be loaded.
     */
    @Override
    public synchronized void close() {
        cursor.close();
    }

}
