/*
 * A list item for an approval entry, created with id 0 and reporting TYPE_APPROVAL.
 */
package ch.abacus.android.abainbox.activities.ess;

public class EssApprovalItem extends EssItem {
    private String idOnServer;

    public EssApprovalItem(String name) {
        super(0, name);
    }

    @Override
    public int getTypeId() {
        return TYPE_APPROVAL;
    }
}
