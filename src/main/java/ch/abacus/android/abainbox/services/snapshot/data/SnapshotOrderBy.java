/*
 * Serializable sort key made of a field name and whether it sorts ascending.
 */
package ch.abacus.android.abainbox.services.snapshot.data;

import java.io.Serializable;

public class SnapshotOrderBy implements Serializable {
    public String name;

    public boolean ascending;
}
