/*
 * Describes a query filter as a tree of conditions rooted at rootCondition, linked through
 * sub-conditions and through the conditions held by references. Each condition takes an id from a
 * per-filter counter, so findCondition can locate any node by id with a depth-first search. As a
 * Parcelable the filter writes the counter, the primary key columns and the root condition in the
 * order the creator reads them back. The static helpers return SQL expression templates with a {0}
 * placeholder, and validate walks the tree handing every expression to BasicQueryBuilder.
 */
package ch.abacus.android.abaclik2.persistence.filter;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import ch.abacus.android.abaclik2.persistence.filter.internal.BasicQueryBuilder;
import ch.abacus.android.abaclik2.persistence.filter.internal.Condition;
import ch.abacus.android.abaclik2.persistence.filter.internal.Reference;

import java.util.TimeZone;

public class Filter implements Parcelable {
    /**
     * The two-argument form uses the given class loader for the root condition, and the
     * one-argument form falls back to this class's loader.
     */
    public static final Parcelable.Creator<Filter> CREATOR = new ClassLoaderCreator<Filter>() {
        @Override
        public Filter createFromParcel(Parcel source, ClassLoader loader) {
            Filter result = new Filter();
            // Restoring the counter keeps ids issued after unparcelling from colliding with ids
            // already in the tree.
            result.highestConditionId = source.readInt();
            result.primaryKeyCols = source.createStringArray();
            result.rootCondition = source.readParcelable(loader);
            return result;
        }

        @Override
        public Filter createFromParcel(Parcel source) {
            return createFromParcel(source, Filter.class.getClassLoader());
        }

        @Override
        public Filter[] newArray(int size) {
            return new Filter[size];
        }
    };
    private int highestConditionId = 0;
    /**
     * Field initializers run in order, so the counter is 0 here and a new filter's root always
     * gets id 1.
     */
    public Condition rootCondition = newCondition(Condition.TYPE_REGULAR);
    public String[] primaryKeyCols;

    public static String exprTimestampToDaySinceEpoch(TimeZone tz) {
        if (tz == null)
            tz = TimeZone.getDefault();
        // Shifts the millisecond value by the zone's raw offset, which ignores daylight saving,
        // then integer-divides by 86400000 ms per day. In UTC, 172800000 gives day 2.
        return "(({0} + " + tz.getRawOffset() + ") / 86400000)";
    }

    public static String exprTimestampToYear(TimeZone tz) {
        if (tz == null)
            tz = TimeZone.getDefault();
        // Applies the offset, then divides by 1000 because SQLite's unixepoch modifier expects
        // seconds.
        return "STRFTIME('%Y', DATETIME(({0} + " + tz.getRawOffset() + ")/1000, 'unixepoch'))";
    }

    public static String exprTimestampToMonth(TimeZone tz) {
        if (tz == null)
            tz = TimeZone.getDefault();
        return "STRFTIME('%Y/%m', DATETIME(({0} + " + tz.getRawOffset() + ")/1000, 'unixepoch'))";
    }

    public static String exprTimestampToWeek(TimeZone tz) {
        if (tz == null)
            tz = TimeZone.getDefault();
        // SQLite's %W is the week of the year with weeks starting on Monday, prefixed here by the
        // year.
        return "STRFTIME('%Y/%W', DATETIME(({0} + " + tz.getRawOffset() + ")/1000, 'unixepoch'))";
    }

    public Condition newCondition(int type) {
        return new Condition(newConditionId(), type);
    }

    public int newConditionId() {
        // The pre-increment makes ids start at 1, and each call returns a higher id than the last.
        return ++highestConditionId;
    }

    public Condition findCondition(int conditionId) {
        return findCondition(rootCondition, conditionId);
    }

    /**
     * Checks the node itself, then its sub-conditions, then the conditions of its references, and
     * returns the first match. Returns null when no node carries the id.
     */
    private static Condition findCondition(Condition condition, int conditionId) {
        if (condition.id == conditionId) {
            return condition;
        }
        if (condition.subConditions != null) {
            for (Condition subCondition : condition.subConditions) {
                Condition found = findCondition(subCondition, conditionId);
                if (found != null) {
                    return found;
                }
            }
        }
        if (condition.references != null) {
            for (Reference ref : condition.references) {
                if (ref.condition != null) {
                    Condition found = findCondition(ref.condition, conditionId);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(highestConditionId);
        dest.writeStringArray(primaryKeyCols);
        dest.writeParcelable(rootCondition, 0);
    }

    @Keep
    public void validate() {
        validate(this, rootCondition);
    }

    /**
     * Checks the node's predicate and column expressions first, then recurses into sub-conditions
     * and referenced conditions along with their reference expressions. Null expressions are
     * skipped.
     */
    private static void validate(final Filter filter, Condition cond) {
        if (cond.predicateExpr != null) {
            BasicQueryBuilder.validateExpr(filter, cond.predicateExpr);
        }
        if (cond.colExprs != null) {
            for (String expr : cond.colExprs) {
                if (expr != null) {
                    BasicQueryBuilder.validateExpr(filter, expr);
                }
            }
        }
        if (cond.subConditions != null) {
            for (Condition sub : cond.subConditions) {
                validate(filter, sub);
            }
        }
        if (cond.references != null) {
            for (Reference ref : cond.references) {
                validate(filter, ref.condition);
                if (ref.exprs != null) {
                    for (String expr : ref.exprs) {
                        if (expr != null) {
                            BasicQueryBuilder.validateExpr(filter, expr);
                        }
                    }
                }
            }
        }
    }
}
