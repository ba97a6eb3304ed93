/*
 * Serializable base holding the account name and caller id shared by snapshot result events.
 */
package ch.abacus.android.abainbox.events;

import java.io.Serializable;

public class BaseSnapshotEvent implements Serializable {
    public String accountName;
    public String CallerID;
}
