/*
 * Carries an account id, a system account and a content URI for one sync. Its matches method tests
 * whether that URI belongs to any given sync request.
 */
package ch.abacus.android.abaclik2.sync.events;

import android.accounts.Account;
import android.net.Uri;

import ch.abacus.android.abaclik2.sync.AbacusContentProvider;
import ch.abacus.android.abaclik2.sync.base.SyncRequest;

public class SyncEvent
{
    public Long accountId;
    public final Account account;
    public final Uri uri;

    public SyncEvent( Long accountId, Account account, Uri uri )
    {
        this.accountId = accountId;
        this.account = account;
        this.uri = uri;
    }

    private AbacusContentProvider.UriType getType()
    {
        return AbacusContentProvider.getUriType(uri);
    }

    /**
     * Returns true at the first request whose system account name equals the URI's account and
     * that has an operation whose enum constant name equals the URI's content path. An empty
     * iterable gives false.
     */
    public boolean matches( Iterable<SyncRequest> requests )
    {
        String accountName = AbacusContentProvider.getRequestUriAccount(uri);
        String pathPart = AbacusContentProvider.getUriContentPath(uri);

        for (SyncRequest request : requests)
        {
            if (request.getSystemAccount().name.equals(accountName))
            {
                for (SyncRequest.Operation operation : request.getOperations())
                {
                    if (operation.getType().name().equals(pathPart))
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
