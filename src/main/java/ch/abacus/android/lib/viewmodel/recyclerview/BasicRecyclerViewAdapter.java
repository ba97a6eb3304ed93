package ch.abacus.android.lib.viewmodel.recyclerview;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the RecyclerView adapters: creates the {@link ViewHolder}s registered for each view
 * type by reflection, inflating their layout, passes each holder the listener registered for its
 * class, and binds the content of each row.
 * <p>
 * Holder classes need a constructor taking the row view; holders declared as inner classes of
 * the adapter are created with the adapter as enclosing instance.
 */
public abstract class BasicRecyclerViewAdapter extends RecyclerView.Adapter<BasicRecyclerViewAdapter.ViewHolder> {

    protected final Context context;
    private final LayoutInflater inflater;

    private final SparseArray<Class<? extends ViewHolder>> viewHolderClasses = new SparseArray<>();
    private final SparseIntArray viewHolderLayouts = new SparseIntArray();
    private final Map<Class<?>, Object> listeners = new HashMap<>();

    public BasicRecyclerViewAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Registers the holder class for a view type.
     *
     * @param layoutId the row layout, or 0 to take it from the {@code @InjectContent} annotation of
     *                 the holder class
     */
    protected void registerViewHolder(int viewType, Class<? extends ViewHolder> holderClass, int layoutId) {
        viewHolderClasses.put(viewType, holderClass);
        viewHolderLayouts.put(viewType, layoutId);
    }

    /**
     * Sets the listener passed to all holders of the given class. Holders bound later get it too.
     */
    public <Listener> void setViewHolderListener(Class<? extends ViewHolder<?, ? super Listener>> holderClass, Listener listener) {
        listeners.put(holderClass, listener);
    }

    /**
     * @return the listener set for the holders of the given class, or null
     */
    @SuppressWarnings("unchecked")
    public <Listener> Listener getViewHolderListener(Class<? extends ViewHolder<?, Listener>> holderClass) {
        return (Listener) getListener(holderClass);
    }

    private Object getListener(Class<?> holderClass) {
        for (Class<?> c = holderClass; c != null; c = c.getSuperclass()) {
            if (listeners.containsKey(c)) {
                return listeners.get(c);
            }
        }
        return null;
    }

    /**
     * @return the content of a row, handed to the holder's bind method
     */
    protected abstract Object getContent(int position);

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final Class<? extends ViewHolder> holderClass = viewHolderClasses.get(viewType);
        if (holderClass == null) {
            throw new IllegalStateException("no view holder registered for view type " + viewType);
        }
        int layoutId = viewHolderLayouts.get(viewType);
        if (layoutId == 0) {
            layoutId = InjectedViewHolder.getContentLayout(holderClass);
        }
        if (layoutId == 0) {
            throw new IllegalStateException("no layout for " + holderClass.getName());
        }
        final View view = inflater.inflate(layoutId, parent, false);
        return newViewHolder(holderClass, view);
    }

    private ViewHolder newViewHolder(Class<? extends ViewHolder> holderClass, View view) {
        final boolean inner = holderClass.getEnclosingClass() != null && !Modifier.isStatic(holderClass.getModifiers());
        try {
            for (Constructor<?> constructor : holderClass.getDeclaredConstructors()) {
                final Class<?>[] params = constructor.getParameterTypes();
                if (inner && params.length == 2 && params[0].isInstance(this) && params[1].isInstance(view)) {
                    constructor.setAccessible(true);
                    return (ViewHolder) constructor.newInstance(this, view);
                } else if (!inner && params.length == 1 && params[0].isInstance(view)) {
                    constructor.setAccessible(true);
                    return (ViewHolder) constructor.newInstance(view);
                }
            }
        } catch (InvocationTargetException e) {
            final Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException("failed to create " + holderClass.getName(), cause);
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("failed to create " + holderClass.getName(), e);
        }
        throw new IllegalStateException("no (View) constructor in " + holderClass.getName()
                + (inner ? " for an enclosing " + getClass().getName() : ""));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bindItem(getContent(position), getListener(holder.getClass()), position);
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        holder.recycle();
    }

    /**
     * Shows one row.
     *
     * @param <Content>  the type of the row content
     * @param <Listener> the type of the listener receiving the row's actions
     */
    public static abstract class ViewHolder<Content, Listener> extends RecyclerView.ViewHolder {

        private Content item;
        private Listener listener;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        final void bindItem(Content item, Listener listener, int position) {
            this.item = item;
            this.listener = listener;
            bind(item, position);
        }

        /**
         * Shows the content of a row.
         *
         * @param item     the content
         * @param position the adapter position of the row
         */
        public abstract void bind(Content item, int position);

        /**
         * @return the content last bound
         */
        public Content getItem() {
            return item;
        }

        /**
         * @return the listener registered for this holder's class, or null
         */
        public Listener getListener() {
            return listener;
        }

        public Context getContext() {
            return itemView.getContext();
        }

        /**
         * Called when the row is recycled, to release what the bound content holds.
         */
        public void recycle() {
            item = null;
        }
    }
}
