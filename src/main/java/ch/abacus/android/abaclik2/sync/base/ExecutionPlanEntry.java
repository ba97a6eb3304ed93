/*
 * Pairs a sync handler with the distinct parameter Bundles to run and those skipped, each kept in
 * a set ordered by BUNDLE_COMPARATOR.
 */
package ch.abacus.android.abaclik2.sync.base;

import android.os.Bundle;

import ch.abacus.android.lib.util.android.BundleUtils;

import java.util.Comparator;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

public class ExecutionPlanEntry {

    public static final Comparator<Bundle> BUNDLE_COMPARATOR = new Comparator<Bundle>() {
        @Override
        public int compare(Bundle a, Bundle b) {
            // Content-equal bundles compare as 0 and share one set slot; bundles whose toString
            // text matches also compare as 0; all others are ordered by that text.
            return BundleUtils.equals(a, b) ? 0 : this.stringify(a).compareTo(this.stringify(b));
        }

        private String stringify(Bundle bundle) {
            return Objects.toString(bundle);
        }
    };

    public SyncHandler handler;
    public Set<Bundle> params;
    public Set<Bundle> skippedParams;

    public ExecutionPlanEntry() {
        super();
        this.params = new TreeSet<>(BUNDLE_COMPARATOR);
        this.skippedParams = new TreeSet<>(BUNDLE_COMPARATOR);
    }
}
