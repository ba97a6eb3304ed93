/*
 * ArrayList of Warning values whose consolidate returns a new list with one entry per distinct
 * text and textParameter pair, merging the item ids of duplicates into the first occurrence's
 * entry.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import java.util.ArrayList;

public class WarningList extends ArrayList<Warning> {
    /**
     * Linear search: text is compared with ==, and textParameter matches only when both are null
     * or both are non-null and equal. One null against one non-null never matches.
     */
    private Warning find(final Warning warning) {
        for (final Warning existing : this) {
            if (existing.text == warning.text) {
                if (existing.textParameter == null && warning.textParameter == null) {
                    return existing;
                }

                if (existing.textParameter != null && warning.textParameter != null) {
                    if (existing.textParameter.equals(warning.textParameter)) {
                        return existing;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Consolidate a list of warnings by text and textParameter, merging the items.
     */
    public WarningList consolidate() {
        final WarningList warnings = new WarningList();

        for (final Warning warning : this) {
            // For three warnings with equal text, where the first two share parameter "x" and the
            // third has none, the result holds two entries with items [5,7] and [9], in first-seen
            // order.
            final Warning existing = warnings.find(warning);

            if (existing == null) {
                warnings.add(new Warning(warning));
            } else {
                // Add just the item IDs
                existing.items.addAll(warning.items);
            }
        }

        return warnings;
    }
}
