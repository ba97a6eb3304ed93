/*
 * Hosts the employee self-service screen for one account: it loads the account named by the
 * launching intent, builds a tab pager from two self-service flags, and shows a progress bar while
 * tasks it owns run. The edit action in the options menu starts hidden. Choosing it opens a dialog
 * to pick a system process, and the choice comes back through onStartNewProcess, which launches
 * EssProcessActivity. A refresh is forwarded to the fragment on the current page. The task
 * listener is added in onCreate and removed in onDestroy.
 */
package ch.abacus.android.abainbox.activities.ess;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.sync.events.SyncFinishedEvent;
import ch.abacus.android.abaclik2.widget.TabBar;
import ch.abacus.android.abainbox.activities.ess.mydata.EssProcessActivity;
import ch.abacus.android.abainbox.data.ProcessDefinition;
import ch.abacus.android.abainbox.services.peng.ProcessEngineSyncTask;
import ch.abacus.android.abainbox.store.ProcessDefinitionStore;
import ch.abacus.android.abainbox.util.Constants;
import ch.abacus.android.abainbox.util.SelfServiceFunction;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.fragment.BaseFragment;
import ch.abacus.android.lib.manager.task.TaskManager;

import java.util.Arrays;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings("ConstantConditions")
@InjectContent(R.layout.activity_ess)
public class EssActivity extends AbaCliKActivity
        implements SelectSystemProcessFragment.SelectSystemProcessListener {

    EssPagerAdapter m_PagerAdapter;
    AbaCliKAccount m_Account;

    @BindView(R.id.tabBar)
    TabBar m_tabBar;

    @BindView(R.id.tabPager)
    ViewPager m_ViewPager;

    @BindView(R.id.progressBar)
    ProgressBar m_ProgressBar;

    @Inject
    TaskManager m_TaskManager;

    @Inject
    AbaCliKAccountManager m_AccountManager;

    @Inject
    ProcessDefinitionStore m_DefinitionStore;

    /**
     * Set in onCreateOptionsMenu and exposed through getMenu, which returns null until the menu
     * has been created.
     */
    private Menu m_Menu;

    private SelectSystemProcessFragment dialogFragment;

    private TaskManager.TaskListener m_TaskListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_TaskListener = new TaskManager.TaskListener() {
            // Counts this activity's tasks that were scheduled and have not yet ended. For
            // example, two SCHEDULED events give 2; one ENDED gives 1 and the bar stays visible; a
            // second ENDED gives 0 and hides it.
            int activeLoaders = 0;

            @Override
            public void onTaskEvent(TaskManager.TaskListener.Event event, TaskManager.TaskDescriptor taskDescriptor, Object result, Throwable error) {
                // Events for tasks owned by other objects are ignored. Events other than SCHEDULED
                // and ENDED leave the count unchanged but still reapply the bar's visibility.
                if (taskDescriptor.getOwner() == EssActivity.this) {
                    switch (event) {
                        case SCHEDULED:
                            activeLoaders++;
                            break;
                        case ENDED:
                            activeLoaders--;
                            break;
                    }

                    if (activeLoaders > 0) {
                        m_ProgressBar.setMax(1);
                        m_ProgressBar.setProgress(0);
                        m_ProgressBar.setIndeterminate(true);
                        m_ProgressBar.setVisibility(View.VISIBLE);
                    } else {
                        m_ProgressBar.setVisibility(View.INVISIBLE);
                    }
                }
            }
        };

        // Paired with removeTaskListener in onDestroy, so the task manager stops calling back into
        // a destroyed activity.
        m_TaskManager.addTaskListener(m_TaskListener);

        Intent intent = getIntent();
        String accountName = intent.getStringExtra("AccountName");

        m_Account = m_AccountManager.loadBySystemAccountName(accountName);

        // Both self-service flags are read with false as the fallback argument and handed to the
        // pager adapter.
        Boolean essInitialTabEnabled = m_AccountManager.getSelfServiceFunction(m_Account, SelfServiceFunction.employeeDataBrowse, false);
        Boolean dossierInitialTabEnabled = m_AccountManager.getSelfServiceFunction(m_Account, SelfServiceFunction.dossierEmployeeBrowser, false);

        m_PagerAdapter = new EssPagerAdapter(this, essInitialTabEnabled, dossierInitialTabEnabled);

        setTitle(m_Account.getName());

        m_ViewPager.setAdapter(m_PagerAdapter);
        m_tabBar.attachTo(m_ViewPager);
    }

    public Menu getMenu() {
        return m_Menu;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ess, menu);
        m_Menu = menu;

        MenuItem item = menu.findItem(R.id.action_edit);
        // The menu is stored before the edit action is hidden, so the action can be changed later
        // through getMenu.
        item.setVisible(false);

        return true;
    }

    public AbaCliKAccount getAccount() {
        return m_Account;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While the activity is not started, the selection is swallowed: returning true marks it
        // handled without acting on it.
        if (!isStarted()) {
            return true;
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_edit:
                selectProcess();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        // find active fragment and refresh
        BaseFragment fragment = (BaseFragment) m_PagerAdapter.getItem(m_ViewPager.getCurrentItem());
        if (fragment != null) {
            if (Arrays
                    .asList(Lifecycle.State.CREATED, Lifecycle.State.STARTED, Lifecycle.State.RESUMED)
                    .contains(fragment.getLifecycle().getCurrentState())) {
                fragment.refresh();
            }
        }
    }

    private void selectProcess() {
        // The dialog is tagged with its class name, and it reports the chosen process through
        // onStartNewProcess because this activity implements its listener.
        new SelectSystemProcessFragment().show(getSupportFragmentManager(), SelectSystemProcessFragment.class.getName());
    }

    @Override
    public void onStartNewProcess(String processName) {
        // If no system process of that name is stored for the account, nothing is started.
        ProcessDefinition definition = m_DefinitionStore.loadSystemProcess(m_Account, processName);
        if (definition != null) {
            Intent intent = new Intent(this, EssProcessActivity.class);
            // The new screen receives the account id from the definition's own account and the
            // definition's server id; its result returns under REQUEST_START_ESS_PROCESS.
            intent.putExtra("AccountName", definition.getAccount().getAndroidAccountId());
            intent.putExtra(ProcessEngineSyncTask.EXTRA_PROCESS_DEFINITION_SERVER_ID, definition.getIdOnServer());

            startActivityForResult(intent, Constants.REQUEST_START_ESS_PROCESS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_TaskManager.removeTaskListener(m_TaskListener);
    }

    /**
     * Receives SyncFinishedEvent on the main thread and takes no action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SyncFinishedEvent event) {

    }
}
