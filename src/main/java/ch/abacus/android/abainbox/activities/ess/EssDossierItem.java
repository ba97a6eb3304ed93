/*
 * A list item for a dossier, built from the dossier's id and name and carrying its document count.
 */
package ch.abacus.android.abainbox.activities.ess;

public class EssDossierItem extends EssItem {

    public long documentCount;

    public EssDossierItem(long dossierId, String dossierName, long documentCount) {
        super(dossierId, dossierName);
        this.documentCount = documentCount;
    }

    @Override
    public int getTypeId() {
        return TYPE_DOSSIER;
    }
}
