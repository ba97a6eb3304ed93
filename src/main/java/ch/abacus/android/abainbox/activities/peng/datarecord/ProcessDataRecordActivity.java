package ch.abacus.android.abainbox.activities.peng.datarecord;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataRecord;

import java.util.ArrayList;

/**
 * Browses a process data record level by level. Each level is a fragment: the fields of one value
 * row with a drill-down row per child schema ({@link ProcessDataValuesFragment}), or the rows of a
 * child schema ({@link ProcessDataChildrenFragment}). The levels visited form a stack:
 * drilling down pushes a level, going back pops it and finishes the activity at the root.
 * The "AccountName" extra names the system account of the record's account.
 */
public abstract class ProcessDataRecordActivity extends AbaCliKActivity
        implements ProcessDataChildrenFragment.DrillDownListener
{
    private static final String STATE_PATHS = ProcessDataRecordActivity.class.getName() + ":paths";
    private static final String STATE_INDEX = ProcessDataRecordActivity.class.getName() + ":index";

    private final ArrayList<String> m_Paths = new ArrayList<>();
    private int m_Index = -1;

    private ProcessDataRecord m_DataRecord;
    private ViewGroup m_Container;
    private int m_CaptionColorResId;
    private AbaCliKAccount m_Account;

    @Override
    protected void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        if ( savedInstanceState != null && savedInstanceState.getStringArrayList( STATE_PATHS ) != null )
        {
            m_Paths.addAll( savedInstanceState.getStringArrayList( STATE_PATHS ) );
            m_Index = savedInstanceState.getInt( STATE_INDEX, m_Paths.size() - 1 );
        }
    }

    @Override
    protected void onSaveInstanceState( @NonNull final Bundle outState )
    {
        super.onSaveInstanceState( outState );
        outState.putStringArrayList( STATE_PATHS, m_Paths );
        outState.putInt( STATE_INDEX, m_Index );
    }

    public AbaCliKAccount getAccount()
    {
        if ( m_Account == null )
        {
            m_Account = accountManager.loadBySystemAccountName( getIntent().getStringExtra( "AccountName" ) );
        }
        return m_Account;
    }

    public ProcessDataRecord getDataRecord()
    {
        return m_DataRecord;
    }

    /**
     * The path of the level shown, null before a record is displayed.
     */
    public String getCurrentPath()
    {
        return m_Index >= 0 && m_Index < m_Paths.size() ? m_Paths.get( m_Index ) : null;
    }

    /**
     * Shows the record in the container, starting at the root path.
     *
     * @param keepPosition if the record is shown again from the same root path, stay at the level
     *                     shown before instead of going back to the root
     */
    protected void displayDataRecord( final ViewGroup container,
                                      final int captionColorResId,
                                      final ProcessDataRecord record,
                                      final String rootPath,
                                      final boolean keepPosition )
    {
        m_Container = container;
        m_CaptionColorResId = captionColorResId;
        m_DataRecord = record;

        if ( m_Container.getId() == View.NO_ID )
        {
            m_Container.setId( View.generateViewId() );
        }

        final String root = rootPath != null ? rootPath : record.Schema.ID;
        if ( !keepPosition || m_Paths.isEmpty() || !root.equals( m_Paths.get( 0 ) ) )
        {
            m_Paths.clear();
            m_Paths.add( root );
            m_Index = 0;
        }
        buildAndShowNewFragment( m_Index, 0 );
    }

    /**
     * Shows the level at the index of the path stack; levels above it are dropped.
     *
     * @param transitionIn animation of the new level, 0 for none
     */
    protected void buildAndShowNewFragment( final int index, final int transitionIn )
    {
        m_Index = index;
        while ( m_Paths.size() > index + 1 )
        {
            m_Paths.remove( m_Paths.size() - 1 );
        }
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations( transitionIn, 0 )
                .replace( m_Container.getId(), newLevelFragment( m_Paths.get( index ) ) )
                .commitAllowingStateLoss();
    }

    /**
     * The rows of a child schema below a row ("R.Addresses") are listed by
     * {@link ProcessDataChildrenFragment}; the root and a selected row ("R.Addresses[1]") are shown
     * by {@link ProcessDataValuesFragment}.
     */
    private Fragment newLevelFragment( final String path )
    {
        if ( path.indexOf( '.' ) >= 0 && !ProcessDataUtil.hasSelectorInPath( path.substring( path.lastIndexOf( '.' ) + 1 ) ) )
        {
            return ProcessDataChildrenFragment.newInstance( path );
        }
        return ProcessDataValuesFragment.newInstance( path, m_CaptionColorResId );
    }

    /**
     * One level up, or finishes the activity at the root level.
     */
    protected void goBack()
    {
        if ( m_Index > 0 )
        {
            buildAndShowNewFragment( m_Index - 1, R.anim.slide_activity_right_in );
        }
        else
        {
            finish();
        }
    }

    @Override
    public void onDrillDown( final String path )
    {
        m_Paths.add( path );
        buildAndShowNewFragment( m_Paths.size() - 1, R.anim.slide_activity_left_in );
    }
}
