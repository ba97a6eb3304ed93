/*
 * Holds a read-only map from placeholder tokens in SQL text to the SQL expressions that replace
 * them.
 */
package ch.abacus.android.abaclik2.persistence.macro;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

public class MacroRegistry {

    /**
     * {generateUuid} maps to a SQLite expression that builds a random lowercase string in
     * 8-4-4-4-12 hex groups, with 4 as the first digit of the third group and 8, 9, a or b as the
     * first digit of the fourth group.
     */
    public static final Map<String, String> MAP = ImmutableMap.<String, String>builder()

            .put("{generateUuid}", "LOWER(HEX(RANDOMBLOB(4)))\n" +
                    "    || '-'\n" +
                    "    || LOWER(HEX(RANDOMBLOB(2)))\n" +
                    "    || '-4'\n" +
                    "    || LOWER(SUBSTR(HEX(RANDOMBLOB(2)), 2))\n" +
                    "    || '-'\n" +
                    "    || SUBSTR('89ab', ABS(RANDOM()) % 4 + 1, 1)\n" +
                    "    || LOWER(SUBSTR(HEX(RANDOMBLOB(2)), 2))\n" +
                    "    || '-'\n" +
                    "    || LOWER(HEX(RANDOMBLOB(6)))")

            .build();
}
