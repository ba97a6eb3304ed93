/*
 * Pairs a column name with a sort direction, ordered by column first and then by direction.
 * compareTo, equals and hashCode all use the same two fields, so equal instances compare as zero
 * and share a hash. hashCode combines them as 31 × hash(column) + hash(order), with 0 for a null
 * value. create is a shortcut that fills both public fields.
 */
package ch.abacus.android.abaclik2.persistence;

import ch.abacus.android.lib.util.Objects;
import ch.abacus.android.persistence.Order;

import java.io.Serializable;

public class ColumnOrder implements Comparable<ColumnOrder>, Serializable, Cloneable {
    public Order order;
    public String column;

    public static ColumnOrder create(final String column, final Order order) {
        final ColumnOrder columnOrder = new ColumnOrder();
        columnOrder.column = column;
        columnOrder.order = order;
        return columnOrder;
    }

    @Override
    public int compareTo(ColumnOrder columnOrder) {
        int result = Objects.nullSafeCompare(this.column, columnOrder.column);
        if (result == 0) {
            result = Objects.nullSafeCompare(this.order, columnOrder.order);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ColumnOrder that = (ColumnOrder) o;

        if (column != null ? !column.equals(that.column) : that.column != null) return false;
        return order == that.order;

    }

    @Override
    public int hashCode() {
        int result = column != null ? column.hashCode() : 0;
        result = 31 * result + (order != null ? order.hashCode() : 0);
        return result;
    }

}
