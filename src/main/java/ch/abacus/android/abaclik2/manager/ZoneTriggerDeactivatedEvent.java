/*
 * Event object carrying the ZoneTrigger that became inactive; it holds one final reference and
 * only exposes it.
 */
package ch.abacus.android.abaclik2.manager;

import ch.abacus.android.abaclik2.data.ZoneTrigger;

public class ZoneTriggerDeactivatedEvent {

    final private ZoneTrigger zoneTrigger;

    public ZoneTriggerDeactivatedEvent (ZoneTrigger zoneTrigger) {
        this.zoneTrigger = zoneTrigger;
    }

    public ZoneTrigger getZoneTrigger () {
        return zoneTrigger;
    }
}
