/*
 * Snapshot event that adds a ResponseBrowseSnapshot payload to the inherited account and caller
 * fields.
 */
package ch.abacus.android.abainbox.events;

import ch.abacus.android.abainbox.services.snapshot.response.ResponseBrowseSnapshot;

public class BrowseSnapshotEvent extends BaseSnapshotEvent {
    public ResponseBrowseSnapshot data;

}
