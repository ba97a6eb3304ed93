/*
 * Immutable event object carrying a single long id, fixed at construction.
 */
package ch.abacus.android.abainbox.events;

public class ApprovalUpdatedEvent {
    public final long id;

    public ApprovalUpdatedEvent(long id) {
        this.id = id;
    }
}
