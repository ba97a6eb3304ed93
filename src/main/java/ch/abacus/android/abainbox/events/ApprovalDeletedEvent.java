/*
 * Immutable event object carrying a single long id, fixed at construction.
 */
package ch.abacus.android.abainbox.events;

public class ApprovalDeletedEvent {
    public final long id;

    public ApprovalDeletedEvent(long id) {
        this.id = id;
    }
}
