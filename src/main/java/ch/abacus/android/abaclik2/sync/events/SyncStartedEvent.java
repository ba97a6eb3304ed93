/*
 * Marks a started sync, passing its account id, account and URI unchanged to SyncEvent.
 */
package ch.abacus.android.abaclik2.sync.events;

import android.accounts.Account;
import android.net.Uri;

public class SyncStartedEvent
        extends SyncEvent
{
    public SyncStartedEvent( Long accountId, Account account, Uri uri )
    {
        super(accountId, account, uri );
    }
}
