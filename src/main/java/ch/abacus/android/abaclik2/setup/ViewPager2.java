/*
 * A full-size ViewPager sits under overlay controls: a close button, previous and next arrows, and
 * a page indicator, all inside a RelativeLayout. Page-change callbacks from the inner pager, plus
 * close clicks, are passed on to every registered ViewPagerListener. A bit mask of options,
 * together with the current position and page count, decides which controls are visible.
 * updateControls recomputes that visibility whenever a page is selected, the adapter changes or
 * setOptions is called.
 */
package ch.abacus.android.abaclik2.setup;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.widget.PageIndicator;
import ch.abacus.android.lib.util.DisplayUtils;
import ch.abacus.android.lib.widget.IconButton;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Children are added in a fixed order, and a RelativeLayout draws later children on top, so the
 * pager goes first and the buttons and indicator overlay it.
 */
public class ViewPager2 extends RelativeLayout {

    /**
     * Extends the standard page-change callbacks with a close request, so one listener object
     * receives both scrolling events and close clicks.
     */
    public interface ViewPagerListener extends ViewPager.OnPageChangeListener {

        /**
         * Called once per registered listener each time the close button is clicked; the view
         * itself neither hides nor removes anything on close.
         */
        void onCloseRequested();
    }

    /**
     * Option flags are single bits meant to be OR-ed together into the mask passed to setOptions,
     * and updateControls tests each one with a bitwise AND.
     */
    public static final int OPT_SHOW_PAGE_COUNT = 0x00000002;
    public static final int OPT_SHOW_PAGE_COUNT_FOR_MULTIPLE_PAGES_ONLY = 0x00000004;
    public static final int OPT_SHOW_PAGE_INDICATOR = 0x00000400;
    public static final int OPT_SHOW_PAGE_INDICATOR_FOR_MULTIPLE_PAGES_ONLY = 0x00000800;
    public static final int OPT_SHOW_PAGE_ARROWS = 0x00100000;
    public static final int OPT_SHOW_CLOSE_BUTTON = 0x00200000;

