/*
 * Gson target for the screen's JSON definition, carrying only the snapshot id.
 */
package ch.abacus.android.abainbox.activities.peng.showpromptlist;

public class ShowPromptList {
    public String SnapshotId;
}
