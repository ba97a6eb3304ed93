/*
 * Builds a floating action button pinned to the bottom-right corner of a host view group, with an
 * optional vertical menu of mini buttons stacked above it. Colour, margins, icon and sub buttons
 * are collected first. create() then builds the wrapper layouts from that state and attaches them
 * to the host, so sub buttons added afterwards are not shown. A click on the root button reports
 * ROOT_FAB_ID to the listener when there are no sub buttons, and otherwise fades the sub menu in
 * or out. A click on a sub button reports its own id. showSubMenu, isVisible and setVisibility use
 * views that only create() builds.
 */
package ch.abacus.android.abaclik2.display;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.Item;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Random;

public class DisplayFab {
    /**
     * Id reported to the listener for a root-button click. It is public and not final, so callers
     * can change it before clicks arrive.
     */
    public int ROOT_FAB_ID = -1;
    private Context context;
    private LinearLayout subWrapper;
    private LinearLayout subMenu;
    private RelativeLayout wrapper;
    private ArrayList<FloatingActionButton> subFabs;
    /**
     * View group that receives the whole wrapper in create(). It defaults to the activity's
     * content view.
     */
    private ViewGroup host;
    private FloatingActionButton fab;
    /**
     * Built by setFabColor but applied to the root button only inside create(), so a colour set
     * after create() does not reach the button.
     */
    private ColorStateList tintList;
    /**
     * Right and bottom margin of the button column, passed straight to LayoutParams and therefore
     * in pixels.
     */
    private int margins;

    private OnDisplayFabListener onDisplayFabListener;

    public DisplayFab(Context context) {
        this(context, null);
    }

    /**
     * When host is null, the context is cast to Activity to find its content view, so a
     * non-activity context without a host throws ClassCastException.
     */
    public DisplayFab(Context context, @Nullable ViewGroup host) {
        this.context = context;
        subFabs = new ArrayList<>();
        if (host == null) {
            host = getRootViewGroup((Activity) context);
        }
        this.host = host;
        fab = new FloatingActionButton(this.context);
        // Seeds with the current time and gives the root button an id from 0 to 99999.
        Random random = new Random(System.currentTimeMillis());
        fab.setId(random.nextInt(100000));
        // Defaults: a blue tint and a 16-pixel margin, both changeable until create() runs.
        setFabColor(Color.BLUE);
        setMargins(16);
    }

