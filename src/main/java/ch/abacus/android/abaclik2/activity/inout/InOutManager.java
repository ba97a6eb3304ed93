/*
 * Manages in/out presence entries and turns a scanned barcode into starting or stopping the
 * presence timer. processScan looks up the zone triggers for the barcode. When there is more than
 * one, it narrows them to exit or entry triggers depending on whether a presence item is already
 * running in the first trigger's zone. Each remaining trigger then starts or stops the timer
 * through the inherited timer methods, and the result reports the outcome and the zone. The
 * constructor fills the three bar colors that the list adapter reads.
 */
package ch.abacus.android.abaclik2.activity.inout;

import android.content.Context;
import android.graphics.Color;

import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.Zone;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.display.DisplayItem;
import ch.abacus.android.abaclik2.display.DisplayManager;
import ch.abacus.android.abaclik2.display.DisplayPrefs;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.manager.ZoneTriggerManager;
import ch.abacus.android.abaclik2.util.AppConfigUtils;

import com.google.common.collect.Iterables;

import java.util.Collection;

public class InOutManager extends DisplayManager {

    public enum AfterScan {
        Invalid, EntryStart, EntryStartOverlap, EntryEnd, EntryEndShort
    }
    public class TriggerInfo {
        /**
         * Defaults to Invalid with no zone, which is what the caller gets when no trigger matched
         * or none acted.
         */
        public AfterScan afterScan = AfterScan.Invalid;
        public Zone zone = null;
    }

    /**
     * Holds the item being started or stopped by the current scan; it is cleared after an exit.
     */
    private DisplayItem scannedItem;

    InOutManager(Context context, AbaCliKAccountManager util, AppConfigUtils appConfigUtils, ItemManager itemManager, DaoSession daoSession, DisplayPrefs displayPrefs) {
        super(Type.INOUT, context, util, appConfigUtils, itemManager, daoSession, displayPrefs);

        // Fills the three entries of barColors; the list adapter uses index 1 as the color of
        // today's date.
        barColors[0] = Color.parseColor("#cce6e9");
        barColors[1] = Color.parseColor("#00838f");
        barColors[2] = Color.parseColor("#59aeb6");
    }

    private boolean isInsideZone(ZoneTrigger trg) {
        // The zone counts as entered when at least one started presence item exists for the
        // trigger's zone id.
        return !getItemManager().getStartedPresenceItems(trg.getZoneId()).isEmpty();
    }

    public TriggerInfo processScan(ZoneTriggerManager zoneTriggerManager, String barcodeId) {
        Collection<ZoneTrigger> trgs = zoneTriggerManager.findByBarcodeId(barcodeId);
        TriggerInfo result = new TriggerInfo();
        result.afterScan = AfterScan.Invalid;

        // With two or more triggers for one barcode, being inside the first trigger's zone selects
        // the exit triggers; otherwise the entry triggers are selected.
        if (trgs.size() >= 2) {
            // check if currently we are inside a zone - then we will activate the exit trigger
            trgs = zoneTriggerManager.findByBarcodeIdAndAction(barcodeId, isInsideZone(Iterables.get(trgs, 0)) ?
                    ZoneTrigger.Action.EXIT.id : ZoneTrigger.Action.ENTRY.id);
        }
        for(ZoneTrigger bt: trgs) {
            // When several triggers remain, the result keeps the zone of the last one iterated.
            result.zone = bt.getZone();

            boolean isInside;
            switch (bt.getActionEnum()) {
                case ENTRY:
                    // An entry starts a timer only if the trigger is activated, the zone is not
                    // already entered and no timer is running; otherwise the result stays as it
                    // was.
                    if (bt.isActivated()) {
                        isInside = isInsideZone(bt);
                        if (!isInside) {
                            if (getTimerItem() == null) {
                                scannedItem = new DisplayItem(Item.Type.PRESENCE);
                                scannedItem.setZone(bt.getZone());
                                Long id = timerStart(scannedItem, ZoneTrigger.Type.BARCODE);
                                // -1 from timerStart means the start time overlaps an existing
                                // entry, so no geo service is started.
                                if ( id == -1) {
                                    result.afterScan = AfterScan.EntryStartOverlap;
                                } else {
                                    startGeoService(id);
                                    result.afterScan = AfterScan.EntryStart;
                                }
                            }
                        }
                    }
                    break;
                case EXIT:
                    // An exit stops whatever timer is running and reports EntryEnd; with no
                    // running timer the result is left unchanged.
                    scannedItem = getTimerItem();
                    if (scannedItem != null) {
                        timerStop(scannedItem, ZoneTrigger.Type.BARCODE, 1);
                        result.afterScan = AfterScan.EntryEnd;
                        scannedItem = null;
                    }

                    break;
            }
        }
        return result;
    }

}
