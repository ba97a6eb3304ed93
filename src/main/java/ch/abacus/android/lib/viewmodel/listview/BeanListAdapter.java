package ch.abacus.android.lib.viewmodel.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Adapter for ListViews and Spinners showing a list of beans. Each row is inflated from a layout
 * and filled by {@link #mapView(View, Object, int)}; Spinners may use another layout for their
 * dropdown rows.
 *
 * @param <T> the bean type
 */
public abstract class BeanListAdapter<T> extends BaseAdapter {

    private final Class<T> beanClass;
    private final int layoutId;
    private final int dropDownLayoutId;
    private final LayoutInflater inflater;
    private List<T> data = Collections.emptyList();

    public BeanListAdapter(Context context, Class<T> beanClass, int layoutId) {
        this(context, beanClass, layoutId, layoutId);
    }

    /**
     * @param dropDownLayoutId the layout of the rows of a Spinner's dropdown
     */
    public BeanListAdapter(Context context, Class<T> beanClass, int layoutId, int dropDownLayoutId) {
        this.beanClass = beanClass;
        this.layoutId = layoutId;
        this.dropDownLayoutId = dropDownLayoutId;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * @return the beans shown, by reference
     */
    public List<T> getData() {
        return data;
    }

    /**
     * Shows a copy of the given beans.
     */
    public void setData(Collection<? extends T> data) {
        setDataByRef(data != null ? new ArrayList<T>(data) : null);
    }

    /**
     * Shows the given beans, keeping the list by reference.
     */
    public void setDataByRef(List<T> data) {
        this.data = data != null ? data : Collections.<T>emptyList();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return beanClass.cast(data.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent, layoutId);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent, dropDownLayoutId);
    }

    private View createView(int position, View convertView, ViewGroup parent, int layout) {
        // Spinners recycle their own rows and their dropdown rows separately, so a recycled view
        // always has the right layout.
        final View view = convertView != null ? convertView : inflater.inflate(layout, parent, false);
        mapView(view, getItem(position), position);
        return view;
    }

    /**
     * Fills a row with a bean.
     *
     * @param view     the row view
     * @param item     the bean, may be null
     * @param position the position of the bean
     */
    protected abstract void mapView(View view, T item, int position);
}
