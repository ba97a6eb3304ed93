/*
 * Collects SQL text in one StringBuilder through chained append calls. Identifiers are quoted with
 * SQLiteUtils.quoteName, and Java values become SQL constants with SQLiteUtils.toConstExpr.
 * toString returns the text built so far. Static helpers write collections as bracketed,
 * comma-separated constant lists such as (1,2,3), and the instance array methods hand their work
 * to them.
 */
package ch.abacus.android.abaclik2.persistence.filter.internal;

import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.persistence.SQLiteUtils;

import com.google.common.primitives.Ints;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("unused")
public class RawStatementBuilder {

    /**
     * The only state; it is never reset, so each instance builds one statement.
     */
    private StringBuilder statement = new StringBuilder();

    public RawStatementBuilder append(char c) {
        statement.append(c);
        return this;
    }

    /**
     * Written as given, with no quoting or escaping.
     */
    public RawStatementBuilder append(CharSequence expr) {
        statement.append(expr);
        return this;
    }

    public RawStatementBuilder appendName(String name) {
        SQLiteUtils.quoteName(statement, name);
        return this;
    }

    /**
     * Each part is quoted on its own and joined by dots, so ("t","c") gives the two quoted names
     * around a '.'. Empty varargs throw.
     */
    public RawStatementBuilder appendName(String... names) {
        if (names.length == 0) throw new IllegalArgumentException();

        for (int i = 0; i < names.length; i++) {
            if (i > 0) statement.append('.');
            SQLiteUtils.quoteName(statement, names[i]);
        }

        return this;
    }

    /**
     * Takes one alias per column in step with colNames, so aliases must be at least as long, or
     * next() throws NoSuchElementException. A null tableAlias leaves the names unqualified.
     */
    public RawStatementBuilder appendColumnNames(String tableAlias, List<String> colNames, List<String> aliases) {
        Iterator<String> aliasIter = (aliases != null ? aliases.iterator() : null);
        StringUtils.implode(statement, colNames, ",", new StringUtils.Appender<String>() {
            @Override
            public void append(StringBuilder out, String colName) {
                if (tableAlias != null) {
                    SQLiteUtils.quoteName(out, tableAlias);
                    out.append('.');
                }
                SQLiteUtils.quoteName(out, colName);
                if (aliasIter != null) {
                    out.append(" AS ");
                    SQLiteUtils.quoteName(out, aliasIter.next());
                }
            }
        });
        return this;
    }

    public RawStatementBuilder appendColumnNames(String tableAlias, List<String> colNames) {
        // No aliases, so no AS clauses are written.
        return appendColumnNames(tableAlias, colNames, null);
    }

    public RawStatementBuilder appendColumnNames(List<String> colNames) {
        return appendColumnNames(null, colNames);
    }

    public RawStatementBuilder appendColumnName(String tableAlias, String colName, String alias) {
        // Wraps the single name and alias in one-element lists to reuse the list form.
        return appendColumnNames(tableAlias, Collections.singletonList(colName), Collections.singletonList(alias));
    }

    public RawStatementBuilder appendColumnName(String tableAlias, String colName) {
        return appendColumnNames(tableAlias, Collections.singletonList(colName), null);
    }

    public RawStatementBuilder appendColumnName(String colName) {
        return appendColumnNames(null, Collections.singletonList(colName), null);
    }

    public RawStatementBuilder appendValue(String value) {
        statement.append(SQLiteUtils.toConstExpr(value));
        return this;
    }


    public RawStatementBuilder appendValue(char value) {
        // A char is turned into a one-character string, so it is written as a string constant, not
        // a number.
        statement.append(SQLiteUtils.toConstExpr(Character.toString(value)));
        return this;
    }

    public RawStatementBuilder appendValue(Integer value) {
        statement.append(SQLiteUtils.toConstExpr(value));
        return this;
    }

    public RawStatementBuilder appendValue(Long value) {
        statement.append(SQLiteUtils.toConstExpr(value));
        return this;
    }

    public RawStatementBuilder appendValue(Boolean value) {
        statement.append(SQLiteUtils.toConstExpr(value));
        return this;
    }

    public RawStatementBuilder appendValue(Date value) {
        statement.append(SQLiteUtils.toConstExpr(value));
        return this;
    }

    public RawStatementBuilder appendStringArray(String[] value) {
        toConstStringArrayExpr(statement, value);
        return this;
    }

    public RawStatementBuilder appendStringArray(Iterable<String> values) {
        toConstStringArrayExpr(statement, values);
        return this;
    }

    public RawStatementBuilder appendIntegerArray(int[] value) {
        toConstIntegerArrayExpr(statement, value);
        return this;
    }

    public RawStatementBuilder appendIntegerArray(Iterable<Integer> values) {
        toConstIntegerArrayExpr(statement, values);
        return this;
    }

    @Override
    public String toString() {
        return statement.toString();
    }

    /**
     * The brackets are written around whatever the iterable holds; each element goes through
     * toConstExpr.
     */
    public static void toConstStringArrayExpr(StringBuilder out, Iterable<String> values) {
        out.append('(');
        StringUtils.implode(out, values, ",", new StringUtils.Appender<String>() {
            @Override
            public void append(StringBuilder out, String value) {
                String expr = SQLiteUtils.toConstExpr(value);
                out.append(expr);
            }
        });
        out.append(')');
    }

    public static void toConstIntegerArrayExpr(StringBuilder out, Iterable<Integer> values) {
        out.append('(');
        StringUtils.implode(out, values, ",", new StringUtils.Appender<Integer>() {
            @Override
            public void append(StringBuilder out, Integer value) {
                String expr = SQLiteUtils.toConstExpr(value);
                out.append(expr);
            }
        });
        out.append(')');
    }

    public static void toConstStringArrayExpr(StringBuilder out, String[] values) {
        // Arrays.asList wraps the array without copying it, so the Iterable form does the writing.
        toConstStringArrayExpr(out, Arrays.asList(values));
    }

    public static void toConstIntegerArrayExpr(StringBuilder out, int[] values) {
        out.append('(');
        // Guava's Ints.asList gives a boxed List view of the int array, so each element reaches
        // toConstExpr as an Integer.
        StringUtils.implode(out, Ints.asList(values), ",", new StringUtils.Appender<Integer>() {
            @Override
            public void append(StringBuilder out, Integer value) {
                String expr = SQLiteUtils.toConstExpr(value);
                out.append(expr);
            }
        });
        out.append(')');
    }

    public static CharSequence toConstStringArrayExpr(String[] values) {
        // Builds in a fresh buffer and returns it as the result.
        StringBuilder out = new StringBuilder();
        toConstStringArrayExpr(out, values);
        return out;
    }

    public static CharSequence toConstIntegerArrayExpr(int[] values) {
        StringBuilder out = new StringBuilder();
        toConstIntegerArrayExpr(out, values);
        return out;
    }

}
