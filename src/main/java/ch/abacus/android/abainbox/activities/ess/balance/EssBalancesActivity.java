/*
 * Loads the employee's balances in a background job and fills the time, overtime, flextime and
 * holiday sections from the first balance returned. Pull-to-refresh reloads them. The API client
 * is built on the first load and kept for the two report buttons, which send a date range as
 * yyyy-MM-dd strings to DownloadReportAsyncTask. Each section's visibility depends on the balance
 * state or on flags of the response. Differences and sums are computed locally from the server's
 * hour strings.
 */
package ch.abacus.android.abainbox.activities.ess.balance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.api.proj_employee.v1.ProjV1ClientFactory;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abainbox.util.ServerFeature;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.util.concurrent.AbstractExecutionListener;
import ch.abacus.android.lib.util.concurrent.Task;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;
import ch.abacus.api.gen.proj.v1.client.retrofit2.api.ProjEmployeeApi;
import ch.abacus.api.gen.proj.v1.client.retrofit2.model.Balance;
import ch.abacus.api.gen.proj.v1.client.retrofit2.model.Balances;

import com.google.common.base.Strings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import retrofit2.Response;

/**
 * Shows the employee's current time and holiday balances from the proj-employee API of the account's
 * server. The two detail buttons download the time report of the current month and the absence
 * report of the current year as PDF.
 */
@InjectContent(R.layout.activity_ess_balance)
public class EssBalancesActivity extends AbaCliKActivity {

    private static final String TAG = EssBalancesActivity.class.getName();

    private static final String EXTRA_ACCOUNT_ID = TAG + ":accountId";

    /**
     * These views are used right after super.onCreate without any lookup here, so the base class
     * must set them by then.
     */
    SwipeRefreshLayout swipeRefreshLayout;
    View layout;
    View valueLayout;
    TextView valuesTitle;
    TextView message;
    TextView workTime;
    TextView targetTime;
    TextView differenceLabel;
    TextView differenceSign;
    TextView difference;
    View valuesDetails;
    TextView overtimeTitle;
    View overtimeLayout;
    TextView extraHours;
    TextView overtime;
    TextView overtimeTotalLabel;
    TextView overTimeSign;
    TextView overtimeTotal;
    TextView flextimeTitle;
    View flextimeLayout;
    TextView flexTime;
    View holidayLayout;
    TextView holidayTitle;
    TextView holidayCarryOver;
    TextView holiday;
    TextView holidayBalanceSign;
    TextView holidayBalanceLabel;
    TextView holidayBalance;
    TextView holidayValueYearEnd;
    TextView holidayBalanceYearEndSign;
    TextView holidayBalanceYearEndLabel;
    TextView holidayBalanceYearEnd;
    View holidayDetails;

    private AbaCliKAccount account;

    /**
     * Stays null until the first load job creates it, and is reused after that. Until then the
     * report buttons do nothing.
     */
    private ProjEmployeeApi projEmployeeApi;

    /**
     * Null when the account has no UserLinkLpeNr feature. In that case every load fails with a
     * message naming the property, and reports are never requested.
     */
    private Integer employeeNr;

