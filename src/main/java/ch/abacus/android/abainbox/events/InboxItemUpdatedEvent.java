/*
 * Immutable event carrying an item type string and a long id, both fixed at construction.
 */
package ch.abacus.android.abainbox.events;

public class InboxItemUpdatedEvent {
    public final String itemType;
    public final long id;

    public InboxItemUpdatedEvent(String itemType, long id) {
        this.itemType = itemType;
        this.id = id;
    }
}
