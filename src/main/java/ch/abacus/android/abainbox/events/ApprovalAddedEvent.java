/*
 * Immutable event object carrying a single long id, fixed at construction.
 */
package ch.abacus.android.abainbox.events;

public class ApprovalAddedEvent {
    public final long id;

    public ApprovalAddedEvent(long id) {
        this.id = id;
    }
}
