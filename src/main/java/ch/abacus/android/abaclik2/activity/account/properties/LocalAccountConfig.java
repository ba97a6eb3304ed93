/*
 * Per-account dashboard settings: the chosen layout and the column and row to scroll to.
 */
package ch.abacus.android.abaclik2.activity.account.properties;

import ch.abacus.android.abaclik2.dashboard.DashboardLayout;

public class LocalAccountConfig {

    public Dashboard dashboard;

    public static class Dashboard {
       public DashboardLayout layout;
       public int scrollToColumn;
       public int scrollToRow;
    }
}
