/*
 * Immutable event carrying an item type string and a long id, both fixed at construction.
 */
package ch.abacus.android.abainbox.events;

public class InboxItemAddedEvent {
    public final String itemType;
    public final long id;

    public InboxItemAddedEvent(String itemType, long id) {
        this.itemType = itemType;
        this.id = id;
    }
}
