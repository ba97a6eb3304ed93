package ch.abacus.android.message;

import java.io.IOException;

/**
 * Thrown when an operation needs the network but no connection is available.
 */
public class NetworkConnectivityException extends IOException {

    private static final long serialVersionUID = 1L;

    public NetworkConnectivityException() {
        super("No network connection");
    }

}
