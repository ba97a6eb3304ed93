package ch.abacus.android.abaclik2.job;

import ch.abacus.android.abainbox.services.sync.InboxUploadSyncHandler;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A network that drops out for the sync's outbox uploads alone, until closed: each connection the inbox upload
 * handler opens is refused, as with no network, while sign-in and the other handlers' calls get through.
 */
final class UploadsOffline extends ProxySelector implements AutoCloseable {

    private final ProxySelector before = ProxySelector.getDefault();
    private final AtomicInteger refused = new AtomicInteger();

    UploadsOffline() {
        ProxySelector.setDefault(this);
    }

    /** How many upload connections were refused so far. */
    int refused() {
        return refused.get();
    }

    @Override
    public List<Proxy> select(URI uri) {
        if (Arrays.stream(Thread.currentThread().getStackTrace())
                .anyMatch(frame -> frame.getClassName().equals(InboxUploadSyncHandler.class.getName()))) {
            refused.incrementAndGet();
            // nothing listens on port 1 here, so the connection is refused
            return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
        }
        return before.select(uri);
    }

    @Override
    public void connectFailed(URI uri, SocketAddress address, IOException e) {
    }

    @Override
    public void close() {
        ProxySelector.setDefault(before);
    }
}