    /**
     * Starts at 0, so every overlay control is hidden at its first update until setOptions turns
     * some on.
     */
    private int options = 0;
    private ViewPager viewPager;
    private IconButton buttonClose;
    private IconButton buttonPrev;
    private IconButton buttonNext;
    private PageIndicator pageIndicator;
    /**
     * A copy-on-write set ignores duplicate registrations and iterates over a snapshot, so a
     * listener may add or remove listeners from inside a callback without the loop failing.
     */
    private final Set<ViewPagerListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * Builds the pager, the three buttons and the indicator in code, then hooks the pager's page
     * and adapter callbacks to updateControls and to the registered listeners.
     */
    public ViewPager2(Context context) {
        super(context);

        // Animates children as updateControls toggles them between VISIBLE and GONE.
        setLayoutTransition(new LayoutTransition());

        viewPager = new ViewPager(getContext());
        // Gives the programmatically created pager an id, which Android's view state saving relies
        // on.
        viewPager.setId(View.generateViewId());

        LayoutParams layoutParamsViewPager = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParamsViewPager.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParamsViewPager.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        layoutParamsViewPager.addRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParamsViewPager.addRule(RelativeLayout.ALIGN_PARENT_END);

        // MATCH_PARENT plus alignment to all four parent edges makes the pager fill the whole
        // layout under the controls.
        addView(viewPager, layoutParamsViewPager);

        buttonClose = new IconButton(getContext());
        buttonClose.setIconSize((int) DisplayUtils.dpToPx(48));
        buttonClose.setIconResource(R.drawable.cwac_cam2_ic_close_white);
        buttonClose.setIconColor(ContextCompat.getColorStateList(getContext(), R.color.selector_view_pager_overlay_controls),
                PorterDuff.Mode.SRC_IN);
        // A negative X scale mirrors the close icon horizontally.
        buttonClose.setScaleX(-1);
        buttonClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only fires the callback; what closing means is left entirely to the listeners.
                for (ViewPagerListener listener : listeners) {
                    listener.onCloseRequested();
                }
            }
        });
        LayoutParams layoutParamsButtonClose = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParamsButtonClose.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParamsButtonClose.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(buttonClose, layoutParamsButtonClose);

        buttonPrev = new IconButton(getContext());
        buttonPrev.setIconSize((int) DisplayUtils.dpToPx(48));
        buttonPrev.setIconResource(R.drawable.ic_hint_more_inverse);
        buttonPrev.setIconColor(ContextCompat.getColorStateList(getContext(), R.color.selector_view_pager_overlay_controls),
                PorterDuff.Mode.SRC_IN);
        // Prev uses the same drawable as next and is mirrored with a negative X scale so it points
        // the other way.
        buttonPrev.setScaleX(-1);
        buttonPrev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: on page 0 the target is -1, the check fails and the click does nothing;
                // on page 2 it animates to page 1.
                int nextPos = viewPager.getCurrentItem() - 1;
                if (nextPos >= 0) {
                    viewPager.setCurrentItem(nextPos, true);
                }
            }
        });
        LayoutParams layoutParamsButtonPrev = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParamsButtonPrev.addRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParamsButtonPrev.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(buttonPrev, layoutParamsButtonPrev);

        buttonNext = new IconButton(getContext());
        buttonNext.setIconSize((int) DisplayUtils.dpToPx(48));
        buttonNext.setIconResource(R.drawable.ic_hint_more_inverse);
        buttonNext.setIconColor(ContextCompat.getColorStateList(getContext(), R.color.selector_view_pager_overlay_controls),
                PorterDuff.Mode.SRC_IN);
        // Next is not mirrored, so the shared arrow drawable keeps its original direction here.
        buttonNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with 3 pages on page 2 the target 3 is not less than 3, so the click is
                // ignored; on page 1 it animates to page 2.
                int nextPos = viewPager.getCurrentItem() + 1;
                if (nextPos < viewPager.getAdapter().getCount()) {
                    viewPager.setCurrentItem(nextPos, true);
                }
            }
        });
        LayoutParams layoutParamsButtonNext = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParamsButtonNext.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParamsButtonNext.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(buttonNext, layoutParamsButtonNext);

        // A 16 dp tall strip, centred horizontally and lifted 8 dp above the bottom edge.
        pageIndicator = new PageIndicator(getContext(), null);
        LayoutParams layoutParamsPageIndicator = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) DisplayUtils.dpToPx(16));
        layoutParamsPageIndicator.bottomMargin = (int) DisplayUtils.dpToPx(8);
        layoutParamsPageIndicator.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParamsPageIndicator.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(pageIndicator, layoutParamsPageIndicator);

        // Relays the pager's callbacks to every registered listener in set order.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                for (ViewPagerListener listener : listeners) {
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Controls are updated before listeners are told, so a listener already sees the
                // new visibility of the arrows and indicator.
                ViewPager2.this.updateControls(position);

                for (ViewPagerListener listener : listeners) {
                    listener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                for (ViewPagerListener listener : listeners) {
                    listener.onPageScrollStateChanged(state);
                }
            }
        });

        // Runs when an adapter is set or replaced, so the arrows and indicator follow the new page
        // count without waiting for a page selection.
        viewPager.addOnAdapterChangeListener(new ViewPager.OnAdapterChangeListener() {
            @Override
            public void onAdapterChanged(@NonNull ViewPager viewPager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
                updateControls(viewPager.getCurrentItem());
            }
        });
    }

    /**
     * The constructor used when inflating from XML; it passes the attributes to RelativeLayout and
     * builds exactly the same children and listeners as the context-only constructor, so a change
     * to one must be repeated in the other.
     */
    public ViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);

        setLayoutTransition(new LayoutTransition());

        viewPager = new ViewPager(getContext());
        viewPager.setId(View.generateViewId());

        LayoutParams layoutParamsViewPager = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParamsViewPager.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParamsViewPager.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        layoutParamsViewPager.addRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParamsViewPager.addRule(RelativeLayout.ALIGN_PARENT_END);

        addView(viewPager, layoutParamsViewPager);

        buttonClose = new IconButton(getContext());
        buttonClose.setIconSize((int) DisplayUtils.dpToPx(48));
        buttonClose.setIconResource(R.drawable.cwac_cam2_ic_close_white);
        buttonClose.setIconColor(ContextCompat.getColorStateList(getContext(), R.color.selector_view_pager_overlay_controls),
                PorterDuff.Mode.SRC_IN);
        buttonClose.setScaleX(-1);
        buttonClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                for (ViewPagerListener listener : listeners) {
                    listener.onCloseRequested();
                }
            }
        });
        LayoutParams layoutParamsButtonClose = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParamsButtonClose.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParamsButtonClose.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(buttonClose, layoutParamsButtonClose);

        buttonPrev = new IconButton(getContext());
        buttonPrev.setIconSize((int) DisplayUtils.dpToPx(48));
        buttonPrev.setIconResource(R.drawable.ic_hint_more_inverse);
        buttonPrev.setIconColor(ContextCompat.getColorStateList(getContext(), R.color.selector_view_pager_overlay_controls),
                PorterDuff.Mode.SRC_IN);
        buttonPrev.setScaleX(-1);
        buttonPrev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int nextPos = viewPager.getCurrentItem() - 1;
                if (nextPos >= 0) {
                    viewPager.setCurrentItem(nextPos, true);
                }
            }
        });
        LayoutParams layoutParamsButtonPrev = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParamsButtonPrev.addRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParamsButtonPrev.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(buttonPrev, layoutParamsButtonPrev);

        buttonNext = new IconButton(getContext());
        buttonNext.setIconSize((int) DisplayUtils.dpToPx(48));
        buttonNext.setIconResource(R.drawable.ic_hint_more_inverse);
        buttonNext.setIconColor(ContextCompat.getColorStateList(getContext(), R.color.selector_view_pager_overlay_controls),
                PorterDuff.Mode.SRC_IN);
        buttonNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int nextPos = viewPager.getCurrentItem() + 1;
                if (nextPos < viewPager.getAdapter().getCount()) {
                    viewPager.setCurrentItem(nextPos, true);
                }
            }
        });
        LayoutParams layoutParamsButtonNext = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParamsButtonNext.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParamsButtonNext.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(buttonNext, layoutParamsButtonNext);

        pageIndicator = new PageIndicator(getContext(), null);
        LayoutParams layoutParamsPageIndicator = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) DisplayUtils.dpToPx(16));
        layoutParamsPageIndicator.bottomMargin = (int) DisplayUtils.dpToPx(8);
        layoutParamsPageIndicator.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParamsPageIndicator.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(pageIndicator, layoutParamsPageIndicator);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                for (ViewPagerListener listener : listeners) {
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                ViewPager2.this.updateControls(position);

                for (ViewPagerListener listener : listeners) {
                    listener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                for (ViewPagerListener listener : listeners) {
                    listener.onPageScrollStateChanged(state);
                }
            }
        });

        viewPager.addOnAdapterChangeListener(new ViewPager.OnAdapterChangeListener() {
            @Override
            public void onAdapterChanged(@NonNull ViewPager viewPager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
                updateControls(viewPager.getCurrentItem());
            }
        });
    }

    public int getOptions() {
        return options;
    }

    /**
     * The mask is stored at once, so getOptions reflects it immediately, while the visible
     * controls change only when the posted update runs.
     */
    public void setOptions(int options) {
        this.options = options;

        // Deferred to the view's message queue; if setOptions is called several times, each queued
        // update reads whatever options hold when it runs.
        post(new Runnable() {
            @Override
            public void run() {
                updateControls(viewPager.getCurrentItem());
            }
        });
    }

    /**
     * Returns false when the same listener is already registered.
     */
    public boolean addViewPagerListener(ViewPagerListener listener) {
        return listeners.add(listener);
    }

    /**
     * Returns false when the listener was not registered.
     */
    public boolean removeViewPagerListener(ViewPagerListener listener) {
        return listeners.remove(listener);
    }

    /**
     * Exposes the inner pager; an adapter set directly on it still triggers the adapter-change
     * update of the controls.
     */
    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Accepts only the setup wizard's adapter type; the controls refresh through the
     * adapter-change listener rather than here.
     */
    public void setAdapter(SetupWizardActivity.WizardPagerAdapter adapter) {
        viewPager.setAdapter(adapter);
    }

    /**
     * Recomputes visibility of every overlay control from options, the given position and the
     * adapter's page count, then pushes count and position to the indicator.
     */
    private void updateControls(int position) {
        // With no adapter the count is 0, so both arrows stay hidden and the multiple-pages-only
        // indicator rule hides the indicator.
        int pageCount = viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;

        buttonClose.setVisibility((options & OPT_SHOW_CLOSE_BUTTON) != 0 ? VISIBLE : GONE);
        // Example: with arrows enabled on page 0 prev is GONE; on any later page it is VISIBLE.
        buttonPrev.setVisibility(((options & OPT_SHOW_PAGE_ARROWS) != 0 && position > 0) ? VISIBLE : GONE);
        // Example: with 3 pages next shows on pages 0 and 1 and is GONE on page 2, since 2 < 2
        // fails; with 1 page it never shows.
        buttonNext.setVisibility(((options & OPT_SHOW_PAGE_ARROWS) != 0 && position < pageCount - 1) ? VISIBLE : GONE);

        // The indicator needs its flag set; if the multiple-pages-only flag is also set, it needs
        // more than one page. Example: both flags and 1 page hide it, while only the first flag
        // shows it even with 0 pages.
        boolean updIndicator = (options & OPT_SHOW_PAGE_INDICATOR) != 0
                && (!((options & OPT_SHOW_PAGE_INDICATOR_FOR_MULTIPLE_PAGES_ONLY) != 0) || pageCount > 1);
        pageIndicator.setVisibility(updIndicator ? VISIBLE : GONE);

        // Runs whether or not the indicator is visible, so it already holds the right count and
        // position when it becomes visible again.
        pageIndicator.update(pageCount, position);
    }
}
