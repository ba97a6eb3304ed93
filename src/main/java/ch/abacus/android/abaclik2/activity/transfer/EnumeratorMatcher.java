/*
 * Decides whether two enumerators denote the same record. Account presence and type must agree
 * first. Then the first enumerator's strongest identifier picks the comparison: global id, remote
 * id, or subtype and value unit when it has neither.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import ch.abacus.android.abaclik2.data.Enumerator;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class EnumeratorMatcher {

	@Inject
	AccountMatcher accountMatcher;

	@Inject
	DataImportHelper dataImportHelper;

	/**
	 * The dispatch looks only at a, so match(x, y) can differ from match(y, x); for example, x
	 * with a global id against y without one is false, but the reverse compares only subtype and
	 * units.
	 */
	public boolean match(final Enumerator a, final Enumerator b) {
		// One account id present and the other absent fails outright; AccountMatcher is consulted
		// only when both are present.
		if ((a.getAccountId() == null) != (b.getAccountId() == null)) {
			return false;
		} else if (a.getAccountId() != null && !accountMatcher.match(a.getAccount(), b.getAccount())) {
			return false;
		} else if (a.getType() != b.getType()) {
			return false;
		} else if (a.getGlobalId() != null) {
			return matchGlobal(a, b);
		} else if (a.getRemoteId() != null) {
			return matchRemote(a, b);
		} else {
			return matchLocal(a, b);
		}
	}

	private boolean matchGlobal(final Enumerator a, final Enumerator b) {
		return dataImportHelper.match(a.getGlobalId(), b.getGlobalId());
	}

	private boolean matchLocal(final Enumerator a, final Enumerator b) {
		return dataImportHelper.match(
				a.getSubType(), b.getSubType(),
				a.getValueUnitCode(), b.getValueUnitCode(),
				a.getValueUnitDescriptiveName(), b.getValueUnitDescriptiveName());
	}

	private boolean matchRemote(final Enumerator a, final Enumerator b) {
		return dataImportHelper.match(a.getRemoteId(), b.getRemoteId());
	}
}
