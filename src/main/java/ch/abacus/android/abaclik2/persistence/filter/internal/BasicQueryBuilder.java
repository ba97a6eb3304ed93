/*
 * Holds the shared state and text helpers for turning a Filter's condition tree into an SQL
 * statement. The constructor walks the tree once and records a table alias for every condition id.
 * The root and its sub-conditions get the primary alias, and each Reference opens a new generated
 * alias that its own sub-tree inherits. The protected tables, primaryPredicates and out buffer
 * hold the statement being built; clear empties them but keeps the alias maps, so the same builder
 * can emit again for the same filter. Column placeholders in condition expressions are expanded by
 * substituteColsInExpr in three passes: foreign {id:col}, indexed {n}, then named {col}. Quoted
 * literals are never rewritten.
 */
package ch.abacus.android.abaclik2.persistence.filter.internal;

import android.util.SparseArray;

import ch.abacus.android.abaclik2.persistence.filter.Filter;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.persistence.SQLiteUtils;

import com.google.common.collect.BiMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BasicQueryBuilder {
    public BasicQueryBuilder(Filter filter, String primaryTableAlias) {
        this.filter = filter;
        this.primaryTableAlias = primaryTableAlias;
        // Field initializers run before this constructor body even though they are declared
        // further down, so conditionTables and tableRefs already exist when the tree is walked
        // here.
        initMetadata(filter.rootCondition, primaryTableAlias);
    }

    public String getStatement() {
        return out.toString();
    }

    /**
     * conditionTables and tableRefs are deliberately left untouched, so aliases assigned at
     * construction stay valid after clearing.
     */
    public void clear() {
        tables.clear();
        primaryPredicates.clear();
        out.setLength(0);
    }

    protected String getTableAlias(Reference reference) {
        // The alias is looked up by the id of the reference's own condition and is null if that id
        // was never registered by initMetadata.
        return getConditionTableAlias(reference.condition.id);
    }

    /**
     * Each predicate is wrapped in its own parentheses, so an OR inside one predicate cannot bind
     * across the AND. For example, ["a = 1", "b = 2"] becomes "(a = 1)\nAND (b = 2)". An empty
     * collection appends nothing, and a blank predicate throws IllegalArgumentException.
     */
    protected static void appendPredicates(StringBuilder out, Collection<CharSequence> predicates) {
        if (!predicates.isEmpty()) {
            out.append('(');
            out.append(StringUtils.implode(
                    predicates,
                    ")\nAND (",
                    new StringUtils.Appender<CharSequence>() {
                        @Override
                        public void append(StringBuilder out, CharSequence v) {
                            if (StringUtils.isNullOrBlank(v)) {
                                throw new IllegalArgumentException("Blank predicate");
                            }
                            out.append(v);
                        }
                    }));
            out.append(')');
        }
    }

    // join the specified table
    // optionally add ON clause to refine join if predicate is non-empty
    protected static void joinTable(
            StringBuilder out,
            Reference reference,
            String tableAlias,
            Collection<CharSequence> predicates) {
        // An optional reference becomes a LEFT JOIN, which keeps primary rows that have no match.
        // Any other reference becomes an INNER JOIN, which drops those rows.
        out.append(reference.optional? "\nLEFT JOIN " : "\nINNER JOIN ");
        out.append(SQLiteUtils.quoteName(reference.condition.table));
        out.append(' ');
        out.append(tableAlias);

        // With no predicates the join gets no ON clause at all, so any join condition must already
        // be in predicates.
        if (!predicates.isEmpty()) {
            out.append(" ON ");
            appendPredicates(out, predicates);
        }
    }

    /**
     * Builds one equality per column pair, pairing reference.cols[i] with
     * reference.foreignCols[i]. The two arrays are read in parallel, so foreignCols and any
     * expression arrays must be at least as long as cols. For example, cols ["id"] and foreignCols
     * ["owner_id"] with aliases A and B yield "B.<quoted owner_id> = A.<quoted id>". Here A is
     * colTableAlias and B is foreignKeyTableAlias.
     */
    protected void addTablePredicates(
            String colTableAlias,
            Reference reference,
            String foreignKeyTableAlias,
            Collection<CharSequence> predicates) {
        for (int i = 0; i < reference.cols.length; ++i) {
            String primaryCol = reference.cols[i];
            String foreignKeyCol = reference.foreignCols[i];
            // The primary side takes its optional expression from the referenced condition's
            // colExprs, while the foreign side takes it from the reference's own exprs.
            String primaryColExpr = reference.condition.colExprs != null? reference.condition.colExprs[i] : null;
            String foreignKeyColExpr = reference.exprs != null? reference.exprs[i] : null;

            String primaryColRef = getFinalColExpr(primaryColExpr, colTableAlias, primaryCol);
            String foreignKeyColRef = getFinalColExpr(foreignKeyColExpr, foreignKeyTableAlias, foreignKeyCol);
            predicates.add(foreignKeyColRef + " = " + primaryColRef);
        }
    }

    /**
     * Keys are aliases and values are expressions: {"total" -> "SUM(x)"} emits "SUM(x) AS total",
     * and a null key emits the bare expression. Columns are comma-separated in the map's iteration
     * order.
     */
    public static void appendProjection(StringBuilder out, Map<String, String> projection) {
        StringUtils.implode(out, projection.entrySet(), ",", new StringUtils.Appender<Map.Entry<String, String>>() {
            @Override
            public void append(StringBuilder out, Map.Entry<String, String> v) {
                out.append(v.getValue());

                if (v.getKey() != null) {
                    out.append(" AS ");
                    out.append(v.getKey());
                }
            }
        });
    }

    /**
     * Emits, in the same order as appendProjection, the name each projected column is visible
     * under: the alias when one exists, otherwise the expression itself.
     */
    public static void appendAliases(StringBuilder out, Map<String, String> projection) {
        StringUtils.implode(out, projection.entrySet(), ",", new StringUtils.Appender<Map.Entry<String, String>>() {
            @Override
            public void append(StringBuilder out, Map.Entry<String, String> v) {
                if (v.getKey() != null) {
                    out.append(v.getKey());
                } else {
                    out.append(v.getValue());
                }
            }
        });
    }

    /**
     * Only the column is quoted; the table part is appended as given, because it is normally a
     * generated alias.
     */
    public static String getFullyQualifiedCols(String table, String col) {
        if (table == null || col == null) throw new NullPointerException();
        return table + "." + SQLiteUtils.quoteName(col);
    }

    /**
     * Returns col qualified with table and possibly transformed by {@code expr}
     */
    public String getFinalColExpr(String expr, String table, String col) {
        // When table is null the column is left unqualified, and only the placeholders in expr are
        // expanded.
        if (table != null) col = getFullyQualifiedCols(table, col);
        if (expr != null) {
            StringBuilder sb = new StringBuilder();
            // The qualified column becomes placeholder {0}, and table qualifies any named {col}
            // placeholders. For example, "LOWER({0})" with table T and column name becomes
            // "LOWER((T.<quoted name>))".
            substituteColsInExpr(sb, table, expr, Collections.singletonList(col));
            return sb.toString();
        } else {
            return col;
        }
    }

    /**
     * Relocates expressions by changing condition ids according to the mapping
     * of newToOld, e.g. `{0:foo} = {1:bar}`, with newToOld = {1->0, 2->1}
     * becomes `{1:foo} = {2:bar}`. The references in the expression must have
     * an old id for newToOld to map to, otherwise an IllegalStateException is
     * thrown.
     */
    public static void relocateExpressions(
            StringBuilder sb,
            String expr,
            final BiMap<Integer, Integer> newToOld) {
        // Only foreign {id:col} placeholders are rewritten. Indexed and named placeholders and
        // quoted literals are copied unchanged, so the expression can be substituted later with
        // the new ids.
        substituteInNonLiterals(
                sb,
                FOREIGN_COL_REF_PATTERN,
                FOREIGN_COL_REF_PATTERN_SUBSTITUTION_GROUP,
                expr,
                new StringUtils.ReplaceCallback() {
                    @Override
                    public void appendReplacement(Matcher matcher, StringBuilder out) {
                        int id = Integer.parseInt(matcher.group(FOREIGN_COL_REF_PATTERN_ID_GROUP));
                        String col = matcher.group(FOREIGN_COL_REF_PATTERN_COL_GROUP);
                        // The inverse view of the BiMap maps an old id back to the unique new id
                        // that points to it.
                        Integer newId = newToOld.inverse().get(id);
                        if (newId == null) {
                            throw new IllegalStateException("Missing relocated condition for " + matcher.group());
                        }
                        out.append('{');
                        out.append(newId);
                        out.append(':');
                        out.append(col);
                        out.append('}');
                    }
                });
    }

    /**
     * Substitutes column expressions in {@code expr} with the actual columns,
     * qualified with the specified table aliases, to the StringBuilder {@code
     * sb}. This does by no means parse full SQL expressions, so take care
     * writing column expressions. Content of quoted literals is left untouched.
     * Column expressions must be surrounded by '{}' and may be one of:
     * <ul>
     *     <li>
     *         Foreign column references: {id:col}, qualified with the table
     *         alias of the condition with that id.
     *     </li>
     *     <li>
     *         Local indexed column references: {0}, {1}, {2}, ...
     *         These are substituted with the specified columns by their order,
     *         e.g. {0} = the first column, {1} = the second, etc.
     *     </li>
     *     <li>
     *         Named column references: {col}, qualified with {@code colTable}.
     *     </li>
     * </ul>
     */
    public void substituteColsInExpr(
            StringBuilder sb,
            String colTable,
            String expr,
            List<String> cols) {
        // The order of the passes matters. \w also matches digits, so running the named pass
        // before the indexed pass would treat {0} as a column literally named 0. The foreign pass
        // comes first because its {id:col} form contains a colon that neither later pattern
        // accepts.
        StringBuilder out = new StringBuilder();
        StringBuilder out2 = new StringBuilder();
        // Capacity is only a growth guess: expanded placeholders are usually longer than the
        // placeholder text they replace.
        out.ensureCapacity(expr.length() * 2);

        // expand foreign key references
        substituteInNonLiterals(
                out,
                FOREIGN_COL_REF_PATTERN,
                FOREIGN_COL_REF_PATTERN_SUBSTITUTION_GROUP,
                expr,
                foreignColRefReplaceCallback);

        // expand locally indexed column references, e.g. {0}, {1},...
        out2.ensureCapacity(out.length() * 2);
        // Indexed placeholders are resolved against cols by position, so {1} needs at least two
        // columns or the callback throws.
        substituteInNonLiterals(
                out2,
                COL_REF_PATTERN,
                COL_REF_PATTERN_SUBSTITUTION_GROUP,
                out,
                new LocalIndexedColReplaceCallback(cols));

        // expand named column references, e.g. {col1}, {col2}, ...
        substituteInNonLiterals(
                sb,
                COL_NAME_REF_PATTERN,
                COL_NAME_REF_PATTERN_SUBSTITUTION_GROUP,
                out2,
                new LocalNamedColReplaceCallback(colTable));
    }

    /**
     * Substitutes named column references in {@code expr} with the columns
     * mapped to those names in {@code cols}.
     */
    public static void substituteNamedColsInExpr(StringBuilder sb, String expr, Map<String, String> cols) {
        // Unlike substituteColsInExpr, names here are looked up in the map rather than qualified
        // with a table. An unknown name throws and lists the available aliases.
        substituteInNonLiterals(
                sb,
                COL_NAME_REF_PATTERN,
                COL_NAME_REF_PATTERN_SUBSTITUTION_GROUP,
                expr,
                new ColNameRefReplaceCallback(cols));
    }

    /**
     * Replaces all occurrences of 'pattern' in 's' with 'replacement'.
     *
     * <p>Similar to Pattern.matcher(s).replaceAll(replacement), except that
     * content quoted with backticks, double quotes or single quotes is copied
     * as is and not scanned for matches.
     */
    private static void substituteInNonLiterals(
            StringBuilder out,
            Pattern pattern,
            int group,
            CharSequence s,
            StringUtils.ReplaceCallback replacement) {
        // We harvest the input for potential literals as they can encompass
        // arbitrary substrings that might otherwise match pattern.
        // Other marker characters inside a literal are ignored until its
        // end marker is found.
        char literalEndMarker = 0;
        // prevChar and activeLiteralStart tell a doubled marker apart from an empty literal.
        // Tracing 'it''s' shows the doubled quote closes the first literal at the third character
        // and opens a second one at the next, so both parts are copied verbatim.
        char prevChar = 0;
        int activeLiteralStart = 0;
        int lastAppendStart = 0;
        int i = 0;
        // Only stretches outside literals are passed to replaceAll, so a placeholder written
        // inside quotes, such as '{0}', stays as text.
        for (; i < s.length(); ++i) {
            final char c = s.charAt(i);

            boolean charIsStartOrEndMarker = false;
            switch (c) {
                case '\'':
                case '"':
                case '`':
                    charIsStartOrEndMarker = true;
                    break;
            }

            if (charIsStartOrEndMarker) {
                if (literalEndMarker == 0) {
                    // a start marker found, push input before the start marker
                    // onto output and enter literal mode
                    if (lastAppendStart < i) {
                        // Non-literal text is flushed through the pattern replacement only when a
                        // literal opens, so a placeholder is never split across two flushes unless
                        // a quote sits inside it.
                        StringUtils.replaceAll(out, pattern, group, s.subSequence(lastAppendStart, i), replacement);
                        lastAppendStart = i;
                    }

                    activeLiteralStart = i;
                    literalEndMarker = c;
                } else if (c == literalEndMarker) {
                    // A marker directly following another marker does not
                    // end the literal, unless the literal is empty.
                    if (c != prevChar || activeLiteralStart == i - 1) {
                        // The literal is terminated, push the literal onto the
                        // output without processing it.
                        if (lastAppendStart < i) {
                            // The range ends at i + 1 so the closing marker is copied together
                            // with the literal body.
                            out.append(s, lastAppendStart, i + 1);
                            lastAppendStart = i + 1;
                        }

                        activeLiteralStart = 0;
                        literalEndMarker = 0;
                    }
                }
            }

            prevChar = c;
        }

        // If we finish running on literal input, push the literal tail onto
        // out without further processing.
        if (lastAppendStart < s.length()) {
            // An unterminated literal copies everything from its opening marker verbatim. For
            // example, "{0} = 'x" has {0} replaced and "'x" left as is.
            switch (literalEndMarker) {
                case '`':
                case '\'':
                case '"':
                    out.append(s, lastAppendStart, s.length());
                    break;
                default:
                    StringUtils.replaceAll(
                            out,
                            pattern,
                            group,
                            s.subSequence(lastAppendStart, s.length()),
                            replacement);
                    break;
            }
        }
    }

    /**
     * Each reference gets a fresh alias before its condition tree is registered, so everything
     * under a reference resolves to the joined table.
     */
    private void initMetadata(Reference reference) {
        String refTable = createTableRef(reference);
        initMetadata(reference.condition, refTable);
    }

    private void initMetadata(Condition condition, String tableRef) {
        // Condition ids must be unique across the whole tree, including referenced sub-trees,
        // because aliases are keyed by id alone. SparseArray.get yields null for an absent key.
        if (conditionTables.get(condition.id) != null) {
            throw new IllegalStateException("Duplicate condition id: " + condition.id);
        }
        conditionTables.append(condition.id, tableRef);

        if (condition.subConditions != null) {
            for (Condition subCondition : condition.subConditions) {
                // Sub-conditions inherit the parent's alias, so their columns refer to the same
                // table instance as the parent.
                initMetadata(subCondition, tableRef);
            }
        }

        if (condition.references != null) {
            for (Reference reference : condition.references) {
                initMetadata(reference);
            }
        }
    }

    private String getFullyQualifiedConditionColumn(int id, String col) {
        String table = getConditionTableAlias(id);
        return getFullyQualifiedCols(table, col);
    }

    private String createTableRef(Reference reference) {
        // The alias number is the count of aliases created so far, so the first reference gets "
        // Ref0" and the second " Ref1". Note the leading space in the alias text.
        String ref = " Ref" + tableRefs.size();
        String prevTable = tableRefs.put(ref, reference.condition.table);
        if (prevTable != null) {
            throw new IllegalStateException("Duplicate table reference: " + ref + " AS " + prevTable);
        }
        return ref;
    }

    private String getConditionTableAlias(int id) {
        return conditionTables.get(id);
    }

    /**
     * Checks only that each {id:col} names a condition present in the filter. Column names and
     * indexed or named placeholders are not checked.
     */
    public static void validateExpr(final Filter filter, String expr) {
        StringUtils.findAll(
                FOREIGN_COL_REF_PATTERN,
                expr,
                new StringUtils.MatcherCallback() {
                    @Override
                    public void onMatch(Matcher match) {
                        int id = Integer.parseInt(match.group(FOREIGN_COL_REF_PATTERN_ID_GROUP));
                        String col = match.group(FOREIGN_COL_REF_PATTERN_COL_GROUP);
                        Condition condition = filter.findCondition(id);
                        if (condition == null) {
                            throw new IllegalStateException("Missing condition for " + match.group());
                        }
                    }
                });
    }

    protected final Filter filter;
    protected final String primaryTableAlias;

    /**
     * An ArrayList keeps join clauses in the order they are added, which the FROM clause relies on
     * when later joins refer to earlier aliases.
     */
    protected final Collection<CharSequence> tables = new ArrayList<>();
    /**
     * A LinkedHashSet drops identical predicate strings while keeping the order in which the first
     * copies were added.
     */
    protected final Collection<CharSequence> primaryPredicates = new LinkedHashSet<>();
    protected StringBuilder out = new StringBuilder();

    // matches: {123:foo}, {0:foo}
    private static final Pattern FOREIGN_COL_REF_PATTERN =
            Pattern.compile("(?!\\\\)\\{\\s*(\\d+):(\\w+)\\s*?(?!\\\\)\\}");
    /**
     * Group 0 is the whole match, so the braces and any spaces inside them, as in "{ 1:foo }", are
     * replaced together.
     */
    private static final int FOREIGN_COL_REF_PATTERN_SUBSTITUTION_GROUP = 0;
    private static final int FOREIGN_COL_REF_PATTERN_COL_GROUP = 2;
    private static final int FOREIGN_COL_REF_PATTERN_ID_GROUP = 1;

    // matches: {123}, {0}
    private static final Pattern COL_REF_PATTERN =
            Pattern.compile("(?!\\\\)\\{\\s*(\\d+)\\s*?(?!\\\\)\\}");
    private static final int COL_REF_PATTERN_SUBSTITUTION_GROUP = 0;
    private static final int COL_REF_PATTERN_INDEX_GROUP = 1;

    // matches: {foo}
    private static final Pattern COL_NAME_REF_PATTERN =
            Pattern.compile("(?!\\\\)\\{\\s*(\\w+)\\s*?(?!\\\\)\\}");
    private static final int COL_NAME_REF_PATTERN_SUBSTITUTION_GROUP = 0;
    private static final int COL_NAME_REF_PATTERN_NAME_GROUP = 1;

    /**
     * A single instance is reused, since the callback only reads the alias map of this builder.
     */
    private final ForeignColRefReplaceCallback foreignColRefReplaceCallback = new ForeignColRefReplaceCallback();

    /**
     * Maps a condition id to its table alias: the primary alias for the root tree, or a " RefN"
     * alias for each referenced tree.
     */
    private final SparseArray<String> conditionTables = new SparseArray<>();
    /**
     * Maps a generated alias to the table name; its size drives the numbering in createTableRef.
     */
    private final Map<String, String> tableRefs = new HashMap<>();

    private class ForeignColRefReplaceCallback implements StringUtils.ReplaceCallback {
        @Override
        public void appendReplacement(Matcher matcher, StringBuilder out) {
            int id = Integer.parseInt(matcher.group(FOREIGN_COL_REF_PATTERN_ID_GROUP));
            String foreignCol = matcher.group(FOREIGN_COL_REF_PATTERN_COL_GROUP);
            foreignCol = getFullyQualifiedConditionColumn(id, foreignCol);
            if (foreignCol == null) {
                throw new IllegalArgumentException("Failed to substitute column expression '" +
                        matcher.group() + "': No such condition with id " + id);
            }
            // The qualified column is wrapped in parentheses. For example, {2:name} with condition
            // 2 aliased " Ref1" becomes "( Ref1.<quoted name>)".
            out.append('(');
            out.append(foreignCol);
            out.append(')');
        }
    }

    /**
     * Qualifies named column references with {@code table}.
     */
    private static class LocalNamedColReplaceCallback implements StringUtils.ReplaceCallback {
        public LocalNamedColReplaceCallback(String table) {
            this.table = table;
        }

        @Override
        public void appendReplacement(Matcher matcher, StringBuilder out) {
            // The table is appended unquoted while the name is quoted. For example, {title} with
            // table T becomes "(T.<quoted title>)".
            out.append('(');
            out.append(table);
            out.append('.');
            SQLiteUtils.quoteName(out, matcher.group(COL_NAME_REF_PATTERN_NAME_GROUP));
            out.append(')');
        }

        private final String table;
    }

    private static class ColNameRefReplaceCallback implements StringUtils.ReplaceCallback {
        public ColNameRefReplaceCallback(Map<String, String> cols) {
            this.cols = cols;
        }

        @Override
        public void appendReplacement(Matcher matcher, StringBuilder out) {
            String name = matcher.group(COL_NAME_REF_PATTERN_NAME_GROUP);
            // Map keys are the placeholder names and values are the full column expressions, which
            // are inserted unchanged apart from the surrounding parentheses.
            String col = cols.get(name);
            if (col == null) {
                throw new IllegalArgumentException(
                        "No column with alias: '" + name + "', candidates are: \n" +
                        StringUtils.implode(cols.entrySet(), "\n", new EntryAppender()));
            }
            out.append('(');
            out.append(col);
            out.append(')');
        }

        private static class EntryAppender
                implements StringUtils.Appender<Map.Entry<String, String>>
        {
                @Override
                public void append(
                        StringBuilder sb,
                        Map.Entry<String, String> v) {
                    sb.append(v.getKey());
                    sb.append(" => ");
                    sb.append(v.getValue());
                }
        }

        private final Map<String, String> cols;
    }

    private static class LocalIndexedColReplaceCallback implements StringUtils.ReplaceCallback {
        public LocalIndexedColReplaceCallback(List<String> cols) {
            this.cols = cols;
        }

        @Override
        public void appendReplacement(Matcher matcher, StringBuilder out) {
            // The pattern admits only digits, so no negative index can occur and only the upper
            // bound needs checking. A digit run too long for an int makes parseInt throw
            // NumberFormatException.
            int n = Integer.parseInt(matcher.group(COL_REF_PATTERN_INDEX_GROUP));
            if (n >= cols.size()) {
                throw new IllegalArgumentException(
                        "Column index " + n + " in expression is out of bounds, "+
                        "having " + cols.size() + " columns: " + matcher.group(COL_REF_PATTERN_SUBSTITUTION_GROUP));
            }
            String col = cols.get(n);
            out.append('(');
            out.append(col);
            out.append(')');
        }

        private final List<String> cols;
    }
}