    /**
     * Builds the views in this order: a full-size RelativeLayout wrapper, then a bottom-right
     * vertical column, with the sub menu on top and the root button below. The wrapper goes into
     * the host last.
     */
    public void create() {
        wrapper = new RelativeLayout(context);
        RelativeLayout.LayoutParams wrapperParams = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        wrapper.setLayoutParams(wrapperParams);
        fab.setBackgroundTintList(tintList);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no sub buttons, the root button acts as a single action; with sub buttons
                // it only opens and closes the menu and never reports ROOT_FAB_ID.
                if (subFabs.size() == 0) {
                    if (onDisplayFabListener != null) {
                        onDisplayFabListener.onClicked(ROOT_FAB_ID);
                    }
                } else {
                    toggleSubMenu();
                }
            }
        });
        subWrapper = new LinearLayout(context);
        subWrapper.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams subWrapperParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        subWrapperParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        subWrapperParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        subWrapperParams.setMargins(0, 0, margins, margins);
        subWrapper.setLayoutParams(subWrapperParams);
        // The sub menu exists only when sub buttons were added before this call, and it starts
        // GONE until the first toggle.
        if (subFabs.size() > 0) {
            subMenu = new LinearLayout(context);
            subMenu.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams subMenuParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            subMenu.setLayoutParams(subMenuParams);
            subMenu.setGravity(Gravity.CENTER_HORIZONTAL);
            for (FloatingActionButton subFab : subFabs) {
                subMenu.addView(subFab);
            }
            subWrapper.addView(subMenu);
            subMenu.setVisibility(View.GONE);
        }
        // Added after the sub menu, so the vertical column places the root button beneath the
        // menu.
        subWrapper.addView(fab);
        wrapper.addView(subWrapper);
        host.addView(wrapper);
    }

    public void addSubFab(final int id, int tint, int drawableResId) {
        addSubFab(id, null, tint, drawableResId);
    }

    /**
     * Creates a mini button that reports the given id on click. It is only stored here and is
     * placed in the layout by a later create().
     */
    public void addSubFab(final int id, String tooltip, int tint, int drawableResId) {
        FloatingActionButton subFab = new FloatingActionButton(context);
        subFab.setImageResource(drawableResId);
        subFab.setSize(FloatingActionButton.SIZE_MINI);

        // ColorStateList uses the first entry whose states match. An enabled button therefore
        // always shows tint, and a disabled one matches the second entry.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_pressed} // pressed
        };

        int[] colors = new int[]{
                tint,
                Color.RED,
                Color.GREEN,
                Color.BLUE
        };

        ColorStateList tintList = new ColorStateList(states, colors);
        subFab.setBackgroundTintList(tintList);

        LinearLayout.LayoutParams subFabParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        // A 20-pixel bottom margin separates each stacked mini button from the next.
        subFabParams.setMargins(0, 0, 0, 20);
        subFab.setLayoutParams(subFabParams);
        subFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDisplayFabListener != null) {
                    onDisplayFabListener.onClicked(id);
                }
            }
        });

        // setTooltipText exists only from API 26 (Android O), so older devices and a null tooltip
        // skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && tooltip != null) {
            subFab.setTooltipText(tooltip);
        }

        subFabs.add(subFab);
    }

    /**
     * Empties only the list. Buttons already placed in the sub menu by create() stay in the
     * layout.
     */
    public void clearSubFabs() {
        subFabs.clear();
    }

    public void showSubMenu(boolean yes) {
        // Non-short-circuit & gives the same result here as &&. The menu toggles only when the
        // requested state differs from its current visibility. subMenu is null unless create() ran
        // with at least one sub button.
        if (!yes & subMenu.getVisibility() == View.VISIBLE || yes & subMenu.getVisibility() != View.VISIBLE) {
            toggleSubMenu();
        }
    }

    private void toggleSubMenu() {
        AlphaAnimation animation;
        // True means the menu is showing now, so this toggle fades it out (alpha 1 to 0);
        // otherwise it fades in (0 to 1) over 350 ms.
        final boolean yes = subMenu.getVisibility() == View.VISIBLE;
        if (yes) {
            animation = new AlphaAnimation(1.0f, 0.0f);
        } else {
            animation = new AlphaAnimation(0.0f, 1.0f);
        }
        animation.setDuration(350);
        // Fill-after keeps the final alpha once the animation ends. The view is set GONE at the
        // end of a fade-out so the hidden menu takes no space or clicks.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (yes) {
                    subMenu.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The menu must become VISIBLE before a fade-in starts, or the animation would run on a
        // view that is not drawn.
        if (!yes) {
            subMenu.setVisibility(View.VISIBLE);
        }
        subMenu.startAnimation(animation);
    }

    public void setFabImageDrawable(Drawable mIcon) {
        fab.setImageDrawable(mIcon);
    }

    public void setFabImageResource(int drawable) {
        fab.setImageResource(drawable);
    }

    public void setFabColor(Item.Type itemType) {
        setFabColor(ContextCompat.getColor(context, getStyleColor(itemType)));
    }

    public void setFabColor(DisplayManager.Type type) {
        setFabColor(ContextCompat.getColor(context, getStyleColor(type)));
    }

    /**
     * Builds the same state list as the sub buttons, with tint for the enabled state, but only
     * stores it for create().
     */
    public void setFabColor(int tint) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_pressed} // pressed
        };

        int[] colors = new int[]{
                tint,
                Color.RED,
                Color.GREEN,
                Color.BLUE
        };

        tintList = new ColorStateList(states, colors);
    }

    public void setMargins(int margins) {
        this.margins = margins;
    }

    public boolean isVisible() {
        return wrapper.getVisibility() == View.VISIBLE;
    }

    /**
     * Acts only when the requested state differs from the wrapper's visibility and there are no
     * sub buttons; with sub buttons the call changes nothing. Showing makes the wrapper visible
     * and then slides the root button up from 1.5 of its own height below. Hiding slides it down
     * by the same amount and sets the wrapper GONE at the end.
     */
    public void setVisibility(final boolean yes) {
        boolean change = false;
        if (yes && !isVisible()) {
            change = true;
        } else if (!yes && isVisible()) {
            change = true;
        }
        if (change && subFabs.size() == 0) {
            TranslateAnimation animation;
            animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, yes ? 1.5f : 0, TranslateAnimation.RELATIVE_TO_SELF, yes ? 0 : 1.5f);
            animation.setDuration(350);
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (!yes) {
                        wrapper.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            if (yes) {
                wrapper.setVisibility(View.VISIBLE);
            }
            fab.startAnimation(animation);
        }
    }

    public void setOnDisplayFabListener(OnDisplayFabListener onDisplayFabListener) {
        this.onDisplayFabListener = onDisplayFabListener;
    }

    /**
     * Returns the activity's android.R.id.content view, the parent of the activity's own layout.
     */
    public static ViewGroup getRootViewGroup(Activity activity) {
        return (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
    }

    /**
     * Maps an item type to a display type. Any type other than EXPENSE, PRESENCE or DOCUMENTS_ONLY
     * falls back to the ACTIVITY colour.
     */
    public static int getStyleColor(@NonNull Item.Type itemType) {
        switch (itemType) {
            case EXPENSE:
                return getStyleColor(DisplayManager.Type.EXPENSES);
            case PRESENCE:
                return getStyleColor(DisplayManager.Type.INOUT);
            case DOCUMENTS_ONLY:
                return getStyleColor(DisplayManager.Type.DOCUMENTS);
            default:
                return getStyleColor(DisplayManager.Type.ACTIVITY);
        }
    }

    /**
     * Returns a colour resource id, not a colour value; the setFabColor overloads resolve it with
     * ContextCompat.getColor.
     */
    public static int getStyleColor(@NonNull DisplayManager.Type type) {
        switch (type) {
            case EXPENSES:
                return R.color.primary_expenses;
            case INOUT:
                return R.color.primary_presence;
            case TIMESHEET:
                return R.color.primary_timesheets;
            case DOCUMENTS:
                return R.color.primary_documents;
            case ACTIVITY:
            default:
                return R.color.primary_activities;
        }
    }

    private static void log(String msg) {
        System.out.println("[FAB] " + msg);
    }

    public interface OnDisplayFabListener {
        void onClicked(int id);
    }
}
