/*
 * Keeps SQL schema procedures keyed by version. Init procedures create a schema at a given
 * version, and migration procedures are keyed by start version and then by target version. Each
 * registration widens the firstVersion and latestVersion bounds, which findMigrationPath uses to
 * reject out-of-range requests before searching. The search walks the migration graph depth first:
 * it prefers a direct step, and otherwise takes the first intermediate version that leads to the
 * target. createFromScriptAssets builds a registry from .sql asset files, one procedure per file.
 */
package ch.abacus.android.abaclik2.persistence.migration;

import android.content.res.AssetManager;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;
import androidx.sqlite.db.SupportSQLiteDatabase;

import ch.abacus.android.abaclik2.persistence.macro.MacroProcessor;
import ch.abacus.android.persistence.SQLiteUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.util.Assert;

public class ProcedureRegistry {

    private static final String TAG = ProcedureRegistry.class.getCanonicalName();

    /**
     * The outer key is the start version; the inner key is the target version that the procedure
     * produces.
     */
    protected final SparseArrayCompat<SparseArrayCompat<Procedure>> procedures = new SparseArrayCompat<>();
    protected final SparseArrayCompat<Procedure> initProcedures = new SparseArrayCompat<>();
    /**
     * Both start at the extremes so the first registration sets them. With nothing registered,
     * firstVersion is greater than latestVersion.
     */
    protected int firstVersion = Integer.MAX_VALUE;
    protected int latestVersion = Integer.MIN_VALUE;

    public int getFirstVersion() {
        return firstVersion;
    }

    public int getLatestVersion() {
        return latestVersion;
    }

    public void registerInit(Procedure procedure) {

        Objects.requireNonNull(procedure);
        int version = procedure.getNewVersion();

        // Only one init procedure is allowed per version; registering a second throws.
        if (initProcedures.get(version) != null) {
            throw new IllegalArgumentException("procedure for version " + version + " does already exist");
        }

        initProcedures.put(version, procedure);
        firstVersion = Math.min(firstVersion, version);
        latestVersion = Math.max(latestVersion, version);
    }

    public void register(int initVersion, Procedure procedure) {

        Objects.requireNonNull(procedure);
        int version = procedure.getNewVersion();

        SparseArrayCompat<Procedure> proceduresForInitVersion = procedures.get(initVersion);
        if (proceduresForInitVersion == null) {
            proceduresForInitVersion = new SparseArrayCompat<>();
            procedures.put(initVersion, proceduresForInitVersion);
        } else {
            // Duplicates are checked per start and target pair, so one start version may lead to
            // many targets.
            if (proceduresForInitVersion.get(version) != null) {
                throw new IllegalArgumentException("Duplicate migration procedure for version " + initVersion + " => " + version);
            }
        }

        proceduresForInitVersion.put(version, procedure);
        // Both ends count toward the bounds, e.g. registering 3 => 5 in an empty registry gives
        // firstVersion 3 and latestVersion 5.
        firstVersion = Math.min(firstVersion, Math.min(initVersion, version));
        latestVersion = Math.max(latestVersion, Math.max(initVersion, version));
    }

    public void registerRange(int from, int to, Procedure procedure) {
        // Registers the same procedure as a step from each start version in from..to inclusive;
        // nothing is added when from > to.
        for (; from <= to; from++) {
            register(from, procedure);
        }
    }

    public @Nullable
    Procedure findInitProcedure(int newVersion) {
        return initProcedures.get(newVersion);
    }

    public @Nullable
    List<Procedure> findMigrationPath(int fromVersion, int newVersion) {

        // The same version needs no steps, so it gives an empty list even when nothing is
        // registered.
        if (fromVersion == newVersion) {
            return Collections.emptyList();
        }
        // Null means no path. Only the bounds are checked here, so a version inside them may still
        // have no path.
        if (fromVersion < firstVersion || newVersion > latestVersion) {
            return null;
        }

        SparseArrayCompat<Procedure> procedures1 = procedures.get(fromVersion);
        if (procedures1 == null) {
            return null;
        }

        // visited starts with the start version, so the search never routes back through it.
        return findMigrationPath(procedures1, newVersion, new HashSet<>(Collections.singleton(fromVersion)));
    }

