/*
 * A balances list item, created with id 0 and reporting TYPE_BALANCES.
 */
package ch.abacus.android.abainbox.activities.ess;

public class EssBalancesItem extends EssItem {
    EssBalancesItem(String name) {
        super(0, name);
    }

    @Override
    public int getTypeId() {
        return TYPE_BALANCES;
    }
}
