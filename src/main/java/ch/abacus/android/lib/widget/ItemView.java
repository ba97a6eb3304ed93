package ch.abacus.android.lib.widget;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import ch.abacus.android.lib.annotation.Accessibility;
import ch.abacus.android.lib.annotation.RequireClass;
import ch.abacus.android.lib.annotation.RequireConstructor;
import ch.abacus.android.lib.util.DisplayUtils;
import ch.abacus.android.lib.util.android.ViewUtils;
import ch.abacus.android.lib.widget.viewmodel.AbstractViewHolder;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The {@link ItemView} is a container of a generic view showing one item of a data set.
 * The actual view that shows the content is determined and managed by an {@link Adapter}.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class ItemView extends ViewGroup {

    private static final String TAG = ItemView.class.getName();
    // Every holder's view is added with these parameters, so it fills the ItemView. They must be
    // MarginLayoutParams because onMeasure uses measureChildWithMargins, which casts the child's
    // parameters to that type.
    private static final MarginLayoutParams ITEM_LAYOUT_PARAMS = new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

    private ViewHolder currentViewHolder = null;
    // -1 means no holder is attached; it is always reset together with currentViewHolder.
    private int currentViewType = -1;
    private Adapter adapter = null;

    // Cache with one holder per view type, so onCreateViewHolder runs at most once per type while
    // an adapter is set. It is cleared on setAdapter, so holders from one adapter are never bound
    // by another.
    private final SparseArray<ViewHolder> viewHolders = new SparseArray<>();
    private final AdapterDataObserver adapterDataObserver = new ItemAdapterDataObserver();

    private OnItemSelectedListener onItemSelectedListener;

    public ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // A ViewGroup skips its own drawing by default; this turns drawing back on.
        setWillNotDraw(false);
        // The 48dp minimum applies only when no attribute or style set a positive minimum. It only
        // affects measuring while no item view is attached.
        if (getMinimumHeight() <= 0) {
            // enforce a minimum height of 48dp
            setMinimumHeight((int) DisplayUtils.dpToPx(48));
        }
        if (getMinimumWidth() <= 0) {
            // enforce a minimum width of 48dp
            setMinimumWidth((int) DisplayUtils.dpToPx(48));
        }
    }

    public ItemView(Context context) {
        this(context, null);
    }

    public ItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /**
     * Sets the {@link Adapter} to read this {@link ItemView} from.
     *
     * @param adapter the adapter
     */
    public void setAdapter(Adapter adapter) {
        viewHolders.clear();

        // The observer moves from the old adapter to the new one, so the old adapter's
        // notifyDataChanged no longer refreshes this view.
        if (adapter != this.adapter) {
            viewHolders.clear();
            if (this.adapter != null) {
                this.adapter.unregisterAdapterDataObserver(adapterDataObserver);
            }
            this.adapter = adapter;
            if (adapter != null) {
                adapter.registerAdapterDataObserver(adapterDataObserver);
                // Binds a null item first, so getItemViewType and bindViewHolder must accept null.
                // refresh() then binds the adapter's current item.
                setItem(null);
            }

            // With a null adapter, refresh() takes the else branch of setItem and recycles and
            // detaches the current view.
            refresh();
        }
    }

    /**
     * Sets the item to be rendered and transfers it to {@link ViewHolder} that is selected
     * by the {@link Adapter}. The adapter should inflate a layout if and only if there is no
     * view holder for the corresponding view type: this is the responsibility of this
     * {@link ItemView} to maintain a set of view holders for all types of observed view types.
     * After selection of the view holder has been done, it is bound to the item by the adapter.
     */
    public void setItem(Object item) {
        if (adapter != null) {
            int viewType = adapter.getItemViewType(item);
            ViewHolder viewHolder = currentViewHolder;
            // If the current holder already matches the type and is the cached holder of the
            // current adapter, it is rebound in place.
            if (viewHolder == null || currentViewType != viewType || viewHolders.get(viewType) != viewHolder) {
                // for each actual view type we have one view holder
                viewHolder = viewHolders.get(viewType);
                if (viewHolder == null) {
                    // for each view type where we have no view holder yet: inflate it
                    viewHolder = adapter.onCreateViewHolder(this, viewType);
                    viewHolders.put(viewType, viewHolder);
                }
            }
            // The child is swapped only on a type change. For the same type the view stays
            // attached and is just rebound.
            if (currentViewHolder != viewHolder) {
                // now we can either reuse the current view holder or just replace it with the other one
                if (currentViewHolder != null) {
                    // if we have a different view type, we must clear the current view
                    currentViewHolder.recycle();
                    removeView(currentViewHolder.itemView);
                    currentViewHolder = null;
                    currentViewType = -1;
                }
                addView(viewHolder.itemView, ITEM_LAYOUT_PARAMS);
                currentViewHolder = viewHolder;
                currentViewType = viewType;
            }
            // A cached holder's view may still carry the enabled state from when it was last
            // attached, because setEnabled only reaches the current holder.
            viewHolder.itemView.setEnabled(isEnabled());
            adapter.bindViewHolder(viewHolder, item);
            // The listener runs after binding, on every call, including the same item again and a
            // null item.
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSet(this, item);
            }
        } else {
            // Without an adapter nothing can be bound, so the current view is only recycled and
            // detached. The cached holders stay in viewHolders.
            if (currentViewHolder != null) {
                // if we have a currently assigned view, we must clear it
                currentViewHolder.recycle();
                removeView(currentViewHolder.itemView);
                currentViewHolder = null;
                currentViewType = -1;
            }
        }
    }

    /**
     * Enables or disables this view and the current item view.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (currentViewHolder != null) {
            currentViewHolder.itemView.setEnabled(enabled);
        }
    }

    /**
     * Returns the current view of this item. This view is in general
     * used for layouting purposes.
     *
     * @return the view currently associated with this item view, or null
     * if there was none.
     */
    public View getItemView() {
        return currentViewHolder != null ? currentViewHolder.itemView : null;
    }

    /**
     * Measures this item. This procedure is delegated to the current item view.
     * If there is no item view, the default procedure is applied.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // While an item view is attached, this view takes the child's measured size exactly, and
        // the minimum width and height are not applied.
        if (currentViewHolder != null) {
            measureChildWithMargins(currentViewHolder.itemView, widthMeasureSpec, 0, heightMeasureSpec, 0);
            setMeasuredDimension(currentViewHolder.itemView.getMeasuredWidth(), currentViewHolder.itemView.getMeasuredHeight());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Lays out this item. The current item view fills the whole area.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The child is placed in local coordinates, filling the whole bounds; its margins are not
        // used here.
        int width = right - left;
        int height = bottom - top;
        if (currentViewHolder != null) {
            currentViewHolder.itemView.layout(0, 0, width, height);
        }
    }

    // Pulls the current item from the adapter and rebinds it; it runs on adapter change and on
    // every notifyDataChanged.
    private void refresh() {
        setItem(adapter != null ? adapter.getItem() : null);
    }

    @Override
    public int getBaseline() {
        View view = getItemView();
        if (view != null) {
            // The child's baseline is relative to the child, so it is shifted by the child's
            // offset inside this view. If no offset is found, the child's own value is returned.
            int baseline = view.getBaseline();
            Point p = ViewUtils.getRelativePosition(view, this);
            if (p != null) {
                baseline += p.y;
            }
            return baseline;
        } else {
            return super.getBaseline();
        }
    }

    private class ItemAdapterDataObserver implements AdapterDataObserver {
        public void onChanged() {
            refresh();
        }
    }

    public interface AdapterDataObserver {
        void onChanged();
    }

    /**
     * This listener is notified every time an item in an {@link ItemView} has been set.
     */
    public interface OnItemSelectedListener {

        /**
         * Notifies the listener about an item that has been set to the given view.
         *
         * @param itemView the item view
         * @param item     the item
         */
        void onItemSet(ItemView itemView, Object item);
    }

    /**
     * Any {@link ItemView} shall get an adapter attached that provides a view holder for each item.
     *
     * @param <Item> the type of the item
     */
    public static abstract class Adapter<Item> {

        /**
         * CopyOnWriteArraySet lets notifyDataChanged iterate while an observer unregisters during
         * its callback, for example through setAdapter. Registering the same observer twice still
         * yields one notification.
         */
        private final Set<AdapterDataObserver> observers = new CopyOnWriteArraySet<>();

        public Adapter() {
        }

        /**
         * {@link ItemView} is supposed to get a {@link AdapterDataObserver}
         * attached. This observer is notified about changes of the data that the adapter provides.
         * The adapter itself is responsible for notifying its observers. It must do so every time when
         * its data set has changed.
         *
         * @param observer an observer to be notified about changes of this adapter's data set
         */
        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            if (observer == null) {
                throw new NullPointerException();
            } else {
                observers.add(observer);
            }
        }

        /**
         * Unregisters an observer so that it won't be notified about further changes
         * of this adapter's data set.
         *
         * @param observer an observer
         */
        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            if (observer == null) {
                throw new NullPointerException();
            } else {
                observers.remove(observer);
            }
        }

        /**
         * Notifies all registered data observer about a change of this adapter's data set.
         * This method is called by the adapter itself.
         */
        public void notifyDataChanged() {
            // Iterates a snapshot, so observers added or removed during this loop take effect only
            // on the next call.
            for (AdapterDataObserver observer : observers) {
                observer.onChanged();
            }
        }

        /**
         * Returns an {@link Item} that is supposed to be shown by the {@link ItemView}
         * where this adapter is registered.
         *
         * @return the item
         */
        public abstract Item getItem();

        /**
         * @param item item to set, maybe null for clear operation
         */
        public abstract void setItem(Item item);

        /**
         * Creates a new {@link ViewHolder}.
         *
         * @param parent   the {@link ItemView} to which the new holder will later be attached.
         * @param viewType the view type (needed in case the item can be shown in different ways).
         * @return the created view holder to show the item.
         * @implSpec This method is called for view types that have no view holder yet.
         * @see ViewHolder
         * @see #bindViewHolder(ViewHolder, Object)
         */
        public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        /**
         * Binds the given view holder to the given item.
         *
         * @param holder the view holder to use for binding
         * @param item   the item to be bound
         */
        public abstract void bindViewHolder(ViewHolder holder, Item item);

        /**
         * Returns the type of the given item.
         * <p>
         * Note: this method is also called with a null item when an adapter is set.
         *
         * @param item the item to check
         * @return the view type for the provided item
         */
        public abstract int getItemViewType(Item item);
    }

    /**
     * A {@link ViewHolder} shall be bound to an item.
     *
     * @param <Bean>     the view model type that shall be displayed by this {@link ViewHolder}
     * @param <Listener> the type of the listener associated with this {@link ViewHolder}
     */
    @RequireClass(access = Accessibility.PUBLIC)
    @RequireConstructor(access = Accessibility.PUBLIC, params = View.class)
    public static abstract class ViewHolder<Bean, Listener> implements AbstractViewHolder {

        /**
         * A reference to the view that this holder selects
         */
        protected final View itemView;

        /**
         * Keep track of whether this holder is recyclable.
         */
        private boolean recyclable = true;

        /**
         * The item held by this {@link ViewHolder}.
         */
        private Bean item;

        private Listener listener;

        /**
         * The view given here is the one ItemView adds, measures and removes; it cannot be
         * replaced later.
         */
        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /**
         * Sets whether this holder is recyclable.
         *
         * @param recyclable whether this holder is recyclable
         */
        @Override
        public void setIsRecyclable(boolean recyclable) {
            // The flag is only stored; ItemView calls recycle() without reading it.
            this.recyclable = recyclable;
        }

        /**
         * Returns whether this holder is recyclable.
         */
        @Override
        public boolean isRecyclable() {
            return recyclable;
        }

        /**
         * Return the listener associated with this {@link ViewHolder}.
         *
         * @return the listener used to notify about updates
         */
        public Listener getListener() {
            return listener;
        }

        /**
         * Set a listener to get notified about updates.
         *
         * @param listener the listener used to notify about updates
         */
        public void setListener(Listener listener) {
            this.listener = listener;
        }

        /**
         * @return the view model of this {@link ViewHolder}
         */
        public Bean getItem() {
            return item;
        }

        /**
         * @param item the view model of this {@link ViewHolder}
         */
        public void setItem(Bean item) {
            this.item = item;
        }

        /**
         * Called when this holder's view is removed from the {@link ItemView}.
         */
        @Override
        public void recycle() {
        }

        /**
         * Binds this {@link ViewHolder} to a view model.
         *
         * @param item the new view model
         */
        public abstract void bind(Bean item);
    }
}
