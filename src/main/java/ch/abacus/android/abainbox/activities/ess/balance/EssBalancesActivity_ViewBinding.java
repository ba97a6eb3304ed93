/*
 * Wires EssBalancesActivity to its layout. The constructor looks up each required view under the
 * given root and stores it in a field of the activity. It also attaches debounced click listeners
 * that forward taps on the two details views to onValuesDetailsClick and onHolidayDetails. The
 * base-class binding runs first in the constructor and last in unbind. unbind nulls every field
 * the constructor set and detaches both listeners, and it may be called only once; a second call
 * throws.
 */
package ch.abacus.android.abainbox.activities.ess.balance;

import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding;

public class EssBalancesActivity_ViewBinding extends AbaCliKActivity_ViewBinding {
  /**
   * The bound activity; null once unbind has run, which is how unbind detects a repeated call.
   */
  private EssBalancesActivity target;

  /**
   * Separate references to the two clickable views, used by unbind to detach their listeners after
   * the activity's own fields are already nulled.
   */
  private View valuesDetailsView;

  /**
   * Counterpart of valuesDetailsView for the holiday details view.
   */
  private View holidayDetailsView;

  /**
   * Uses the window's decor view as the search root, so the activity's content view must already
   * be set; otherwise the required lookups below fail.
   */
  public EssBalancesActivity_ViewBinding(EssBalancesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public EssBalancesActivity_ViewBinding(final EssBalancesActivity target, View source) {
    // Base-class fields are bound before this class's own, mirroring unbind, which clears its own
    // fields before calling super.
    super(target, source);

    this.target = target;

    // Temporary reused for the two views that also get a click listener.
    View view;
    // Each required lookup throws IllegalStateException when the id is absent under source, or
    // when the view is not of the requested class; the quoted description names the field in that
    // error message.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.activity_ess_balance_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.layout = Utils.findRequiredView(source, R.id.activity_ess_balance_layout, "field 'layout'");
    target.valueLayout = Utils.findRequiredView(source, R.id.ess_balance_overview_value_layout, "field 'valueLayout'");
    target.valuesTitle = Utils.findRequiredViewAsType(source, R.id.ess_balance_overview_title_values_per, "field 'valuesTitle'", TextView.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.ess_balance_overview_message, "field 'message'", TextView.class);
    target.workTime = Utils.findRequiredViewAsType(source, R.id.ess_balance_overview_work_time, "field 'workTime'", TextView.class);
    target.targetTime = Utils.findRequiredViewAsType(source, R.id.ess_balance_overview_target_time, "field 'targetTime'", TextView.class);
    target.differenceLabel = Utils.findRequiredViewAsType(source, R.id.ess_balance_overview_difference_label, "field 'differenceLabel'", TextView.class);
    target.differenceSign = Utils.findRequiredViewAsType(source, R.id.ess_balance_overview_difference_sign, "field 'differenceSign'", TextView.class);
    target.difference = Utils.findRequiredViewAsType(source, R.id.ess_balance_overview_difference, "field 'difference'", TextView.class);
    // The description names both the field and the handler because a missing view breaks both
    // bindings.
    view = Utils.findRequiredView(source, R.id.ess_balance_overview_values_details, "field 'valuesDetails' and method 'onValuesDetailsClick'");
    target.valuesDetails = view;
    valuesDetailsView = view;
    // DebouncingOnClickListener ignores taps that arrive while a previous click is still being
    // handled, so a rapid double tap calls onValuesDetailsClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onValuesDetailsClick();
      }
    });
    target.overtimeTitle = Utils.findRequiredViewAsType(source, R.id.ess_balance_overview_title_balances_at, "field 'overtimeTitle'", TextView.class);
    target.overtimeLayout = Utils.findRequiredView(source, R.id.ess_balance_overview_overtime_layout, "field 'overtimeLayout'");
    target.extraHours = Utils.findRequiredViewAsType(source, R.id.ess_balance_overview_extra_hours, "field 'extraHours'", TextView.class);
    target.overtime = Utils.findRequiredViewAsType(source, R.id.ess_balance_overview_overtime, "field 'overtime'", TextView.class);
    target.overtimeTotalLabel = Utils.findRequiredViewAsType(source, R.id.ess_balance_overview_overtime_total_label, "field 'overtimeTotalLabel'", TextView.class);
    target.overTimeSign = Utils.findRequiredViewAsType(source, R.id.ess_balance_overview_overtime_total_sign, "field 'overTimeSign'", TextView.class);
    target.overtimeTotal = Utils.findRequiredViewAsType(source, R.id.ess_balance_overview_overtime_total, "field 'overtimeTotal'", TextView.class);
    target.flextimeTitle = Utils.findRequiredViewAsType(source, R.id.ess_balance_overview_title_saldo, "field 'flextimeTitle'", TextView.class);
    target.flextimeLayout = Utils.findRequiredView(source, R.id.ess_balance_overview_flextime_layout, "field 'flextimeLayout'");
    target.flexTime = Utils.findRequiredViewAsType(source, R.id.ess_balance_overview_flextime, "field 'flexTime'", TextView.class);
    target.holidayLayout = Utils.findRequiredView(source, R.id.ess_balance_overview_holiday_layout, "field 'holidayLayout'");
    target.holidayTitle = Utils.findRequiredViewAsType(source, R.id.ess_balance_overview_title_holiday_per, "field 'holidayTitle'", TextView.class);
    target.holidayCarryOver = Utils.findRequiredViewAsType(source, R.id.ess_balance_overview_holiday_amount, "field 'holidayCarryOver'", TextView.class);
    target.holiday = Utils.findRequiredViewAsType(source, R.id.ess_balance_overview_holiday_taken, "field 'holiday'", TextView.class);
    target.holidayBalanceSign = Utils.findRequiredViewAsType(source, R.id.ess_balance_overview_holiday_balance_sign, "field 'holidayBalanceSign'", TextView.class);
    target.holidayBalanceLabel = Utils.findRequiredViewAsType(source, R.id.ess_balance_overview_holiday_balance_label, "field 'holidayBalanceLabel'", TextView.class);
    target.holidayBalance = Utils.findRequiredViewAsType(source, R.id.ess_balance_overview_holiday_balance, "field 'holidayBalance'", TextView.class);
    target.holidayValueYearEnd = Utils.findRequiredViewAsType(source, R.id.ess_balance_overview_holiday_value_year_end, "field 'holidayValueYearEnd'", TextView.class);
    target.holidayBalanceYearEndSign = Utils.findRequiredViewAsType(source, R.id.ess_balance_overview_holiday_balance_year_end_sign, "field 'holidayBalanceYearEndSign'", TextView.class);
    target.holidayBalanceYearEndLabel = Utils.findRequiredViewAsType(source, R.id.ess_balance_overview_holiday_balance_year_end_label, "field 'holidayBalanceYearEndLabel'", TextView.class);
    target.holidayBalanceYearEnd = Utils.findRequiredViewAsType(source, R.id.ess_balance_overview_holiday_balance_year_end, "field 'holidayBalanceYearEnd'", TextView.class);
    // Same pattern as the values details view: activity field, local reference for unbind, and a
    // debounced listener forwarding to onHolidayDetails.
    view = Utils.findRequiredView(source, R.id.ess_balance_overview_holiday_details, "field 'holidayDetails' and method 'onHolidayDetails'");
    target.holidayDetails = view;
    holidayDetailsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onHolidayDetails();
      }
    });
  }

  @Override
  public void unbind() {
    // Reading and clearing target first makes unbind single-use: a second call finds null and
    // throws instead of touching the views again.
    EssBalancesActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity no longer references any bound view; activity code that touches
    // these fields after unbind gets null.
    target.swipeRefreshLayout = null;
    target.layout = null;
    target.valueLayout = null;
    target.valuesTitle = null;
    target.message = null;
    target.workTime = null;
    target.targetTime = null;
    target.differenceLabel = null;
    target.differenceSign = null;
    target.difference = null;
    target.valuesDetails = null;
    target.overtimeTitle = null;
    target.overtimeLayout = null;
    target.extraHours = null;
    target.overtime = null;
    target.overtimeTotalLabel = null;
    target.overTimeSign = null;
    target.overtimeTotal = null;
    target.flextimeTitle = null;
    target.flextimeLayout = null;
    target.flexTime = null;
    target.holidayLayout = null;
    target.holidayTitle = null;
    target.holidayCarryOver = null;
    target.holiday = null;
    target.holidayBalanceSign = null;
    target.holidayBalanceLabel = null;
    target.holidayBalance = null;
    target.holidayValueYearEnd = null;
    target.holidayBalanceYearEndSign = null;
    target.holidayBalanceYearEndLabel = null;
    target.holidayBalanceYearEnd = null;
    target.holidayDetails = null;

    // The anonymous listeners capture the activity, so they are detached before the view
    // references are dropped.
    valuesDetailsView.setOnClickListener(null);
    valuesDetailsView = null;
    holidayDetailsView.setOnClickListener(null);
    holidayDetailsView = null;

    // The base binding is released last, the reverse of the constructor's order.
    super.unbind();
  }
}
