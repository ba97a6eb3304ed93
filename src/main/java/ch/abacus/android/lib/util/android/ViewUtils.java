package ch.abacus.android.lib.util.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View helpers.
 */
public class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Visitor of {@link #traverse(View, ViewVisitor)}.
     */
    public interface ViewVisitor {

        enum Action {
            /** Visit the children of the view next. */
            DESCEND,
            /** Skip the children of the view. */
            DONT_DESCEND,
            /** End the traversal. */
            ABORT_TRAVERSAL
        }

        Action visit(View view);

    }

    /**
     * Updates the data of an adapter.
     *
     * @param <A> the adapter type
     */
    public interface AdapterUpdateCallback<A> {

        void updateAdapter(A adapter);

    }

    /**
     * Visits the view and its descendants depth-first, in child order.
     *
     * @return false if the visitor aborted the traversal
     */
    public static boolean traverse(View view, ViewVisitor visitor) {
        switch (visitor.visit(view)) {
            case ABORT_TRAVERSAL:
                return false;
            case DONT_DESCEND:
                return true;
            case DESCEND:
            default:
                if (view instanceof ViewGroup) {
                    final ViewGroup group = (ViewGroup) view;
                    for (int i = 0; i < group.getChildCount(); i++) {
                        if (!traverse(group.getChildAt(i), visitor)) {
                            return false;
                        }
                    }
                }
                return true;
        }
    }

    /**
     * Returns the first view of the type among the view and its descendants (depth-first), or null.
     */
    public static <T> T findViewOfType(View view, Class<T> type) {
        if (view == null) {
            return null;
        }
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                final T found = findViewOfType(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the position of the view relative to the ancestor, or null if the ancestor does not contain the view.
     */
    public static Point getRelativePosition(View view, View ancestor) {
        int x = 0;
        int y = 0;
        View current = view;
        while (current != ancestor) {
            x += current.getLeft();
            y += current.getTop();
            final ViewParent parent = current.getParent();
            if (!(parent instanceof View)) {
                return null;
            }
            current = (View) parent;
            // Scrolling of the views in between moves the view; scrolling of the ancestor does not.
            if (current != ancestor) {
                x -= current.getScrollX();
                y -= current.getScrollY();
            }
        }
        return new Point(x, y);
    }

    /**
     * Hides the soft keyboard of the activity's window.
     */
    public static void hideSoftInput(Activity activity) {
        final InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        if (inputMethodManager != null && view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows the soft keyboard for the view.
     *
     * @param forced true to show it even if the user did not explicitly ask for input
     */
    public static void showSoftInput(Context context, View view, boolean forced) {
        final InputMethodManager inputMethodManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(view,
                    forced ? InputMethodManager.SHOW_FORCED : InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * True if the text view has text and all of it is selected.
     */
    public static boolean isAllSelected(TextView view) {
        final int length = view.length();
        return length > 0 && Math.min(view.getSelectionStart(), view.getSelectionEnd()) == 0
                && Math.max(view.getSelectionStart(), view.getSelectionEnd()) == length;
    }

    /**
     * Sets the enabled, focusable and clickable state of the view and of all its descendants.
     */
    public static void setEnableStates(View view, boolean enabled, boolean focusable, boolean clickable) {
        traverse(view, new ViewVisitor() {
            @Override
            public Action visit(View v) {
                v.setEnabled(enabled);
                v.setFocusable(focusable);
                v.setClickable(clickable);
                return Action.DESCEND;
            }
        });
    }

    /**
     * Starts the transition of the view's background if it is a {@link TransitionDrawable}.
     */
    public static void startTransition(View view) {
        final Drawable background = view.getBackground();
        if (background instanceof TransitionDrawable) {
            ((TransitionDrawable) background).startTransition(
                    view.getResources().getInteger(android.R.integer.config_longAnimTime));
        }
    }

    /**
     * Sets the text, or the default text if it is null.
     */
    public static void setString(TextView view, CharSequence text, CharSequence defaultText) {
        view.setText(text != null ? text : defaultText);
    }

    /**
     * Sets the string resource, or the default string resource if it is 0.
     */
    public static void setStringResource(TextView view, int text, int defaultText) {
        final int resId = text != 0 ? text : defaultText;
        if (resId != 0) {
            view.setText(resId);
        } else {
            view.setText(null);
        }
    }

    /**
     * Sets the image given as drawable resource id ({@link Integer}), {@link Drawable} or {@link Bitmap}; the default
     * image (given the same ways) if the image is null.
     */
    public static void setAbstractImage(ImageView view, Object image, Object defaultImage) {
        final Object value = image != null ? image : defaultImage;
        if (value instanceof Integer) {
            view.setImageResource((Integer) value);
        } else if (value instanceof Drawable) {
            view.setImageDrawable((Drawable) value);
        } else if (value instanceof Bitmap) {
            view.setImageBitmap((Bitmap) value);
        } else {
            view.setImageDrawable(null);
        }
    }

    /**
     * Lets the callback (if any) update the adapter's data and makes sure the adapter is set on the view. If the adapter
     * was already set, the scroll position of the view is kept.
     */
    public static <A extends RecyclerView.Adapter<?>> void setAdapterAndData(RecyclerView view, A adapter,
            AdapterUpdateCallback<? super A> callback) {
        final RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
        final boolean sameAdapter = view.getAdapter() == adapter;
        final Parcelable state = sameAdapter && layoutManager != null ? layoutManager.onSaveInstanceState() : null;
        if (callback != null) {
            callback.updateAdapter(adapter);
        }
        if (!sameAdapter) {
            view.setAdapter(adapter);
        } else if (state != null) {
            layoutManager.onRestoreInstanceState(state);
        }
    }

    public static void scrollToStart(RecyclerView view) {
        if (view.getAdapter() != null && view.getAdapter().getItemCount() > 0) {
            view.scrollToPosition(0);
        }
    }

    public static void scrollToEnd(RecyclerView view) {
        if (view.getAdapter() != null && view.getAdapter().getItemCount() > 0) {
            view.scrollToPosition(view.getAdapter().getItemCount() - 1);
        }
    }

    public static void scrollToPosition(RecyclerView view, int position) {
        view.scrollToPosition(position);
    }

}
