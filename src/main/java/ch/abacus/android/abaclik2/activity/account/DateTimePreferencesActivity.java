package ch.abacus.android.abaclik2.activity.account;

import android.content.Context;
import android.content.Intent;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.preference.BasicPreferenceActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.lib.annotation.InjectContent;

/**
 * Date and time preferences of one account, e.g. the format durations are shown in. The views of
 * the layout are bound to the account's preferences by their tags.
 */
@InjectContent(R.layout.date_time_preferences_activity)
public class DateTimePreferencesActivity extends BasicPreferenceActivity {

    public static Intent getEditIntent(Context context, AbaCliKAccount account) {
        final Intent intent = new Intent(context, DateTimePreferencesActivity.class);
        intent.putExtra(EXTRA_ACCOUNT_ID, account.getId());
        return intent;
    }

}
