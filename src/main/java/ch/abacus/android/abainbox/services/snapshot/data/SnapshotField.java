/*
 * Serializable description of one snapshot column: name, display name, type, length, column
 * position, decimal places and visibility.
 */
package ch.abacus.android.abainbox.services.snapshot.data;

import java.io.Serializable;

public class SnapshotField implements Serializable {
    public String name;

    public String displayName;

    public String type;

    public int length;

    public int column;

    public int postDecPlaces;

    public boolean visible;
}