    public static Intent makeIntent(Context context, AbaCliKAccount account) {
        final Intent intent = new Intent(context, EssBalancesActivity.class);
        intent.putExtra(EXTRA_ACCOUNT_ID, account.getId());
        intent.putExtra(AbaCliKActivity.EXTRA_TITLE, R.string.label_ess_balance_overview);
        intent.putExtra(ActivityUtils.EXTRA_THEME, R.style.activityTheme_section_ess);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra gives -1; if no account is loaded, the activity ends with an exception.
        account = accountManager.loadById(getIntent().getLongExtra(EXTRA_ACCOUNT_ID, -1L));
        if (account == null) {
            throw new IllegalStateException("Cannot find account");
        }
        employeeNr = accountManager.getFeature(account, ServerFeature.UserLinkLpeNr, null);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadBalances();
            }
        });
        // Both views start hidden; the first result or failure decides which one is shown.
        layout.setVisibility(View.GONE);
        message.setVisibility(View.GONE);

        loadBalances();
    }

    /**
     * From the 1st of the current month to now. For example, on the 17th the report covers the 1st
     * to the 17th of that month.
     */
    public void onValuesDetailsClick() {
        // time report of the current month
        final Calendar from = Calendar.getInstance();
        from.set(Calendar.DAY_OF_MONTH, 1);
        downloadReport(from, Calendar.getInstance());
    }

    public void onHolidayDetails() {
        // absence report of the current year
        final Calendar from = Calendar.getInstance();
        // From January 1st to December 31st of the current year; both fields of the end date are
        // set before the Calendar resolves it.
        from.set(Calendar.DAY_OF_YEAR, 1);
        final Calendar to = Calendar.getInstance();
        to.set(Calendar.MONTH, Calendar.DECEMBER);
        to.set(Calendar.DAY_OF_MONTH, 31);
        downloadReport(from, to);
    }

    private void downloadReport(Calendar from, Calendar to) {
        if (projEmployeeApi == null || employeeNr == null) {
            return;
        }
        // The US locale keeps the digits ASCII whatever the device locale is.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        new DownloadReportAsyncTask(this, projEmployeeApi, account.getMandant(), employeeNr)
                .execute(format.format(from.getTime()), format.format(to.getTime()));
    }

    private void loadBalances() {
        newJob(new Task<Balances>() {
            @Override
            public Balances execute(TaskCallbacks callbacks) throws Exception {
                if (employeeNr == null) {
                    // A throw here reaches onExecutionFailed, which shows the exception's message
                    // text in place of the balances.
                    throw new IllegalStateException(ServerFeature.UserLinkLpeNr.propertyId + " is null");
                }
                if (projEmployeeApi == null) {
                    projEmployeeApi = ProjV1ClientFactory.getApiClient(accountManager, account, ProjV1ClientFactory.API_PATH)
                            .createService(ProjEmployeeApi.class);
                }
                // Retrofit's execute() blocks, so the call is made inside the job and not in the
                // listener.
                final Response<Balances> response = projEmployeeApi
                        .balances(Integer.toString(account.getMandant()), employeeNr, null)
                        .execute();
                if (!response.isSuccessful()) {
                    // For example, a 404 response is shown as "HTTP 404 Not Found".
                    throw new IllegalStateException("HTTP " + response.code() + " " + response.message());
                }
                // The body can be null; showBalances treats that like an empty list.
                return response.body();
            }
        }).inScope(TaskManager.LifecycleScope.CREATED).notify(new AbstractExecutionListener<Balances>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // The spinner is turned on before each run and, in onPostExecute, turned off again
                // after both success and failure.
                swipeRefreshLayout.setRefreshing(true);
            }

            @Override
            public void onExecutionFinished(Balances balances) {
                super.onExecutionFinished(balances);
                showBalances(balances);
            }

            @Override
            public void onExecutionFailed(Throwable error) {
                super.onExecutionFailed(error);
                // Earlier balances are hidden so stale values are not shown beside the error.
                layout.setVisibility(View.GONE);
                message.setText(error.getMessage());
                message.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();
                swipeRefreshLayout.setRefreshing(false);
            }
        }).schedule();
    }

    private void showBalances(Balances balances) {
        // Only the first balance is shown; a null response, a null list or an empty list shows the
        // error text instead.
        final Balance balance = balances != null && balances.getBalances() != null && !balances.getBalances().isEmpty()
                ? balances.getBalances().get(0) : null;
        if (balance == null) {
            layout.setVisibility(View.GONE);
            message.setText(R.string.error_message_cannot_download_balance_details);
            message.setVisibility(View.VISIBLE);
            return;
        }
        message.setVisibility(View.GONE);
        layout.setVisibility(View.VISIBLE);

        // A missing state counts as OK, so only NOTWORKING or NOFLEXTIMEBALANCE hide a section.
        final Balance.StateEnum state = balance.getState() != null ? balance.getState() : Balance.StateEnum.OK;

        // work and target time of the period, and their difference
        valuesTitle.setText(balance.getDatePer());
        valueLayout.setVisibility(state == Balance.StateEnum.NOTWORKING ? View.GONE : View.VISIBLE);
        workTime.setText(balance.getWorkHours());
        targetTime.setText(balance.getTargetHours());
        // Work "8:30" and target "8:00" give 8.5 − 8.0 = 0.5, formatted as "0.50" (or "0,50" in a
        // comma locale), which setSigned shows with "+".
        setSigned(differenceSign, difference, difference(balance.getWorkHours(), balance.getTargetHours()));
        // Uses TRUE.equals, so a missing flag hides the button.
        valuesDetails.setVisibility(Boolean.TRUE.equals(balances.isHasTimeReport()) ? View.VISIBLE : View.GONE);

        // overtime, shown only where the employee has overtime
        overtimeTitle.setText(balance.getDatePer());
        // Uses FALSE.equals, so a missing flag keeps the overtime section visible.
        overtimeLayout.setVisibility(Boolean.FALSE.equals(balances.isOverTimeActive()) ? View.GONE : View.VISIBLE);
        extraHours.setText(balance.getExtraHoursBalance());
        overtime.setText(balance.getOverTimeBalance());
        // "1:15" and "-0:30" give 1.25 + (−0.5) = 0.75, shown as "+" and "0.75".
        setSigned(overTimeSign, overtimeTotal, sum(balance.getExtraHoursBalance(), balance.getOverTimeBalance()));

        // flextime
        flextimeTitle.setText(balance.getDatePer());
        flextimeLayout.setVisibility(state == Balance.StateEnum.NOFLEXTIMEBALANCE ? View.GONE : View.VISIBLE);
        flexTime.setText(balance.getFlexTimeBalance());

        // holidays, in the unit the server gives
        holidayTitle.setText(Strings.nullToEmpty(balances.getHolidayUnitDescription()));
        holidayCarryOver.setText(balance.getHolidayCarryOver());
        holiday.setText(balance.getHolidayValue());
        setSigned(holidayBalanceSign, holidayBalance, balance.getHolidayBalance());
        holidayValueYearEnd.setText(balance.getHolidayValueYearEnd());
        setSigned(holidayBalanceYearEndSign, holidayBalanceYearEnd, balance.getHolidayBalanceYearEnd());
        holidayDetails.setVisibility(Boolean.TRUE.equals(balances.isHasAbsenceReport()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the sign of a numeric value apart from its magnitude: "-" for negative values, "+"
     * otherwise. Non-numeric values are shown as they are, without a sign.
     */
    private static void setSigned(TextView signView, TextView valueView, String value) {
        // Null becomes "", which parses to null, so both views end up empty.
        final String text = Strings.nullToEmpty(value).trim();
        if (text.startsWith("-")) {
            signView.setText("-");
            // For example, "-1:30" is shown as "-" beside "1:30".
            valueView.setText(text.substring(1).trim());
        } else if (text.startsWith("+")) {
            signView.setText("+");
            valueView.setText(text.substring(1).trim());
        } else {
            // A number without a sign is treated as positive. Text that does not parse, such as
            // "n/a", gets no sign and is shown unchanged.
            signView.setText(parse(text) != null ? "+" : "");
            valueView.setText(text);
        }
    }

    private static String difference(String a, String b) {
        final Double x = parse(a);
        final Double y = parse(b);
        // Null if either side does not parse, which leaves both the sign and value views empty.
        return x != null && y != null ? format(x - y) : null;
    }

    private static String sum(String a, String b) {
        final Double x = parse(a);
        final Double y = parse(b);
        return x != null && y != null ? format(x + y) : null;
    }

    /**
     * Parses a decimal value ("7.5", "-1,25") or an hours:minutes value ("7:30", "-0:45") to hours.
     */
    private static Double parse(String value) {
        final String text = Strings.nullToEmpty(value).trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            final boolean negative = text.startsWith("-");
            // "-0:45" becomes negative, with "0:45" unsigned; 0 + 45/60.0 = 0.75, returned as
            // −0.75.
            final String unsigned = negative || text.startsWith("+") ? text.substring(1).trim() : text;
            final double hours;
            final int colon = unsigned.indexOf(':');
            if (colon >= 0) {
                // Minutes are not bounded, so "1:90" gives 2.5. "1:" throws on the empty minutes
                // part and yields null.
                hours = Integer.parseInt(unsigned.substring(0, colon)) + Integer.parseInt(unsigned.substring(colon + 1)) / 60.0;
            } else {
                // The comma is replaced by a dot, so "1,25" gives 1.25; a lone "-" leaves "" here,
                // which throws and yields null.
                hours = Double.parseDouble(unsigned.replace(',', '.'));
            }
            return negative ? -hours : hours;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String format(double hours) {
        // Two decimals in the device locale, so the separator may be a comma; parse accepts either
        // separator when such text comes back.
        return String.format(Locale.getDefault(), "%.2f", hours);
    }
}
