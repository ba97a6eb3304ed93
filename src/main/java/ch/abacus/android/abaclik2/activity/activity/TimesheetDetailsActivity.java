/*
 * Builds the item the same way as ActivityDetailsActivity, then marks it as a timesheet before
 * returning it.
 */
package ch.abacus.android.abaclik2.activity.activity;

import ch.abacus.android.abaclik2.data.Item;

public class TimesheetDetailsActivity extends ActivityDetailsActivity {
    @Override
    protected Item createItem(final FormData formData) {
        final Item item = super.createItem(formData);
        item.setTimesheet(true);
        return item;
    }
}
