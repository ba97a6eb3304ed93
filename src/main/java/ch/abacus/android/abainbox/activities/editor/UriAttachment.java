/*
 * Serializable holder for one attached file's Uri, name, MIME type, size and identifier.
 */
package ch.abacus.android.abainbox.activities.editor;

import android.net.Uri;

import java.io.Serializable;

public class UriAttachment implements Serializable {

    public Uri uri;
    public String name;
    public String mimeType;
    public long size;
    public String identifier;

    public UriAttachment(Uri uri, String name, String mimeType, Long size, String identifier) {
        this.uri = uri;
        this.name = name;
        this.mimeType = mimeType;
        // A null size is stored as 0, so the primitive size field always has a value.
        if (size == null) {
            this.size = 0;
        } else {
            this.size = size.longValue();
        }
        this.identifier = identifier;
    }
}
