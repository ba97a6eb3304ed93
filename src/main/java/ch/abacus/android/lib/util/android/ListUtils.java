package ch.abacus.android.lib.util.android;

import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.util.Comparator;

/**
 * Helpers for adapter views (lists and spinners).
 */
public class ListUtils {

    private ListUtils() {
    }

    /**
     * Checks (lists) or selects (spinners) the first item that the comparator finds equal to the value, i.e. for which
     * {@code comparator.compare(item, value) == 0}.
     *
     * @param defaultPosition the position to check if no item matches; null leaves the view unchanged then
     * @return the position checked, or -1 if none
     */
    @SuppressWarnings("unchecked")
    public static <T> int setCheckedItem(AdapterView<?> view, T value, Integer defaultPosition,
            Comparator<? super T> comparator) {
        final Adapter adapter = view.getAdapter();
        int position = -1;
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (comparator.compare((T) adapter.getItem(i), value) == 0) {
                    position = i;
                    break;
                }
            }
        }
        if (position < 0 && defaultPosition != null) {
            position = defaultPosition;
        }
        if (position >= 0) {
            if (view instanceof AbsListView) {
                ((AbsListView) view).setItemChecked(position, true);
            } else {
                view.setSelection(position);
            }
        }
        return position;
    }

}
