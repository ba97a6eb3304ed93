/*
 * Adds nothing to AbstractRestrictionProcessor, so restrictions reach it only through explicit
 * apply calls, such as those RestrictionBeamActivity makes for beamed data.
 */
package ch.abacus.android.abaclik2.restriction;

import android.content.Context;

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.restriction.mapper.RestrictedAccountMapper;

public class RestrictionProcessorV19 extends AbstractRestrictionProcessor {
    public RestrictionProcessorV19(AbaCliKAccountManager accountManager, Context context, RestrictedAccountMapper restrictedAccountMapper) {
        super(accountManager, context, restrictedAccountMapper);
    }
}
