/*
 * Resolves an incoming Enumerator candidate to the single stored row it refers to, using the
 * DaoSession query builder. findEnumerator picks one lookup according to the strongest identifier
 * the candidate carries: global id first, then remote id, then local attributes. Every lookup
 * filters by type in the query, and the remote and local ones also pass the rows through
 * EnumeratorMatcher. More than one hit throws an ambiguity Warning. requireEnumerator also throws
 * a missing Warning on zero hits, and both warnings choose a user message string according to the
 * type.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorDao;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.greenrobot.greendao.query.QueryBuilder;

@Singleton
public class EnumeratorLoader {

	@Inject
	EnumeratorMapper     enumeratorMapper;

	@Inject
	EnumeratorMatcher    enumeratorMatcher;

	@Inject
	DaoSession           daoSession;

	/**
	 * Find existing enumerator or return null.
	 */
	public Enumerator findEnumerator(Enumerator candidate) {
		// Only the first identifier present is used. A candidate with both a global and a remote
		// id is looked up by global id alone, and a null result does not fall back to a weaker
		// key.
		if (candidate.getGlobalId() != null) {
			// identify enumerator by global identifier
			return findEnumeratorGlobal(candidate);
		} else if (candidate.getRemoteId() != null) {
			// identify enumerator by remote identifier
			return findEnumeratorRemote(candidate);
		} else {
			// identify enumerator by local properties
			return findEnumeratorLocal(candidate);
		}
	}

	/**
	 * Matches on global id and type only, with no matcher pass, so the account, subtype and value
	 * unit of the stored row are not compared.
	 */
	private Enumerator findEnumeratorGlobal(Enumerator candidate) {
		QueryBuilder<Enumerator> locate = daoSession.getEnumeratorDao().queryBuilder();
		locate.where(EnumeratorDao.Properties.GlobalId.eq(candidate.getGlobalId()));
		locate.where(EnumeratorDao.Properties.Type.eq(candidate.getType()));

		List<Enumerator> found = locate.build().list();
		if (found.size() > 1) {
			// Warning must be unchecked, since neither this method nor findEnumerator declares it.
			throw warnAmbiguous(candidate, String.format("Found %d candidates for %s", found.size(), enumeratorMapper.describe(candidate)));
		} else if (found.size() == 1) {
			return found.get(0);
		} else {
			return null;
		}
	}

	/**
	 * The query narrows by deleted flag, label and type, and the matcher then checks account,
	 * subtype and value unit. Stored rows that have a global or remote id fail the matcher,
	 * because it compares their id with the candidate's null one.
	 */
	private Enumerator findEnumeratorLocal(Enumerator candidate) {
		QueryBuilder<Enumerator> locate = daoSession.getEnumeratorDao().queryBuilder();
		locate.where(EnumeratorDao.Properties.Deleted.eq(candidate.getDeleted()));
		locate.where(EnumeratorDao.Properties.Label.eq(candidate.getLabel()));
		locate.where(EnumeratorDao.Properties.Type.eq(candidate.getType()));

		List<Enumerator> found = new ArrayList<Enumerator>();
		for (Enumerator e : locate.build().list()) {
			if (enumeratorMatcher.match(e, candidate)) {
				found.add(e);
			}
		}

		if (found.size() > 1) {
			throw warnAmbiguous(candidate, String.format("Found %d candidates for %s", found.size(), enumeratorMapper.describe(candidate)));
		} else if (found.size() == 1) {
			return found.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Keyed by remote id and type. A stored row that also has a global id fails the matcher,
	 * because the candidate's global id is null. For the other rows only the account and remote id
	 * are compared again.
	 */
	private Enumerator findEnumeratorRemote(Enumerator candidate) {
		QueryBuilder<Enumerator> locate = daoSession.getEnumeratorDao().queryBuilder();
		locate.where(EnumeratorDao.Properties.RemoteId.eq(candidate.getRemoteId()));
		locate.where(EnumeratorDao.Properties.Type.eq(candidate.getType()));

		List<Enumerator> found = new ArrayList<Enumerator>();
		for (Enumerator e : locate.build().list()) {
			if (enumeratorMatcher.match(e, candidate)) {
				found.add(e);
			}
		}

		if (found.size() > 1) {
			throw warnAmbiguous(candidate, String.format("Found %d candidates for %s", found.size(), enumeratorMapper.describe(candidate)));
		} else if (found.size() == 1) {
			return found.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Runs the same lookup as findEnumerator but treats zero hits as an error by throwing a
	 * missing Warning; ambiguity still surfaces as the lookup's Warning.
	 */
	public Enumerator requireEnumerator(Enumerator candidate) {
		Enumerator existing = findEnumerator(candidate);
		if (existing != null) {
			return existing;
		} else {
			throw warnMissing(candidate, "Missing " + enumeratorMapper.describe(candidate));
		}
	}

	private Warning warnAmbiguous(Enumerator enumerator, String logMessage) {
		int messageId;
		// A candidate with no type enum, or with one outside the five listed types, gets the
		// generic enumerator message. The label is always passed as the message argument.
		if (enumerator.getTypeEnum() != null) {
			switch (enumerator.getTypeEnum()) {
			case ACTIVITY_TYPE:
				messageId = R.string.warning_message_ambiguous_activity_type;
				break;

			case EXPENSE_TYPE:
				messageId = R.string.warning_message_ambiguous_expense_type;
				break;

			case FOLDER:
				messageId = R.string.warning_message_ambiguous_folder;
				break;

			case PROJECT:
				messageId = R.string.warning_message_ambiguous_project;
				break;

			case PAYMENT_MEDIUM:
				messageId = R.string.warning_message_ambiguous_payment_medium;
				break;

			default:
				messageId = R.string.warning_message_ambiguous_enumerator;
				break;
			}
		} else {
			messageId = R.string.warning_message_ambiguous_enumerator;
		}
		return new Warning(logMessage, messageId, enumerator.getLabel());
	}

	/**
	 * Mirrors warnAmbiguous, choosing the missing-variant message for the same five types.
	 */
	private Warning warnMissing(Enumerator enumerator, String logMessage) {
		int messageId;
		if (enumerator.getTypeEnum() != null) {
			switch (enumerator.getTypeEnum()) {
			case ACTIVITY_TYPE:
				messageId = R.string.warning_message_missing_activity_type;
				break;

			case EXPENSE_TYPE:
				messageId = R.string.warning_message_missing_expense_type;
				break;

			case FOLDER:
				messageId = R.string.warning_message_missing_folder;
				break;

			case PROJECT:
				messageId = R.string.warning_message_missing_project;
				break;

			case PAYMENT_MEDIUM:
				messageId = R.string.warning_message_missing_payment_medium;
				break;

			default:
				messageId = R.string.warning_message_missing_enumerator;
				break;
			}
		} else {
			messageId = R.string.warning_message_missing_enumerator;
		}
		return new Warning(logMessage, messageId, enumerator.getLabel());
	}
}
