/*
 * Plain holder of a document's name, integer size and the identifiers sid and did, all public and
 * mutable.
 */
package ch.abacus.android.abainbox.activities.ess.dossier;

public class DocumentItem {

    public String name;

    public int size;

    public String sid;

    public String did;

    public DocumentItem(String name, int size, String sid, String did) {

        this.name = name;

        this.size = size;

        this.sid = sid;

        this.did = did;

    }

}
