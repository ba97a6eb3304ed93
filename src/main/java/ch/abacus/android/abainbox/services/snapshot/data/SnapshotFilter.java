/*
 * Serializable name and value pair used to filter snapshot rows.
 */
package ch.abacus.android.abainbox.services.snapshot.data;

import java.io.Serializable;

public class SnapshotFilter implements Serializable {
    public String name;

    public String value;
}
