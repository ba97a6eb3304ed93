package ch.abacus.android.abaclik2.activity;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import ch.abacus.android.data.LayoutConfig;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Basic support to configure activity layouts on the base of a given {@link LayoutConfig} object.
 */
public class AndroidLayoutConfig {

    private static final String TAG = AndroidLayoutConfig.class.getName();

    public enum ViewFlags {
        MANDATORY
    }

    public static class ViewConfig {

        public final int viewId;

        public final String entryProperty;

        public final EnumSet<ViewFlags> flags;

        public ViewConfig(String entryProperty, int viewId) {
            this(entryProperty, viewId, null);
        }

        public ViewConfig(String entryProperty, int viewId, EnumSet<ViewFlags> flags) {
            this.viewId = viewId;
            this.entryProperty = entryProperty;
            // A null argument becomes an empty set, so flags is never null. A passed set is stored
            // directly, not copied.
            this.flags = (flags == null) ? EnumSet.noneOf(ViewFlags.class) : flags;
        }

        public ViewConfig(String entryProperty, int viewId, ViewFlags flag, ViewFlags... additionalFlags) {
            this.viewId = viewId;
            this.entryProperty = entryProperty;
            this.flags = EnumSet.of(flag, additionalFlags);
        }

    }

    /**
     * Configures and makes visible/invisible all the given views in the activity.
     *
     * @param activity            Activity.
     * @param contentViewId       Content view id in the activity layout which will be used to reorganize the view order.
     * @param viewConfigTemplate  Map of property names to {@link ViewConfig} that holds all individually configurable
     *                            views according to the given layout configuration.
     * @param layoutConfig        Layout configuration.
     * @return                    <code>true</code> if the given view ids have been applied to the activity layout,
     *                            otherwise <code>false</code>.
     */
    public static boolean configure(Activity activity, int contentViewId,
                                    Map<String, ViewConfig> viewConfigTemplate, LayoutConfig layoutConfig) {
        // Returns false and changes nothing when there is no config, no property list, or the
        // content view is not a ViewGroup.
        if (layoutConfig != null && layoutConfig.properties != null) {
            final List<Integer> viewIds = new ArrayList<>();
            // The order of the properties sets the display order. Properties with no template
            // entry are skipped.
            for (String prop : layoutConfig.properties) {
                final ViewConfig config = viewConfigTemplate.get(prop);
                if (config != null) {
                    viewIds.add(config.viewId);
                }
            }
            final View content = activity.findViewById(contentViewId);
            final SparseArray<EnumSet<ViewFlags>> viewConfig = new SparseArray<>();
            // Flags are collected for every template view, not just the listed ones, so unlisted
            // non-mandatory views get hidden.
            for (ViewConfig config : viewConfigTemplate.values()) {
                viewConfig.put(config.viewId, config.flags);
            }
            if (content instanceof ViewGroup) {
                configureChildViews((ViewGroup) content, viewIds, viewConfig, View.GONE, true);
                return true;
            }
        }
        return false;
    }

    /**
     * Hides all configured views in the group that are neither mandatory nor contained in the include list and
     * reorders the child views by their position in the include list.
     *
     * @param containerView     Container view.
     * @param includeViewIds    View ids to keep visible.
     * @param viewConfig        View flags by view id.
     * @param hiddenVisibility  Visibility value to apply for the hidden views, e.g. {@link View#GONE}.
     * @param keepUnlistedViewsInPlace  If <code>true</code> unlisted views stay behind the preceding listed view,
     *                                  otherwise they get moved to the end of the child list.
     */
    public static void configureChildViews(ViewGroup containerView, List<Integer> includeViewIds,
                SparseArray<EnumSet<ViewFlags>> viewConfig, int hiddenVisibility, boolean keepUnlistedViewsInPlace) {
        // TreeMap keeps order keys ascending, and each list keeps the original child order within
        // its key.
        final Map<Integer, List<View>> unsortedViews = new TreeMap<>();
        // Children before the first listed view keep order -1 and so stay at the front.
        int viewOrder = -1;
        for (int i = 0; i < containerView.getChildCount(); i++) {
            final View childView = containerView.getChildAt(i);
            final int childViewId = childView.getId();
            final EnumSet<ViewFlags> flags = viewConfig.get(childViewId);
            // Views without a config keep index -1 and their visibility is left untouched.
            int index = -1;
            if (flags != null) {
                // With a duplicate id in the include list, its first position wins. MANDATORY
                // views stay visible even when unlisted.
                index = includeViewIds.indexOf(childViewId);
                final int visibility = (!flags.contains(ViewFlags.MANDATORY) && index < 0) ? hiddenVisibility : View.VISIBLE;
                childView.setVisibility(visibility);
            }
            if (index >= 0) {
                // Example with keepUnlistedViewsInPlace: children A (index 2), B (unconfigured), C
                // (index 0) give keys 2:[A,B] and 0:[C], so the result is C, A, B.
                viewOrder = index;
            } else if (!keepUnlistedViewsInPlace) {
                viewOrder = Integer.MAX_VALUE;
            }
            List<View> lst = unsortedViews.get(viewOrder);
            if (lst == null) {
                lst = new ArrayList<>();
                unsortedViews.put(viewOrder, lst);
            }
            lst.add(childView);
        }
        // All children are detached and then re-added in sorted order. The lists hold every child,
        // so none are lost.
        containerView.removeAllViews();
        for (List<View> views : unsortedViews.values()) {
            for (View view : views) {
                containerView.addView(view, containerView.getChildCount());
            }
        }
    }

}
