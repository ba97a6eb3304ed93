package ch.abacus.android.lib.viewmodel.itemview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.abacus.android.lib.viewmodel.recyclerview.InjectedViewHolder;
import ch.abacus.android.lib.widget.ItemView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * {@link ItemView.Adapter} holding one item, shown by one holder class created by reflection.
 * Holders declared as inner classes of the adapter are created with the adapter as enclosing
 * instance.
 *
 * @param <T> the item type
 */
public class ItemViewAdapter<T> extends ItemView.Adapter<T> {

    private final Context context;
    private final int layoutId;
    private final Class<? extends ItemView.ViewHolder> viewHolderClass;
    private final Map<Class<?>, Object> listeners = new HashMap<>();
    private T item;
    private boolean nullable = true;

    /**
     * @param viewHolderClass the holder, with its layout named by {@code @InjectContent}
     */
    public ItemViewAdapter(Context context, Class<? extends ItemView.ViewHolder<? extends T, ?>> viewHolderClass) {
        this(context, 0, viewHolderClass);
    }

    /**
     * @param layoutId        the layout of the item view, or 0 to take it from {@code @InjectContent}
     * @param viewHolderClass the holder
     */
    public ItemViewAdapter(Context context, int layoutId, Class<? extends ItemView.ViewHolder<? extends T, ?>> viewHolderClass) {
        this.context = context;
        this.layoutId = layoutId != 0 ? layoutId : InjectedViewHolder.getContentLayout(viewHolderClass);
        this.viewHolderClass = viewHolderClass;
    }

    /**
     * Sets the listener passed to the holders of the given class when they are bound.
     */
    public <Listener> void setViewHolderListener(Class<? extends ItemView.ViewHolder<?, ? super Listener>> holderClass, Listener listener) {
        listeners.put(holderClass, listener);
    }

    /**
     * @return true if no item is a valid choice, so the holder may offer to clear the item
     */
    public boolean isNullable() {
        return nullable;
    }

    public void setNullable(boolean nullable) {
        if (this.nullable != nullable) {
            this.nullable = nullable;
            notifyDataChanged();
        }
    }

    @Override
    public T getItem() {
        return item;
    }

    /**
     * Sets the item and shows it in the ItemView.
     */
    @Override
    public void setItem(T item) {
        this.item = item;
        notifyDataChanged();
    }

    @Override
    public ItemView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (layoutId == 0) {
            throw new IllegalStateException("no layout for " + viewHolderClass.getName());
        }
        final View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        final boolean inner = viewHolderClass.getEnclosingClass() != null && !Modifier.isStatic(viewHolderClass.getModifiers());
        try {
            for (Constructor<?> constructor : viewHolderClass.getDeclaredConstructors()) {
                final Class<?>[] params = constructor.getParameterTypes();
                if (inner && params.length == 2 && params[0].isInstance(this) && params[1].isInstance(view)) {
                    constructor.setAccessible(true);
                    return (ItemView.ViewHolder) constructor.newInstance(this, view);
                } else if (!inner && params.length == 1 && params[0].isInstance(view)) {
                    constructor.setAccessible(true);
                    return (ItemView.ViewHolder) constructor.newInstance(view);
                }
            }
        } catch (InvocationTargetException e) {
            final Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException("failed to create " + viewHolderClass.getName(), cause);
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("failed to create " + viewHolderClass.getName(), e);
        }
        throw new IllegalStateException("no (View) constructor in " + viewHolderClass.getName());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void bindViewHolder(ItemView.ViewHolder holder, T item) {
        holder.setItem(item);
        holder.setListener(getListener(holder.getClass()));
        holder.bind(item);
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
     * All items are shown by the same holder.
     */
    @Override
    public int getItemViewType(T item) {
        return 0;
    }
}
