/*
 * Builds five actions, each an icon, a label and either a Runnable or an Intent, hands them to an
 * ActionListAdapter and on a row click passes the action at that position to invokeAction. Only
 * the first action runs code here: it sets the help overlay preferences and returns to the inbox.
 * The other four start the report, versions and log screens or open a web address taken from a
 * string resource.
 */
package ch.abacus.android.abaclik2.activity.help;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.activity.inbox.InboxActivity;
import ch.abacus.android.abaclik2.activity.log.LogActivity;
import ch.abacus.android.abaclik2.activity.preference.ActionListAdapter;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.util.android.Action;

import java.util.ArrayList;
import java.util.List;

/**
 * Help and support: shows the help overlays again, sends a user report, lists the versions, shows
 * the log and leads to more information on the web.
 */
@InjectContent(R.layout.help_activity)
public class HelpActivity extends AbaCliKActivity {

    /**
     * Kept as a field so the click listener can look up the clicked action by its position.
     */
    private ActionListAdapter actionListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.activity_help);

        // The order of adding is the order of the rows, and a clicked position maps straight back
        // to an index in this list.
        final List<Action> actions = new ArrayList<>();
        actions.add(new Action(R.drawable.ic_action_about, R.string.action_show_help_overlays, new Runnable() {
            @Override
            public void run() {
                showHelpOverlays();
            }
        }));
        actions.add(new Action(R.drawable.ic_action_email, R.string.activity_user_report,
                new Intent(this, UserReportActivity.class)));
        actions.add(new Action(R.drawable.ic_property, R.string.activity_help_versions,
                new Intent(this, HelpVersionsActivity.class)));
        actions.add(new Action(R.drawable.ic_action_error, R.string.activity_log,
                new Intent(this, LogActivity.class)));
        // An ACTION_VIEW intent on the address from the string resource, opened by whatever app
        // handles that address.
        actions.add(new Action(R.drawable.ic_detail_link, R.string.action_show_more,
                new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.intro_boarding_page_more_url)))));

        actionListAdapter = new ActionListAdapter(this, R.layout.action_row);
        actionListAdapter.setData(actions);

        final ListView actionList = findViewById(R.id.action_list);
        actionList.setAdapter(actionListAdapter);
        actionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                invokeAction(actionListAdapter.getItem(position));
            }
        });
    }

    /**
     * Turns the help overlays of the home, list and details screens on again and shows the home
     * screen, which starts with its overlay.
     */
    private void showHelpOverlays() {
        // The general flag and the three per-screen flags are all set, so each of those screens
        // shows its overlay again.
        preferenceManager.putBoolean(R.string.pref_key_help_overlays, true);
        preferenceManager.putBoolean(R.string.pref_key_help_overlays_home, true);
        preferenceManager.putBoolean(R.string.pref_key_help_overlays_item_list, true);
        preferenceManager.putBoolean(R.string.pref_key_help_overlays_item_details, true);
        final Intent intent = InboxActivity.createIntent(this);
        // With CLEAR_TOP and SINGLE_TOP, an inbox already in the task has everything above it
        // cleared and receives this intent instead of a new inbox being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // Closes help so Back from the inbox does not lead here again.
        finish();
    }
}
