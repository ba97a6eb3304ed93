/*
 * Links a condition's table to another table and carries the condition applied to that other
 * table. The query builders pass that condition with the referenced table's alias. The object goes
 * into a Parcel field by field and is read back in the same order, with the nested condition as a
 * Parcelable. clone copies it through ParcelableUtils.deepCopy.
 */
package ch.abacus.android.abaclik2.persistence.filter.internal;

import android.os.Parcel;
import android.os.Parcelable;

import ch.abacus.android.lib.util.android.ParcelableUtils;

public final class Reference implements Parcelable, Comparable<Reference>, Cloneable {

    public boolean optional;
    public String[] cols;
    public String[] foreignCols;
    public String[] exprs;
    /**
     * Walked recursively by the query builders against the referenced table's alias.
     */
    public Condition condition;

    @Override
    public int compareTo(Reference another) {
        // equals is not overridden here, so only the same instance compares as 0. Other references
        // are ordered by identity hash codes, an order that has nothing to do with their content.
        if (equals(another)) {
            return 0;
        }
        return Integer.compare(System.identityHashCode(this), System.identityHashCode(another));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is stored as one byte because Parcel is read here with readByte; the write
        // order must match the read order in createFromParcel.
        dest.writeByte((byte) (optional ? 1 : 0));
        dest.writeStringArray(cols);
        dest.writeStringArray(foreignCols);
        dest.writeStringArray(exprs);
        dest.writeParcelable(condition, 0);
    }

    public static final Creator<Reference> CREATOR = new ClassLoaderCreator<Reference>() {

        @Override
        public Reference createFromParcel(Parcel source, ClassLoader loader) {
            Reference ref = new Reference();
            ref.optional = (source.readByte() != 0);
            ref.cols = source.createStringArray();
            ref.foreignCols = source.createStringArray();
            ref.exprs = source.createStringArray();
            // The given loader is used so the nested condition's class can be found.
            ref.condition = source.readParcelable(loader);
            return ref;
        }

        @Override
        public Reference[] newArray(int size) {
            return new Reference[size];
        }

        @Override
        public Reference createFromParcel(Parcel source) {
            // Without a loader, this class's own loader is used to read the nested condition.
            return createFromParcel(source, Reference.class.getClassLoader());
        }
    };

    @Override
    public Reference clone() {
        return ParcelableUtils.deepCopy(this);
    }
}
