/*
 * Shows one employee data record and offers add and edit actions for the part of it being viewed.
 * The record comes as a serialized intent extra and is drawn into the fragment container under the
 * "Path" extra as root. After the menu is created, and after each new fragment is shown, the menu
 * is reworked from the schema found at the current path. Picking add or edit loads the named
 * system process for the account and starts EssProcessActivity for a result. The back key and the
 * home button both go through goBack.
 */
package ch.abacus.android.abainbox.activities.ess.mydata;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abainbox.activities.peng.datarecord.ProcessDataRecordActivity;
import ch.abacus.android.abainbox.activities.peng.datarecord.ProcessDataUtil;
import ch.abacus.android.abainbox.data.ProcessDefinition;
import ch.abacus.android.abainbox.services.peng.ProcessEngineSyncTask;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataRecord;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataSchema;
import ch.abacus.android.abainbox.store.ProcessDefinitionStore;
import ch.abacus.android.abainbox.util.Constants;
import ch.abacus.android.abainbox.util.StringUtil;
import ch.abacus.android.abainbox.util.ViewUtil;
import ch.abacus.android.lib.annotation.InjectContent;

import com.google.gson.Gson;

import javax.inject.Inject;

@InjectContent(R.layout.activity_ess_my_data)
public class EssMyDataActivity extends ProcessDataRecordActivity
{

    @Inject
    AbaCliKAccountManager m_AccountManager;

    @Inject
    ProcessDefinitionStore m_ProcessDefinitionStore;

    @Inject
    Gson m_Gson;

    @BindView(R.id.activity_ess_my_data_layout_fragment)
    ViewGroup m_LayoutFragment;

    ProcessDefinition m_ProcessDefinition;

    /**
     * Set from the "Path" intent extra in onCreate and passed to displayDataRecord as the root of
     * the shown record; it is null when that extra is absent.
     */
    private String rootPath;
    private String restoredPath;
    /**
     * Null until onCreateOptionsMenu runs; updateMenu does nothing while it is null.
     */
    Menu m_Menu;

    @Override
    protected void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        final Intent intent = this.getIntent();
        rootPath = intent.getStringExtra( "Path" );
    }


    @Override
    protected void onRefresh()
    {
        super.onRefresh();

        final Intent intent = getIntent();
        // The record is read from the intent again on every refresh; if the extra is absent
        // nothing is displayed.
        final ProcessDataRecord record = (ProcessDataRecord) intent
                .getSerializableExtra( "ProcessDataRecord" );
        if ( record != null )
        {
            displayDataRecord( m_LayoutFragment, R.color.primary_ess, record, rootPath, true );
        }
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        getMenuInflater().inflate( R.menu.menu_ess_my_data, menu );
        m_Menu = menu;

        // Called here as well because a fragment can be shown before the menu exists, when
        // updateMenu still returned early.
        updateMenu();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        // Selectors are stripped from the current path before the schema lookup, and the lookup
        // may find no schema.
        final String path = ProcessDataUtil.removeSelectorsFromPath( getCurrentPath() );
        final ProcessDataSchema schema = getDataRecord().getSchema( path );
        switch ( item.getItemId() )
        {
            case R.id.action_new:
                // Without a schema the click is still consumed and nothing starts.
                if ( schema == null ) return true;
                startSystemProcess( schema.getSystemProcessAdd() );
                return true;
            case R.id.action_edit:
                if ( schema == null ) return true;
                startSystemProcess( schema.getSystemProcessEdit() );
                return true;
            // The home button takes the same route as the back key.
            case android.R.id.home:
                goBack();
                return true;
        }
        return super.onOptionsItemSelected( item );
    }

    @Override
    public void onBackPressed()
    {
        // Navigation goes through goBack instead of the default finish.
        goBack();
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }


    @Override
    public void finish()
    {
        super.finish();
        // The back transition is applied right after finishing so the closing animation matches
        // backward navigation.
        ViewUtil.applyTransitionsGoBack( this );
    }


    private void startSystemProcess( final String processName )
    {
        final AbaCliKAccount account = getAccount();
        final ProcessDefinition processDefinition = m_ProcessDefinitionStore.loadSystemProcess( getAccount(), processName );
        // An unknown system process name ends the action with no feedback.
        if ( processDefinition == null )
        {
            return;
        }
        final Intent intent = new Intent( this, EssProcessActivity.class );
        // The new activity gets the account name and the server id of the loaded process
        // definition, not the process name itself.
        intent.putExtra( "AccountName", account.getName() );
        intent.putExtra( ProcessEngineSyncTask.EXTRA_PROCESS_DEFINITION_SERVER_ID, processDefinition.getIdOnServer() );
        startActivityForResult( intent, Constants.REQUEST_START_ESS_PROCESS );
    }


    @Override
    protected void buildAndShowNewFragment( final int index, final int transitionIn )
    {
        // The superclass runs first so the current path already points at the new fragment when
        // the menu is reworked.
        super.buildAndShowNewFragment( index, transitionIn );
        updateMenu();
    }


    private void updateMenu()
    {
        if ( this.m_Menu == null ){
            return;
        }
        // Both items are hidden first, so they stay hidden when no schema matches the path.
        this.m_Menu.findItem( R.id.action_new ).setVisible( false );
        this.m_Menu.findItem( R.id.action_edit ).setVisible( false );
        final String path = ProcessDataUtil.removeSelectorsFromPath( getCurrentPath() );

        final ProcessDataSchema schema = getDataRecord().getSchema( path );
        if ( schema == null )
        {
            return;
        }

        String systemProcessAdd = schema.getSystemProcessAdd();
        // An item shows only when its process name is not blank; for example, a schema with an add
        // process and a blank edit process shows only the new action.
        m_Menu.findItem( R.id.action_new ).setVisible( !StringUtil.isBlank( systemProcessAdd ) );

        String systemProcessEdit = schema.getSystemProcessEdit();
        m_Menu.findItem( R.id.action_edit ).setVisible( !StringUtil.isBlank( systemProcessEdit ) );
    }

}
