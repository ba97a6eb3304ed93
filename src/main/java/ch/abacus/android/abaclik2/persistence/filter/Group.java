/*
 * Groups are created per query row by FilterUtils and compared by value. Equality and hashing walk
 * the sparse arrays entry by entry with deep array comparison, then the extras map and count.
 * Parcelling writes the condition keys, reference states and count but not the named extras, so a
 * group read back from a parcel has null extras and getNamedExtra returns null for it. Reference
 * states can be read per condition, where a missing id counts as unreferenced, or combined across
 * all conditions.
 */
package ch.abacus.android.abaclik2.persistence.filter;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import ch.abacus.android.abaclik2.persistence.filter.builder.GroupCriteria;
import ch.abacus.android.lib.util.android.ParcelableUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

/**
 * A Group holds the condition keys of a query result row, the reference state per condition,
 * optional named extra values and the number of entities in the group.
 */
public class Group implements Parcelable {
    public enum ReferenceState {UNREFERENCED, PARTIALLY_REFERENCED, REFERENCED}

    private SparseArray<Serializable[]> conditionKeys;
    /**
     * Keyed by condition id. The getReferenceState methods dereference it directly, so it must be
     * non-null before they are called.
     */
    SparseArray<Group.ReferenceState> matches;
    private Map<String, Serializable> namedExtras;

    private long count;

    public static final Parcelable.Creator<Group> CREATOR = new ClassLoaderCreator<Group>() {
        @Override
        public Group createFromParcel(Parcel source, ClassLoader loader) {
            Group group = new Group();
            group.conditionKeys = ParcelableUtils.createSparseArray(source);
            group.matches = ParcelableUtils.createSparseArray(source);
            group.count = source.readLong();
            return group;
        }

        @Override
        public Group createFromParcel(Parcel source) {
            return createFromParcel(source, Group.class.getClassLoader());
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };

    public Group(SparseArray<Serializable[]> conditionKeys, SparseArray<ReferenceState> matches, Map<String, Serializable> namedExtras, long count) {
        this.conditionKeys = conditionKeys;
        this.matches = matches;
        this.namedExtras = namedExtras;
        this.count = count;
    }

    /**
     * Used only by the parcel creator, which fills the fields itself.
     */
    private Group() {

    }

    public long getCount() {
        return count;
    }

    public Serializable getNamedExtra(String name) {
        return namedExtras != null ? namedExtras.get(name) : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Group group = (Group) o;

        if (count != group.count)
            return false;
        if (!sparseEquals(conditionKeys, group.conditionKeys))
            return false;
        if (!sparseEquals(matches, group.matches))
            return false;
        return namedExtras != null ? namedExtras.equals(group.namedExtras) : group.namedExtras == null;
    }

    @Override
    public int hashCode() {
        int result = sparseHashCode(conditionKeys);
        result = 31 * result + sparseHashCode(matches);
        result = 31 * result + (namedExtras != null ? namedExtras.hashCode() : 0);
        // Folds the 64-bit count into 32 bits by XOR of its high and low halves, the same result
        // as Long.hashCode.
        result = 31 * result + (int) (count ^ (count >>> 32));
        return result;
    }

    /**
     * Two nulls are equal, and null against non-null is not. Keys are compared index by index
     * because SparseArray keeps them sorted. Wrapping each value in a one-element array lets
     * deepEquals compare Serializable[] keys by content and enum states by identity.
     */
    private static boolean sparseEquals(SparseArray<?> a, SparseArray<?> b) {
        if (a == null || b == null)
            return a == b;
        if (a.size() != b.size())
            return false;
        for (int i = 0; i < a.size(); i++) {
            if (a.keyAt(i) != b.keyAt(i) || !Arrays.deepEquals(new Object[]{a.valueAt(i)}, new Object[]{b.valueAt(i)}))
                return false;
        }
        return true;
    }

    private static int sparseHashCode(SparseArray<?> array) {
        if (array == null)
            return 0;
        int result = 1;
        for (int i = 0; i < array.size(); i++) {
            result = 31 * result + array.keyAt(i);
            // Uses deepHashCode for the same reason, so groups that are equal under sparseEquals
            // also hash alike.
            result = 31 * result + Arrays.deepHashCode(new Object[]{array.valueAt(i)});
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Group{");
        builder.append("conditionKeys=");
        if (conditionKeys != null) {
            for (int i = 0; i < conditionKeys.size(); i++) {
                if (i > 0) {
                    builder.append(',');
                }
                Serializable[] keys = conditionKeys.valueAt(i);
                if (keys != null) {
                    builder.append(conditionKeys.keyAt(i));
                    builder.append(':');
                    builder.append(keys != null ? Arrays.toString(keys) : "null");
                }
            }
        } else {
            builder.append("[]");
        }
        builder.append(", matches=");
        if (matches != null) {
            for (int i = 0; i < matches.size(); i++) {
                if (i > 0) {
                    builder.append(',');
                }
                Group.ReferenceState match = matches.valueAt(i);
                builder.append(matches.keyAt(i));
                builder.append(':');
                builder.append(match);
            }
        } else {
            builder.append("[]");
        }
        builder.append(", count=");
        builder.append(count);
        builder.append('}');

        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelableUtils.writeSparseArray(dest, conditionKeys);
        ParcelableUtils.writeSparseArray(dest, matches);
        dest.writeLong(count);
    }

    /**
     * Checks whether this group references the given condition.
     */
    ReferenceState getReferenceState(int conditionId) {
        // Conditions without an entry count as UNREFERENCED.
        return matches.get(conditionId, ReferenceState.UNREFERENCED);
    }

    public ReferenceState getReferenceState(GroupCriteria criteria) {
        return getReferenceState(criteria.getId());
    }

    /**
     * Returns the combined reference state over all conditions of this group.
     */
    public ReferenceState getReferenceState() {
        // A first state of PARTIALLY_REFERENCED ends the scan. Otherwise any later partial state,
        // or any state differing from the first, makes the result PARTIALLY_REFERENCED. For
        // example REFERENCED, REFERENCED gives REFERENCED, while REFERENCED, UNREFERENCED gives
        // PARTIALLY_REFERENCED. With no entries the result is UNREFERENCED.
        ReferenceState grpState = null;
        if (matches.size() > 0) {
            grpState = matches.valueAt(0);
            if (grpState != ReferenceState.PARTIALLY_REFERENCED) {
                for (int i = 1; i < matches.size(); i++) {
                    switch (matches.valueAt(i)) {
                        case REFERENCED:
                            if (grpState == ReferenceState.UNREFERENCED) {
                                grpState = ReferenceState.PARTIALLY_REFERENCED;
                            }
                            break;
                        case UNREFERENCED:
                            if (grpState == ReferenceState.REFERENCED) {
                                grpState = ReferenceState.PARTIALLY_REFERENCED;
                            }
                            break;
                        case PARTIALLY_REFERENCED:
                            grpState = ReferenceState.PARTIALLY_REFERENCED;
                            break;
                    }
                }
            }
        }
        if (grpState == null) {
            grpState = ReferenceState.UNREFERENCED;
        }
        return grpState;
    }

    public Serializable[] getConditionKey(int conditionId) {
        // Returns null for an id with no keys, such as a condition that had no group columns.
        return conditionKeys.get(conditionId);
    }
}
