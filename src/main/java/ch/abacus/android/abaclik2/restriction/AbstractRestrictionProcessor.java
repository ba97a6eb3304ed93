package ch.abacus.android.abaclik2.restriction;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.restriction.dto.RestrictedAccount;
import ch.abacus.android.abaclik2.restriction.dto.Restrictions;
import ch.abacus.android.abaclik2.restriction.mapper.RestrictedAccountMapper;

import java.util.HashMap;
import java.util.List;

/**
 * Processor for restrictions.
 */
public abstract class AbstractRestrictionProcessor implements RestrictionProcessor {
    private static final String TAG = RestrictionProcessorV21.class.getName();

    private final AbaCliKAccountManager accountManager;
    private final Context context;
    private final RestrictedAccountMapper restrictedAccountMapper;

    protected AbstractRestrictionProcessor(AbaCliKAccountManager accountManager, Context context, RestrictedAccountMapper restrictedAccountMapper) {
        this.accountManager = accountManager;
        this.context = context;
        this.restrictedAccountMapper = restrictedAccountMapper;
    }

    /**
     * @param restrictions          the data transfer object for restrictions.
     */
    @Override
    public void apply(Restrictions restrictions) {
        HashMap<String, List<RestrictedAccount>> accountMap = restrictions.accounts;
        if (accountMap == null) {
            return;
        }

        List<RestrictedAccount> accounts;
        String[] tags = new String[] {"*", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)};
        for (String tag : tags) {
            accounts = accountMap.get(tag);

            if (accounts != null) {
                for (RestrictedAccount account : accounts) {
                    if (!existsAccount(account) && !existsAccountName(account)) {
                        Log.i(TAG, String.format("Applying account '%s'", account.name));
                        accountManager.updateOrCreateAccount(null, restrictedAccountMapper.makeEntity(account), AbaCliKAccount.AuthType.USER_PASSWORD, true, account.userPassword, null);
                    }
                }
            }
        }
    }

    /**
     * Method to check whether an existing account has the same AmID and remote user ID.
     * @param account           the account to compare it with.
     * @return                  true if this account exists correspondingly, else false.
     */
    private boolean existsAccount(RestrictedAccount account) {
        boolean exists = !accountManager.loadByAmIdAndRemoteUserId(account.amid, account.remoteId).isEmpty();

        if (exists) {
            Log.i(TAG, String.format("Skipping account; another account with AmID '%s' and remote ID '%s' exists.", account.amid, account.remoteId));
        }

        return exists;
    }

    /**
     * Method to check whether an existing account has the same name.
     * @param account           the account to compare it with.
     * @return                  true if this account exists correspondingly, else false.
     */
    private boolean existsAccountName(RestrictedAccount account) {
        boolean exists = !accountManager.loadByUserDefinedName(account.name).isEmpty();

        if (exists) {
            Log.i(TAG, String.format("Skipping account; another account with name '%s' exists.", account.name));
        }

        return exists;
    }
}
