/*
 * Shadows AccountManager to add renameAccount on top of Robolectric's ShadowAccountManager. The
 * rename reads the shadow's private userData and authTokens maps by reflection, takes the old
 * account's password, data and tokens, removes it, adds the new one and puts them back under the
 * new account. The result is a future that is already done; a callback, when given, is posted
 * rather than run in the call.
 */
package ch.abacus.android.abaclik2.host;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Host stand-in: Android renames an account (API 21+) keeping its password, user data and tokens, and
 * remembers the previous name; Robolectric's account manager has no renameAccount.
 */
@Implements(AccountManager.class)
public class ShadowRenamingAccountManager extends ShadowAccountManager {

    /**
     * Robolectric calls this between tests; this subclass keeps no state of its own, so delegating
     * to the parent's reset suffices.
     */
    @Resetter
    public static void reset() {
        ShadowAccountManager.reset();
    }

    @Implementation
    protected AccountManagerFuture<Account> renameAccount(Account account, String newName,
            AccountManagerCallback<Account> callback, Handler handler) {
        final Account renamed = new Account(newName, account.type);
        // Reflective reads of the parent's private maps, which hold user data and tokens per
        // Account; they are changed in place below.
        final Map<Account, Map<String, String>> userData = ReflectionHelpers.getField(this, "userData");
        final Map<Account, Map<String, String>> authTokens = ReflectionHelpers.getField(this, "authTokens");
        // Data, tokens and password are taken before removeAccountExplicitly, so they can be put
        // back under the renamed account afterwards.
        final Map<String, String> data = userData.get(account);
        final Map<String, String> tokens = authTokens.remove(account);
        final String password = getPassword(account);
        removeAccountExplicitly(account);
        // User data goes in as null here; the old map is placed directly under the renamed key
        // below instead.
        addAccountExplicitly(renamed, password, null);
        if (data != null) {
            userData.put(renamed, data);
        }
        if (tokens != null) {
            authTokens.put(renamed, tokens);
        }
        // Lets getPreviousName on the renamed account return the old name, as on a device.
        setPreviousAccountName(renamed, account.name);

        // The rename has already happened, so the future is done from the start: cancel fails and
        // both getResult forms return the renamed account without waiting.
        final AccountManagerFuture<Account> future = new AccountManagerFuture<Account>() {
            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                return false;
            }

            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public boolean isDone() {
                return true;
            }

            @Override
            public Account getResult() {
                return renamed;
            }

            @Override
            public Account getResult(long timeout, TimeUnit unit) {
                return renamed;
            }
        };
        if (callback != null) {
            // The callback runs on the given handler's looper, or on the main looper when no
            // handler is given, after renameAccount has returned its future.
            new Handler(handler != null ? handler.getLooper() : Looper.getMainLooper()).post(() -> callback.run(future));
        }
        return future;
    }
}
