/*
 * Serializable request body naming a snapshot and a file.
 */
package ch.abacus.android.abainbox.services.snapshot.requestdata;

import java.io.Serializable;

public class RequestDataCreateSnapshot implements Serializable {
    public String Snapshot;

    public String file;
}
