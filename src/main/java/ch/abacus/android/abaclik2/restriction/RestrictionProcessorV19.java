package ch.abacus.android.abaclik2.restriction;

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.restriction.mapper.RestrictedAccountMapper;

public class RestrictionProcessorV19 extends AbstractRestrictionProcessor {
    public RestrictionProcessorV19(AbaCliKAccountManager accountManager, RestrictedAccountMapper restrictedAccountMapper) {
        super(accountManager, restrictedAccountMapper);
    }
}
