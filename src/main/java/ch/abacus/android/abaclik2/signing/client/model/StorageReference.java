package ch.abacus.android.abaclik2.signing.client.model;

/**
 * Reference to a file in the signing service's storage. For an upload token, credentials holds the
 * URL the file is PUT to.
 */
public class StorageReference {

    private String id;

    private String url;

    private String credentials;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getCredentials() {
        return credentials;
    }

    @Override
    public String toString() {
        return "StorageReference{id=" + id + ", url=" + url + "}";
    }
}
