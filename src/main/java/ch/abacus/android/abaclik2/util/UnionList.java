package ch.abacus.android.abaclik2.util;

import java.io.Closeable;
import java.io.IOException;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.List;

/**
 * Read-only view of several lists one after another. The lists are not copied, so lazy lists stay
 * lazy; {@link #close()} closes those lists that hold resources (e.g. greenDAO lazy lists).
 */
public class UnionList<T> extends AbstractList<T> implements Closeable {

    private final List<List<T>> lists;

    @SafeVarargs
    public UnionList(List<T>... lists) {
        this.lists = Arrays.asList(lists);
    }

    /**
     * Number of elements of the list at the given index.
     */
    public int getListSize(int listIndex) {
        return lists.get(listIndex).size();
    }

    /**
     * Position in this union of the first element of the list at the given index.
     */
    public int getListOffset(int listIndex) {
        int offset = 0;
        for (int i = 0; i < listIndex; i++) {
            offset += lists.get(i).size();
        }
        return offset;
    }

    @Override
    public T get(int index) {
        if (index < 0) {
            throw new IndexOutOfBoundsException("index=" + index);
        }
        int i = index;
        for (List<T> list : lists) {
            if (i < list.size()) {
                return list.get(i);
            }
            i -= list.size();
        }
        throw new IndexOutOfBoundsException("index=" + index + ", size=" + size());
    }

    @Override
    public int size() {
        int size = 0;
        for (List<T> list : lists) {
            size += list.size();
        }
        return size;
    }

    @Override
    public void close() {
        for (List<T> list : lists) {
            if (list instanceof Closeable) {
                try {
                    ((Closeable) list).close();
                } catch (IOException ignored) {
                    // nothing left to release
                }
            }
        }
    }
}
