package ch.abacus.android.abaclik2.signing.client.model;

/**
 * Reference to a document held by the signing service, as returned by build_pdf and timestamp.
 */
public class DocumentReference {

    private String id;

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "DocumentReference{id=" + id + "}";
    }
}
