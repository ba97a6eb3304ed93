package ch.abacus.api.impl.discovery.v1;

import ch.abacus.api.gen.discovery.v1.client.retrofit2.model.APIEntry;

import com.github.zafarkhaja.semver.Version;

/**
 * Utility class providing API entry matching functionality based on given Semantic Versions.
 */
public class SemVerMatcher {

    /** MODE_STABLE: Don't allow to match any pre-release (the default) */
    public static final int MODE_STABLE = 0x0;

    /** MODE_FORWARD_COMPATIBLE: Allow to forward compatible entries */
    public static final int MODE_FORWARD_COMPATIBLE = 0x2;

    /** MODE_ALLOW_ALL_PRERELEASES: Allow to match all pre-release (NOT RECOMMENDED). */
    public static final int MODE_ALLOW_ALL_PRERELEASES = 0x4;

    /**
     * MODE_ALLOW_PRERELEASE_ON_EXACT_MATCH: Allow to match pre-releases if exactly matched.
     */
    public static final int MODE_ALLOW_PRERELEASE_ON_EXACT_MATCH = 0x8;

    /**
     * Returns the latest entry of given entries matching given API name and version constraints.
     * Returns null if nothing found.
     */
    public static APIEntry selectLatest(String apiName, Iterable<Version> versionConstraints, int semvermatchMode, Iterable<APIEntry> entries)
    {
        // Modes are bit flags combined with |. MODE_STABLE is 0, meaning no flag is set.
        Version bestVersion = null;
        APIEntry bestEntry = null;
        for (APIEntry e : entries) {
            if (e.getName().equals(apiName)) {
                // Only entries with a matching name are parsed. For those, a version that is not
                // valid semver throws.
                Version entryVersion = Version.valueOf(e.getVersion());
                if (isCompatibleWith(versionConstraints, entryVersion, semvermatchMode)) {
                    // Using <= means that among equal versions the entry seen last wins.
                    if (bestVersion == null || bestVersion.lessThanOrEqualTo(entryVersion)) {
                        bestVersion = entryVersion;
                        bestEntry = e;
                    }
                }
            }
        }
        return bestEntry;
    }

    /** Returns true if given candidate version is compatible with given constraint. */
    public static boolean isCompatibleWith(final Version constraint, final Version candidate, int semvermatchMode) {
        // unconstrained
        if (constraint == null) {
            return true;
        }

        // check pre-release
        boolean preRelease = candidate.getPreReleaseVersion() != null && !candidate.getPreReleaseVersion().isEmpty();
        // A pre-release passes only with MODE_ALLOW_ALL_PRERELEASES, or with
        // MODE_ALLOW_PRERELEASE_ON_EXACT_MATCH when it equals the constraint. For example,
        // constraint 1.2.0-beta accepts 1.2.0-beta, but never 1.2.1-beta.
        if (preRelease
                && (semvermatchMode & SemVerMatcher.MODE_ALLOW_ALL_PRERELEASES) == 0
                && ((semvermatchMode & SemVerMatcher.MODE_ALLOW_PRERELEASE_ON_EXACT_MATCH) == 0 || !constraint.equals(candidate))) {
            return false;
        }

        // The patch version is never compared: constraint 1.2.0 accepts 1.2.7. A different major
        // version always fails.
        if (candidate.getMajorVersion() != constraint.getMajorVersion()) {
            return false;
        }

        // forward compatible mode accepts any newer minor version, otherwise the minor version must match
        if ((semvermatchMode & SemVerMatcher.MODE_FORWARD_COMPATIBLE) != 0) {
            // For example, constraint 1.2.0 accepts 1.5.0 here, but never 1.1.9 or 2.0.0.
            return candidate.getMinorVersion() >= constraint.getMinorVersion();
        } else {
            return candidate.getMinorVersion() == constraint.getMinorVersion();
        }
    }

    /**
     * A null list means unconstrained and accepts everything. An empty list accepts nothing.
     */
    public static boolean isCompatibleWith(final Iterable<Version> constraints, final Version candidate, int semvermatchMode) {
        if (constraints == null) {
            return true;
        }

        for (Version constraint : constraints) {
            if (isCompatibleWith(constraint, candidate, semvermatchMode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null constraint means unconstrained. A candidate that is not valid semver throws.
     */
    public static boolean isCompatibleWith(final String constraint, final String candidate, int semvermatchMode) {
        return isCompatibleWith(
                constraint != null ? Version.valueOf(constraint) : null,
                Version.valueOf(candidate),
                semvermatchMode);
    }

    /**
     * Same null and empty rules as the Version overload.
     */
    public static boolean isCompatibleWith(final Iterable<String> constraints, final String candidate, int semvermatchMode) {
        if (constraints == null) {
            return true;
        }

        for (String constraint : constraints) {
            if (isCompatibleWith(constraint, candidate, semvermatchMode)) {
                return true;
            }
        }
        return false;
    }

}