    private @Nullable
    List<Procedure> findMigrationPath(SparseArrayCompat<Procedure> procedures, int targetVersion, Set<Integer> visited) {

        // find first simple possible migration
        List<Procedure> migrationPath = new ArrayList<>();
        // A direct step to the target wins over any longer path.
        Procedure first = procedures.get(targetVersion);
        if (first != null) {
            migrationPath.add(first);
            return migrationPath;
        }

        // find first deeper possible migration
        for (int i = 0; i < procedures.size(); i++) {
            Procedure procedure = procedures.valueAt(i);
            int intermediateVersion = procedures.keyAt(i);
            // Set.add returns false for a version already seen, which breaks cycles; a version
            // that failed on one branch is also not retried on another.
            if (!visited.add(intermediateVersion)) {
                continue;
            }
            SparseArrayCompat<Procedure> procedures2 = this.procedures.get(intermediateVersion);
            if (procedures2 == null) {
                continue;
            }
            List<Procedure> migrationPath2 = findMigrationPath(procedures2, targetVersion, visited);
            if (migrationPath2 == null) {
                continue;
            }
            // Puts this step before the tail found from the intermediate version, e.g. 1 => 2
            // followed by 2 => 4 for a request from 1 to 4.
            migrationPath.add(procedure);
            migrationPath.addAll(migrationPath2);
            return migrationPath;
        }

        return null;
    }

    public static ProcedureRegistry createFromScriptAssets(AssetManager asset, String folder, int minVersionToLoad, int maxVersionToLoad) throws IOException {

        // A name like 5.sql is an init script for version 5; a name like 5_6.sql migrates 5 to 6.
        // Any other name is logged and skipped.
        Pattern pattern = Pattern.compile("(\\d+)(?:_(\\d+))?\\.sql");

        ProcedureRegistry registry = new ProcedureRegistry();
        for (String fileName : asset.list(folder)) {

            Matcher m = pattern.matcher(fileName);
            if (!m.matches()) {
                Log.d(TAG, "Invalid script file name: " + fileName);
                continue;
            }

            Integer fromVersion = Integer.parseInt(m.group(1));
            Integer toVersion = m.group(2) != null ? Integer.parseInt(m.group(2)) : null;

            // A script is skipped if either of its versions lies outside
            // minVersionToLoad..maxVersionToLoad inclusive.
            if (fromVersion < minVersionToLoad || fromVersion > maxVersionToLoad
                    || (null != toVersion && (toVersion < minVersionToLoad || toVersion > maxVersionToLoad))) {
                continue;
            }

            // Each file gets a fresh list, which its anonymous procedure captures, so each
            // procedure runs only its own statements.
            List<String> statements = new ArrayList<>();
            InputStream in = asset.open(folder + "/" + fileName, AssetManager.ACCESS_STREAMING);
            try {
                SQLiteUtils.splitScript(statements, in);
            } finally {
                // The stream is closed even when splitting throws.
                in.close();
            }
            // Statements pass through MacroProcessor.process once here at load time, not on each
            // migration.
            MacroProcessor.process(statements);

            if (toVersion == null) {
                Log.d(TAG, "Loaded schema script for " + fromVersion);
                registry.registerInit(new Procedure(fromVersion) {
                    @Override
                    public void onMigrate(SupportSQLiteDatabase database, int fromVersion, int newVersion) {
                        // The version arguments are ignored; the script alone defines the change.
                        SQLiteUtils.executeScript(database, statements);
                    }
                });
            } else {
                Log.d(TAG, "Loaded migration script for " + fromVersion + " to " + toVersion);
                // Spring's Assert throws IllegalArgumentException for a name like 5_5.sql.
                Assert.isTrue(!fromVersion.equals(toVersion));
                registry.register(fromVersion, new Procedure(toVersion) {
                    @Override
                    public void onMigrate(SupportSQLiteDatabase database, int fromVersion, int newVersion) {
                        SQLiteUtils.executeScript(database, statements);
                    }
                });
            }
        }

        return registry;
    }
}
