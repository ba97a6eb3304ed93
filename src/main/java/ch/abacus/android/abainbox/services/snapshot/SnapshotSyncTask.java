/*
 * Runs one snapshot server call in the background and wraps the reply in an event. execute picks
 * the operation from the "Action" extra and opens the communication state. It then passes the
 * mandant, caller id and that operation's own extras to createSnapshot or browseSnapshot. Each of
 * these builds the request, sends it with callServer and stores the response body in the event it
 * returns. The caller id is copied unchanged into the event.
 */
package ch.abacus.android.abainbox.services.snapshot;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import ch.abacus.android.abainbox.events.BaseSnapshotEvent;
import ch.abacus.android.abainbox.events.BrowseSnapshotEvent;
import ch.abacus.android.abainbox.events.CreateSnapshotEvent;
import ch.abacus.android.abainbox.services.snapshot.data.SnapshotBrowse;
import ch.abacus.android.abainbox.services.snapshot.data.SnapshotFilter;
import ch.abacus.android.abainbox.services.snapshot.data.SnapshotOrderBy;
import ch.abacus.android.abainbox.services.snapshot.response.ResponseBrowseSnapshot;
import ch.abacus.android.abainbox.services.snapshot.response.ResponseCreateSnapshot;
import ch.abacus.android.abainbox.util.BaseSyncTask;
import ch.abacus.android.abainbox.util.CommunicationState;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;

import java.util.List;

import org.springframework.http.HttpHeaders;

public class SnapshotSyncTask extends BaseSyncTask<BaseSnapshotEvent> {

    private static final String NAME = SnapshotSyncTask.class.getName();

    /**
     * Action values and extra keys are prefixed with the class name, so ACTION_CREATE_SNAPSHOT is
     * ch.abacus.android.abainbox.services.snapshot.SnapshotSyncTask.createSnapshot.
     */
    public static final String ACTION_CREATE_SNAPSHOT = NAME + ".createSnapshot";

    public static final String ACTION_BROWSE_SNAPSHOT = NAME + ".browseSnapshot";

    public static final String EXTRA_SNAPSHOT_ID = NAME + ".snapshotId";

    public static final String EXTRA_SNAPSHOT_SESSION = NAME + ".snapshotSession";

    public static final String EXTRA_CALLER_ID = NAME + ".callerId";

    public static final String EXTRA_BROWSE = NAME + ".browse";

    public static final String EXTRA_ORDER_BY = NAME + ".orderBy";

    public static final String EXTRA_FILTERS = NAME + ".filters";


    public SnapshotSyncTask(Context context, Bundle extras) {
        super(context, extras);
    }

    @Override
    public BaseSnapshotEvent execute(TaskCallbacks execution) throws Exception {
        super.execute(execution);

        Bundle args = getExtras();
        // The action is read under the plain key "Action", not under a class-prefixed key like the
        // other extras.
        String action = args.getString("Action");

        CommunicationState commState = initCommunication();

        // Because the comparison is made from the constant side, a missing (null) action falls
        // through to the exception instead of failing here.
        if (ACTION_CREATE_SNAPSHOT.equals(action))
            return createSnapshot(commState, commState.abaclikAccount.getMandant(), args.getString(EXTRA_CALLER_ID), args.getString(EXTRA_SNAPSHOT_ID));

        // The casts are unchecked, and a missing extra yields null, which is passed on to the
        // request builder as it is.
        if (ACTION_BROWSE_SNAPSHOT.equals(action))
            return browseSnapshot(commState,
                    commState.abaclikAccount.getMandant(),
                    args.getString(EXTRA_CALLER_ID),
                    args.getString(EXTRA_SNAPSHOT_SESSION),
                    (SnapshotBrowse) args.getSerializable(EXTRA_BROWSE),
                    (List<SnapshotOrderBy>) args.getSerializable(EXTRA_ORDER_BY),
                    (List<SnapshotFilter>) args.getSerializable(EXTRA_FILTERS));

        // Any action other than the two constants, including none at all, ends the task with this
        // exception.
        throw new RuntimeException("invalid action: " + action);
    }

    /**
     * The event's account name and caller id are set before the server call, but if callServer
     * throws, the event is never returned.
     */
    private CreateSnapshotEvent createSnapshot(CommunicationState commState, int mandant, String callerId, String snapshotId) throws Exception {
        CreateSnapshotEvent e = new CreateSnapshotEvent();

        e.accountName = commState.systemAccount.name;
        e.CallerID = callerId;

        Pair<HttpHeaders, ResponseCreateSnapshot> response =
                callServer(commState, m_RequestBuilder.buildCreateSnapshot(commState.session.id, mandant, snapshotId), ResponseCreateSnapshot.class);

        // Only the body is kept, and the response headers are discarded.
        e.data = response.second;

        return e;
    }

    /**
     * Works like createSnapshot. sessionId is the snapshot session from the extras, which is
     * separate from commState.session.id, the value that goes first to the builder.
     */
    private BrowseSnapshotEvent browseSnapshot(CommunicationState commState, int mandant, String callerId, String sessionId, SnapshotBrowse snapshotBrowse, List<SnapshotOrderBy> orderBy, List<SnapshotFilter> filters) throws Exception {
        BrowseSnapshotEvent e = new BrowseSnapshotEvent();

        e.accountName = commState.systemAccount.name;
        e.CallerID = callerId;

        Pair<HttpHeaders, ResponseBrowseSnapshot> response =
                callServer(commState, m_RequestBuilder.buildBrowseSnapshot(commState.session.id, mandant, sessionId, snapshotBrowse, orderBy, filters), ResponseBrowseSnapshot.class);

        e.data = response.second;

        return e;
    }
}
