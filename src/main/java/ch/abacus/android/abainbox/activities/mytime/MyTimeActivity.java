package ch.abacus.android.abainbox.activities.mytime;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abainbox.activities.ess.absence.EssAbsenceListActivity;
import ch.abacus.android.abainbox.activities.ess.balance.EssBalancesActivity;
import ch.abacus.android.abainbox.util.SelfServiceFunction;
import ch.abacus.android.abainbox.util.ViewUtil;
import ch.abacus.android.lib.annotation.InjectContent;

/**
 * Screen of the "My time" dashboard tile for the account named by the "AccountName" extra: leads to
 * the employee's absences and to the time and holiday balances. Each entry is a drill-down row of
 * the process data screens.
 */
@InjectContent(R.layout.activity_ess_my_data)
public class MyTimeActivity extends AbaCliKActivity {

    private AbaCliKAccount account;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        account = accountManager.loadBySystemAccountName(getIntent().getStringExtra("AccountName"));
        if (account == null) {
            throw new IllegalStateException("Cannot find account");
        }
        setTitle(account.getName());

        final ViewGroup container = findViewById(R.id.activity_ess_my_data_layout_fragment);

        // absences and balances, like the self-service overview shows them
        if (accountManager.getSelfServiceFunction(account, SelfServiceFunction.absencesBrowse, false)) {
            addEntry(container, R.string.absences, EssAbsenceListActivity.makeIntent(this, account));
            addEntry(container, R.string.label_ess_balance_overview, EssBalancesActivity.makeIntent(this, account));
        }
    }

    private void addEntry(ViewGroup container, int label, final Intent intent) {
        final View row = getLayoutInflater().inflate(R.layout.field_item_drilldown_level, container, false);
        ((TextView) row.findViewById(R.id.field_item_drilldown_field)).setText(label);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent);
                ViewUtil.applyTransitionsDrillDown(MyTimeActivity.this);
            }
        });
        container.addView(row);
    }
}
