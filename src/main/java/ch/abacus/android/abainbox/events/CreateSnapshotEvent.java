/*
 * Snapshot event with a ResponseCreateSnapshot payload plus a serverCallStillRunning flag beside
 * the inherited account and caller fields.
 */
package ch.abacus.android.abainbox.events;

import ch.abacus.android.abainbox.services.snapshot.response.ResponseCreateSnapshot;

public class CreateSnapshotEvent extends BaseSnapshotEvent {
    public ResponseCreateSnapshot data;
    public boolean serverCallStillRunning;
}
