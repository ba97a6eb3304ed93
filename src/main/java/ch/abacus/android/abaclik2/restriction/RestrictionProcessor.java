package ch.abacus.android.abaclik2.restriction;

import ch.abacus.android.abaclik2.restriction.dto.Restrictions;

/**
 * Interface for processors for restrictions.
 */
public interface RestrictionProcessor {
    /**
     * @param restrictions          the data transfer object for restrictions.
     */
    void apply(Restrictions restrictions);
}
