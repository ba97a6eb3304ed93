/*
 * A mutable node of a filter's condition tree, identified by id and tagged with one of the TYPE_
 * constants. Its table, columns with optional expressions, predicate with arguments, aliased extra
 * columns, nested sub-conditions and references to other tables each describe part of a query. The
 * Parcelable implementation writes and reads every field in a fixed order, so a whole tree can
 * cross Android component boundaries. clone delegates to ParcelableUtils.deepCopy.
 */
package ch.abacus.android.abaclik2.persistence.filter.internal;

import android.os.Parcel;
import android.os.Parcelable;

import ch.abacus.android.lib.util.android.ParcelableUtils;

public final class Condition
        implements Parcelable, Comparable<Condition>, Cloneable {
    public static final int TYPE_REGULAR = 1;
    public static final int TYPE_GROUP = 2;
    public static final int TYPE_GROUP_ENTRY = 3;

    /**
     * Used as the key for table aliases when a query is built, so two conditions in one tree must
     * not share an id.
     */
    public int id;

    /**
     * Expected to hold TYPE_REGULAR, TYPE_GROUP or TYPE_GROUP_ENTRY, but the constructor accepts
     * any int without checking.
     */
    public int type;

    public String table;
    public Reference[] references;
    public String[] cols;

    // optional expressions applied to the corresponding cols
    public String[] colExprs;

    public String predicateExpr;
    public String[] predicateArgs;

    public String[] extraCols;

    // optional expressions applied to Condition.extraCols
    public String[] extraColExprs;

    // aliases for extra columns
    public String[] extraNames;

    public Condition[] subConditions;

    public boolean negate;

    public Condition(int id, int type) {
        this.id = id;
        this.type = type;
    }

    @Override
    public int compareTo(Condition another) {
        // equals is not overridden, so that check is identity. Otherwise the order follows id: ids
        // 3 and 5 give -1, and two distinct conditions with equal ids compare as 0.
        return equals(another)? 0 : (id < another.id? -1 : (id == another.id? 0 : 1));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Every field is written, and createFromParcel must read them in exactly this order. Null
        // string arrays come back as null through createStringArray.
        out.writeInt(id);
        out.writeInt(type);
        out.writeByte((byte) (negate? 1 : 0));

        out.writeString(table);
        out.writeStringArray(cols);
        out.writeStringArray(colExprs);
        out.writeString(predicateExpr);
        out.writeStringArray(predicateArgs);

        out.writeStringArray(extraCols);
        out.writeStringArray(extraColExprs);
        out.writeStringArray(extraNames);

        // The nested arrays come last and are written recursively, so a deep tree produces a
        // correspondingly nested parcel.
        out.writeParcelableArray(subConditions, 0);
        out.writeParcelableArray(references, 0);
    }

    @Override
    public Condition clone() {
        return ParcelableUtils.deepCopy(this);
    }

    public static final Creator<Condition> CREATOR =
            new ClassLoaderCreator<Condition>() {
                @Override
                public Condition createFromParcel(Parcel in, ClassLoader classLoader) {
                    // The -1 values are placeholders that the reads below immediately overwrite.
                    Condition out = new Condition(-1, -1);

                    out.id = in.readInt();
                    out.type = in.readInt();
                    // negate was written as 0 or 1, and any positive byte reads back as true.
                    out.negate = in.readByte() > 0;

                    out.table = in.readString();
                    out.cols = in.createStringArray();
                    out.colExprs = in.createStringArray();
                    out.predicateExpr = in.readString();
                    out.predicateArgs = in.createStringArray();

                    out.extraCols = in.createStringArray();
                    out.extraColExprs = in.createStringArray();
                    out.extraNames = in.createStringArray();

                    // The class loader is passed on, so nested Condition and Reference arrays are
                    // read back as typed arrays.
                    out.subConditions = ParcelableUtils.readParcelableArray(in, classLoader, Condition.class);
                    out.references = ParcelableUtils.readParcelableArray(in, classLoader, Reference.class);

                    return out;
                }

                @Override
                public Condition createFromParcel(Parcel in) {
                    // Without a given loader the class loader of Condition is used to read the nested
                    // Condition and Reference arrays.
                    return createFromParcel(in, Condition.class.getClassLoader());
                }

                @Override
                public Condition[] newArray(int size) {
                    return new Condition[size];
                }
            };
}
