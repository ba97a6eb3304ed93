/*
 * Reuses the expense details screen, fixed to the trip expense item type.
 */
package ch.abacus.android.abaclik2.activity.trip;

import ch.abacus.android.abaclik2.activity.expense.ExpenseDetailsActivity;
import ch.abacus.android.abaclik2.data.Item;

public class TripExpenseDetailsActivity extends ExpenseDetailsActivity {
    public TripExpenseDetailsActivity() {
        super(Item.Type.TRIP_EXPENSE);
    }
}
