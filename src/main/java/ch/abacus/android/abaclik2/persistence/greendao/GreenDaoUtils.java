/*
 * Static helpers for greenDAO queries. They bind string arguments by position, collect column
 * names from properties, and apply a list of conditions to a QueryBuilder, joined by AND or by OR.
 */
package ch.abacus.android.abaclik2.persistence.greendao;

import java.util.List;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.CountQuery;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class GreenDaoUtils {

    /**
     * Raw SQL condition "1", which is always true, so it can serve as a neutral placeholder
     * condition.
     */
    public static final WhereCondition TRUE = new WhereCondition.StringCondition("1");

    public static <T> void setParameters(Query<T> query, String[] args) {
        // A null array leaves the query's parameters untouched; otherwise the arguments bind to
        // indexes 0, 1, 2 in array order.
        if (args == null) return;
        int i = 0;
        for (String arg : args) {
            query.setParameter(i, arg);
            i++;
        }
    }

    public static <T> void setParameters(CountQuery<T> query, String[] args) {
        if (args == null) return;
        int i = 0;
        for (String arg : args) {
            query.setParameter(i, arg);
            i++;
        }
    }

    // naive impl, does not check arrays
    public static String[] getColumnNames(Property[] propertys) {
        String[] columns = new String[propertys.length];
        for (int i = 0; i < propertys.length; i++) {
            columns[i] = propertys[i].columnName;
        }
        return columns;
    }

    public static <T> void where(QueryBuilder<T> qb, List<WhereCondition> wheres) {
        // An empty list adds nothing. Otherwise the first condition is the required argument and
        // the rest are varargs, e.g. three conditions give where(c0, c1, c2).
        switch (wheres.size()) {
            case 0:
                break;
            case 1:
                qb.where(wheres.get(0));
                break;
            default:
                qb.where(wheres.get(0), wheres.subList(1, wheres.size()).toArray(new WhereCondition[wheres.size() - 1]));
        }
    }

    public static <T> void whereOr(QueryBuilder<T> qb, List<WhereCondition> wheres) {
        // whereOr takes at least two conditions, so a single one goes through plain where. Three
        // or more pass the tail as varargs, e.g. four give whereOr(c0, c1, c2, c3).
        switch (wheres.size()) {
            case 0:
                break;
            case 1:
                qb.where(wheres.get(0));
                break;
            case 2:
                qb.whereOr(wheres.get(0), wheres.get(1));
                break;
            default:
                qb.whereOr(wheres.get(0), wheres.get(1), wheres.subList(2, wheres.size()).toArray(new WhereCondition[wheres.size() - 2]));
        }
    }
}
