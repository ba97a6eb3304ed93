/*
 * A schema step tied to the version it produces. Subclasses run their SQL in onMigrate, which
 * receives the start and target versions.
 */
package ch.abacus.android.abaclik2.persistence.migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

public abstract class Procedure {

    private final int newVersion;

    public Procedure(int newVersion) {
        this.newVersion = newVersion;
    }

    public final int getNewVersion() {
        return newVersion;
    }

    public abstract void onMigrate(SupportSQLiteDatabase database, int fromVersion, int newVersion);
}
