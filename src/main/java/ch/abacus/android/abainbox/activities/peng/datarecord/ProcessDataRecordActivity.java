package ch.abacus.android.abainbox.activities.peng.datarecord;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataElement;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataFieldInfo;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataRecord;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataSchema;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataValues;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;

import javax.inject.Inject;

/**
 * Browses a process data record level by level. Each level is a fragment showing the fields of the
 * value rows at one path, with a drill-down row per child schema. The levels visited form a stack:
 * drilling down pushes a level, going back pops it and finishes the activity at the root.
 * The "AccountName" extra names the system account of the record's account.
 */
public abstract class ProcessDataRecordActivity extends AbaCliKActivity
{
    private static final String STATE_PATHS = ProcessDataRecordActivity.class.getName() + ":paths";
    private static final String STATE_INDEX = ProcessDataRecordActivity.class.getName() + ":index";

    @Inject
    protected ProcessViewBuilder m_ViewBuilder;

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
                .replace( m_Container.getId(), DataRecordLevelFragment.newInstance( m_Paths.get( index ) ) )
                .commitAllowingStateLoss();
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

    private void drillDown( final String path )
    {
        m_Paths.add( path );
        buildAndShowNewFragment( m_Paths.size() - 1, R.anim.slide_activity_left_in );
    }

    /**
     * The value rows a path selects: each segment picks the first child row with its id, or the
     * one its selector names; the last segment without selector picks all rows with its id.
     */
    private List<ProcessDataValues> resolveValues( final String path )
    {
        final Queue<String> segments = ProcessDataUtil.parsePath( path );
        ProcessDataValues values = m_DataRecord.Values;
        while ( values != null && !segments.isEmpty() )
        {
            final String segment = segments.remove();
            if ( segments.isEmpty() && !ProcessDataUtil.hasSelectorInPath( segment ) )
            {
                return values.getChildValues( segment );
            }
            values = ProcessDataUtil.selectChildValues( values, segment );
        }
        return values != null ? Collections.singletonList( values ) : Collections.<ProcessDataValues>emptyList();
    }

    /**
     * Adds the rows of one level to the layout: the fields of each value row and a drill-down row
     * per child schema.
     */
    void fillLevel( final ViewGroup layout, final String path )
    {
        if ( m_DataRecord == null )
        {
            return;
        }
        final ProcessDataSchema schema = m_DataRecord.getSchema( ProcessDataUtil.removeSelectorsFromPath( path ) );
        if ( schema == null )
        {
            return;
        }
        final List<ProcessDataValues> rows = resolveValues( path );
        final String lastSegment = path.substring( path.lastIndexOf( '.' ) + 1 );
        // the root and selected rows are addressed by the path itself, rows of a list by index
        final boolean addressedByPath = path.indexOf( '.' ) < 0 || ProcessDataUtil.hasSelectorInPath( lastSegment );

        for ( int i = 0; i < rows.size(); i++ )
        {
            final ProcessDataValues row = rows.get( i );
            final String rowPath = addressedByPath
                    ? path
                    : path.substring( 0, path.lastIndexOf( '.' ) ) + "." + lastSegment + "[" + i + "]";

            if ( schema.Fields != null )
            {
                for ( final ProcessDataFieldInfo fieldInfo : schema.Fields )
                {
                    if ( !fieldInfo.Visible )
                    {
                        continue;
                    }
                    final View view = m_ViewBuilder.newProcessDisplayView( getAccount(), this, layout, m_CaptionColorResId, fieldInfo );
                    final ProcessDataElement value = row.getField( fieldInfo.ID );
                    if ( view != null && value != null )
                    {
                        m_ViewBuilder.writeValueToView( fieldInfo, value.Value, view );
                    }
                }
            }
            if ( schema.ChildSchemas != null )
            {
                for ( final ProcessDataSchema childSchema : schema.ChildSchemas )
                {
                    final View drillDown = m_ViewBuilder.newDrillDown( this, layout, childSchema );
                    final String childPath = rowPath + "." + childSchema.ID;
                    ( (View) drillDown.getParent() ).setOnClickListener( new View.OnClickListener()
                    {
                        @Override
                        public void onClick( final View v )
                        {
                            drillDown( childPath );
                        }
                    } );
                }
            }
        }
    }

    /**
     * One level of the record; its content is built by the hosting activity.
     */
    public static class DataRecordLevelFragment extends Fragment
    {
        private static final String ARG_PATH = "Path";

        static DataRecordLevelFragment newInstance( final String path )
        {
            final DataRecordLevelFragment fragment = new DataRecordLevelFragment();
            final Bundle args = new Bundle();
            args.putString( ARG_PATH, path );
            fragment.setArguments( args );
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView( @NonNull final LayoutInflater inflater,
                                  @Nullable final ViewGroup container,
                                  @Nullable final Bundle savedInstanceState )
        {
            final ScrollView scrollView = new ScrollView( inflater.getContext() );
            final LinearLayout layout = new LinearLayout( inflater.getContext() );
            layout.setOrientation( LinearLayout.VERTICAL );
            scrollView.addView( layout, new ScrollView.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
            if ( getActivity() instanceof ProcessDataRecordActivity )
            {
                ( (ProcessDataRecordActivity) getActivity() ).fillLevel( layout, requireArguments().getString( ARG_PATH ) );
            }
            return scrollView;
        }
    }
}
