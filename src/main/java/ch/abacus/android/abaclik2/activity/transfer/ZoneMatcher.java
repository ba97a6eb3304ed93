/*
 * Decides whether two Zone objects denote the same zone: the account must match through
 * AccountMatcher and the remote id through DataImportHelper. The account test runs first, so
 * remote ids are compared only when the accounts agree.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import ch.abacus.android.abaclik2.data.Zone;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ZoneMatcher {
    @Inject AccountMatcher accountMatcher;

    @Inject DataImportHelper dataImportHelper;

    public boolean match(final Zone zone, final Zone other) {
        if (!accountMatcher.match(zone.getAccount(), other.getAccount())) {
            return false;
        }

        return dataImportHelper.match(zone.getRemoteId(), other.getRemoteId());
    }
}
