package io.zerocopy.json.schema.loader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * A document loader loads a document from the specified URL.  This class lets the
 * caller substitute his or her own document loader to implement preprocessing of
 * documents, rewriting URLs, etc.
 */
public interface DocumentLoader {
    /**
     * Throws IOException when the URL cannot be opened.
     */
    InputStream openURL (URL url) throws IOException;
}
