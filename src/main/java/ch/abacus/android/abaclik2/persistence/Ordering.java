/*
 * Holds a sort specification made of an optional default order and an insertion-ordered,
 * duplicate-free set of column orders. The set is created lazily on the first write. Callers read
 * the column orders through a read-only view and replace or extend them through the setters.
 */
package ch.abacus.android.abaclik2.persistence;

import ch.abacus.android.persistence.Order;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;

public class Ordering implements Serializable {
    private LinkedHashSet<ColumnOrder> columnOrders;
    private Order defaultOrder;

    public Order getDefaultOrder() {
        return defaultOrder;
    }

    public void setDefaultOrder(Order defaultOrder) {
        this.defaultOrder = defaultOrder;
    }

    public Collection<ColumnOrder> getColumnOrders() {
        // Returns an unmodifiable view over the live set, so later adds show through it. Before
        // any write it returns an empty list rather than null.
        return columnOrders != null
                ? Collections.unmodifiableCollection(columnOrders)
                : Collections.<ColumnOrder>emptyList();
    }

    public void setColumnOrders(Collection<ColumnOrder> columnOrders){
        if (this.columnOrders == null)
            this.columnOrders = new LinkedHashSet<>();
        this.columnOrders.clear();
        this.columnOrders.addAll(columnOrders);
    }

    public void addColumnOrders(Collection<ColumnOrder> columnOrders) {
        if (this.columnOrders == null)
            this.columnOrders = new LinkedHashSet<>();
        this.columnOrders.addAll(columnOrders);
    }

    public void addColumnOrder(ColumnOrder columnOrder) {
        Objects.requireNonNull(columnOrder);
        if (columnOrders == null)
            columnOrders = new LinkedHashSet<>();
        columnOrders.add(columnOrder);
    }
}
