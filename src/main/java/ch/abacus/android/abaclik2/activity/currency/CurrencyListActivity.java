/*
 * Lets the user pick a currency. createIntent chooses the screen: for ABACUS accounts it opens
 * EnumeratorListActivity over the synchronized currency enumerators, and otherwise it opens this
 * list of java.util.Currency entries. getSelection turns either screen's result back into a
 * Currency. onCreate loads the account from its extra and installs the adapter. createLoader
 * fetches currencies with suggestions through ItemManager. onApplyResult passes the suggestion
 * count on so the adapter can group the leading suggested rows. onItemSelected returns the chosen
 * currency code.
 */
package ch.abacus.android.abaclik2.activity.currency;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.base.ListActivityItemActionListener;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncLoader;
import ch.abacus.android.abaclik2.activity.enumeration.EnumeratorListActivity;
import ch.abacus.android.abaclik2.activity.item.filter.EnumeratorFilter;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;

import java.util.Currency;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.greendao.query.QueryBuilder;

public class CurrencyListActivity extends ListActivity<Currency> {

    private static final String TAG = CurrencyListActivity.class.getName();

    public static final String EXTRA_ACCOUNT_ID = TAG + ":accountId";

    private AbaCliKAccount account;

    private CurrencyListAdapter currencyListAdapter;

    /**
     * On the ABACUS path currency must be non-null, because its code is read to find the
     * preselected enumerator. A null account always takes the local-list path.
     */
    public static Intent createIntent(Context context, DaoSession daoSession, AbaCliKPreferenceManager preferenceManager, Currency currency, AbaCliKAccount account) {
        Long accountId = null;
        if (account != null) {
            accountId = account.getId();
        }
        if (account != null && account.getTypeEnum() == AbaCliKAccount.Type.ABACUS) {
            // Abacus accounts pick the currency from the synchronized enumerators
            QueryBuilder<Enumerator> enumeratorQb = daoSession.getEnumeratorDao()
                    .queryBuilder();
            // The three where clauses are combined, matching the enumerator of this account, of
            // type CURRENCY, whose RemoteId equals the currency code.
            enumeratorQb.where(EnumeratorDao.Properties.AccountId.eq(account.getId()));
            enumeratorQb.where(EnumeratorDao.Properties.Type.eq(Enumerator.Type.CURRENCY.id));
            enumeratorQb.where(EnumeratorDao.Properties.RemoteId.eq(currency.getCurrencyCode()));
            // unique() yields null when no enumerator matches; that null is passed on. The filter
            // limits the list to this account's non-deleted currency enumerators.
            return EnumeratorListActivity.createIntent(context, preferenceManager, ListActivity.DEFAULT_SELECTION_MODE_READ_ONLY, null, enumeratorQb.unique(),
                    new EnumeratorFilter()
                            .inAccount(account)
                            .inEnumeration(Enumerator.Type.CURRENCY)
                            .deleted(Boolean.FALSE));
        } else {
            Intent intent = new Intent(context, CurrencyListActivity.class);

            Bundle extras = new Bundle();
            // No account id is stored when account is null, so onCreate leaves account unset.
            if (accountId != null) {
                extras.putLong(EXTRA_ACCOUNT_ID, accountId);
            }
            extras.putInt(ListActivity.EXTRA_MODE, 24);
            // The code of the current currency is passed so that row can be shown as activated.
            extras.putString(ListActivity.EXTRA_ACTIVATED_ITEM, currency != null ? currency.getCurrencyCode() : null);
            intent.putExtras(extras);
            return intent;
        }
    }

    /**
     * A string under RESULT_SELECTED_ITEM means the result came from this activity's
     * onItemSelected. Otherwise it came from EnumeratorListActivity, and the code is the RemoteId
     * of the selected enumerator. Currency.getInstance throws IllegalArgumentException for a code
     * that is not an ISO 4217 currency.
     */
    public static Currency getSelection(DaoSession daoSession, Intent data) {
        String currencyCode = data.getStringExtra(ListActivity.RESULT_SELECTED_ITEM);
        if (currencyCode == null) {
            Long id = EnumeratorListActivity.getSelectedId(data);
            Enumerator enumerator = daoSession.getEnumeratorDao().load(id);
            currencyCode = enumerator.getRemoteId();
        }
        return currencyCode != null ? Currency.getInstance(currencyCode) : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getIntent().getExtras();
        if (arguments != null) {
            // Without the extra, account stays null and the loader queries with a null account.
            if (arguments.containsKey(EXTRA_ACCOUNT_ID)) {
                long accountId = arguments.getLong(EXTRA_ACCOUNT_ID);
                account = daoSession.getAbaCliKAccountDao().load(accountId);
            }
        }

        currencyListAdapter = new CurrencyListAdapter(this);
        // Forwards row actions from the adapter to this activity.
        currencyListAdapter.setItemActionListener(new ListActivityItemActionListener<>(this));
        setListContent(currencyListAdapter, null);
    }

    @Override
    protected AsyncLoader<?> createLoader(final String searchQuery) {
        return new AsyncLoader<List<Currency>>() {
            // A mutable holder that getCurrenciesWithSuggestions writes the number of suggested
            // entries into during load. onApplyResult reads it to tell the adapter how many
            // leading rows are suggestions.
            AtomicInteger suggestionCount = new AtomicInteger();
            // Fixed to most recently used. The adapter turns it into the header label of the
            // suggested rows.
            ItemManager.SuggestionType suggestionType = ItemManager.SuggestionType.MOST_RECENTLY_USED;

            @Override
            public List<Currency> load(TaskCallbacks callbacks) throws Exception {
                // The number of suggestions is capped by the search max-suggestions preference.
                return itemManager.getCurrenciesWithSuggestions(searchQuery, account,
                        preferenceManager.getInt(R.string.pref_key_search_max_suggestions), suggestionCount);
            }

            @Override
            public void onApplyResult(List<Currency> items) {
                currencyListAdapter.setDataByRef(items, suggestionType, suggestionCount.get());
            }
        };
    }

    @Override
    protected boolean onItemSelected(Currency item, Intent result) {
        super.onItemSelected(item, result);
        // Only the currency code is returned; getSelection converts it back to a Currency.
        result.putExtra(ListActivity.RESULT_SELECTED_ITEM, item != null ? item.getCurrencyCode() : null);
        return true;
    }
}
