/*
 * Shows one pending process step from the inbox. It reads an InboxItem extra, loads the item's
 * process instance, marks it read and hosts the fragment that ProcessFragmentFactory picks for the
 * instance's next step. Action buttons are built for that instance unless the factory fell back to
 * NotSupportedFragment. Warning, error and info messages from the base activity go to two text
 * views, and the error and info paths also remove the continue buttons.
 */
package ch.abacus.android.abainbox.activities.peng;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abainbox.activities.inbox.InboxItem;
import ch.abacus.android.abainbox.data.ProcessInstance;
import ch.abacus.android.abainbox.util.StringUtil;
import ch.abacus.android.lib.annotation.InjectContent;

@InjectContent(R.layout.activity_continue_process)
public class ContinueProcessActivity extends BaseProcessActivity {

    @BindView(R.id.activity_continue_process_layout_actions)
    ViewGroup m_LayoutActions;

    @BindView(R.id.activity_continue_process_layout_fragment)
    ViewGroup m_LayoutFragment;

    @BindView(R.id.activity_continue_process_warning)
    TextView m_TextViewWarning;

    @BindView(R.id.activity_continue_process_cache_info)
    TextView m_TextViewCache;

    private ProcessInstance m_ProcessInstance;
    private InboxItem m_InboxItem;

    @Override
    protected int getThemeId() {

        return R.style.activityTheme_section_messaging;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The action and fragment containers are handed over before the early return, so the base
        // activity has them even when no item was passed.
        setDymanicLayouts(m_LayoutActions, m_LayoutFragment);

        m_InboxItem = (InboxItem) getIntent().getSerializableExtra("InboxItem");

        // Without an InboxItem extra, nothing is loaded and no fragment is set, so
        // m_ProcessInstance stays null.
        if (m_InboxItem == null) {
            return;
        }

        m_ProcessInstance = m_ProcessInstanceStore.load(m_InboxItem.Id);

        markAsRead(m_ProcessInstance);

        setFragment(m_FragmentFactory.newFragment(m_ProcessInstance));

        // NotSupportedFragment only replaces its view with an error text, so no continue buttons
        // are offered for it.
        if (getFragment() instanceof NotSupportedFragment) {

            removeContinueActionButtons();

        } else {

            initContinueActionButtons(m_LayoutActions, m_ProcessInstance);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_continue_process, menu);
        return true;
    }

    @Override
    protected void showWarning(String warningMessage) {

        if (StringUtil.isBlank(warningMessage)) {

            m_TextViewWarning.setVisibility(View.GONE);

        } else {

            m_TextViewWarning.setVisibility(View.VISIBLE);
            m_TextViewWarning.setText(warningMessage);
        }
    }

    @Override
    protected void showError(String errorMessage) {

        // Errors share the warning text view, so an error replaces any warning shown before it.
        if (StringUtil.isBlank(errorMessage)) {

            m_TextViewWarning.setVisibility(View.GONE);

        } else {

            m_TextViewWarning.setVisibility(View.VISIBLE);
            m_TextViewWarning.setText(errorMessage);
        }

        // The buttons are removed even when the message is blank.
        removeContinueActionButtons();
    }

    @Override
    protected void showInfo(String infoMessage) {

        if (StringUtil.isBlank(infoMessage)) {

            m_TextViewCache.setVisibility(View.GONE);

        } else {

            m_TextViewCache.setVisibility(View.VISIBLE);
            m_TextViewCache.setText(infoMessage);
        }

        removeContinueActionButtons();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The Up button stores the process info with null and closes the activity; every other
        // item goes to the base class.
        if (id == android.R.id.home) {
            storeProcessInstanceInfo(null);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
