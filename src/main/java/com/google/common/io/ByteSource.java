/*
 * Abstract byte source whose subclasses supply openStream. copyTo copies one fresh stream into a
 * sink.
 */
package com.google.common.io;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.InputStream;

public abstract class ByteSource {
    protected ByteSource() {
    }

    public abstract InputStream openStream() throws IOException;

    public long copyTo(ByteSink sink) throws IOException {
        Preconditions.checkNotNull(sink);
        Closer closer = Closer.create();
        try {
            // The Closer closes every stream opened in finally, even if the copy throws.
            return ByteStreams.copy(closer.register(this.openStream()), closer.register(sink.openStream()));
        } catch (Throwable th) {
            throw closer.rethrow(th);
        } finally {
            closer.close();
        }
    }
}
