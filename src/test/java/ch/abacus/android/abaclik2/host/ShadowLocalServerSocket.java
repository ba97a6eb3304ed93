package ch.abacus.android.abaclik2.host;

import android.net.LocalServerSocket;
import android.net.LocalSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

/**
 * Host stand-in: the JVM has no Android local (abstract-namespace) sockets, so a server socket here
 * binds nothing and its accept() waits until the socket is closed, as a socket nobody connects to does.
 */
@Implements(LocalServerSocket.class)
public class ShadowLocalServerSocket {

    private boolean closed;

    @Implementation
    protected void __constructor__(String name) {
    }

    @Implementation
    protected synchronized LocalSocket accept() throws IOException {
        while (!closed) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException("interrupted", e);
            }
        }
        throw new IOException("closed");
    }

    @Implementation
    protected synchronized void close() {
        closed = true;
        notifyAll();
    }
}
