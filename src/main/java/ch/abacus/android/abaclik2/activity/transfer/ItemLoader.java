/*
 * Finds the stored Item that has the candidate's remote id through the DaoSession. It returns null
 * when none exists and throws a Warning when several do.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemDao;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.greenrobot.greendao.query.QueryBuilder;

@Singleton
public class ItemLoader {

	@Inject
	ItemMapper itemMapper;

	@Inject
	DaoSession daoSession;

	public Item findItem(Item candidate) {
		QueryBuilder<Item> locate = daoSession.getItemDao().queryBuilder();
		locate.where(ItemDao.Properties.RemoteId.eq(candidate.getRemoteId()));
		List<Item> found = locate.build().list();
		if (found.size() > 1) {
			throw warnAmbiguous(String.format("Found %d candidates for %s", found.size(), itemMapper.describe(candidate)));
		} else if (found.size() == 1) {
			return found.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Throws the Warning itself instead of returning it, so the throw in findItem never receives a
	 * value. The item message takes no label argument.
	 */
	private Warning warnAmbiguous(String logMessage) {
		throw new Warning(logMessage, R.string.warning_message_ambiguous_item);
	}

}
