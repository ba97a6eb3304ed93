package ch.abacus.android.abainbox.activities.peng.datarecord;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import ch.abacus.android.abainbox.services.peng.data.ProcessDataElement;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataFieldInfo;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataRecord;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataSchema;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataValues;
import ch.abacus.android.lib.fragment.BaseFragment;

import java.util.Queue;

import javax.inject.Inject;

/**
 * One value row of the data record of the hosting {@link ProcessDataRecordActivity}: the row the
 * path addresses (the root, or a row picked by a selector such as "R.Addresses[1]") with its
 * visible fields, read-only, followed by one drill-down row per child schema. A drill-down leads to
 * the path of the child rows ("R.Addresses[1].Phones"), shown by {@link ProcessDataChildrenFragment};
 * it is passed to the host as {@link ProcessDataChildrenFragment.DrillDownListener}.
 */
public class ProcessDataValuesFragment extends BaseFragment
{
    private static final String ARG_PATH = "Path";
    private static final String ARG_CAPTION_COLOR = "CaptionColor";

    @Inject
    ProcessViewBuilder m_ViewBuilder;

    /**
     * @param captionColorResId colour of the field captions
     */
    public static ProcessDataValuesFragment newInstance( final String path, final int captionColorResId )
    {
        final ProcessDataValuesFragment fragment = new ProcessDataValuesFragment();
        final Bundle args = new Bundle();
        args.putString( ARG_PATH, path );
        args.putInt( ARG_CAPTION_COLOR, captionColorResId );
        fragment.setArguments( args );
        return fragment;
    }

    @Override
    public View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState )
    {
        return createLevelView( inflater );
    }

    /**
     * The view of one level: a vertical list of rows that scrolls.
     */
    static ScrollView createLevelView( final LayoutInflater inflater )
    {
        final ScrollView scrollView = new ScrollView( inflater.getContext() );
        final LinearLayout layout = new LinearLayout( inflater.getContext() );
        layout.setOrientation( LinearLayout.VERTICAL );
        scrollView.addView( layout, new ScrollView.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
        return scrollView;
    }

    @Override
    public void onViewCreated( final View view, final Bundle savedInstanceState )
    {
        super.onViewCreated( view, savedInstanceState );
        fill( (ViewGroup) ( (ScrollView) view ).getChildAt( 0 ) );
    }

    private void fill( final ViewGroup layout )
    {
        if ( !( getActivity() instanceof ProcessDataRecordActivity ) )
        {
            return;
        }
        final ProcessDataRecordActivity activity = (ProcessDataRecordActivity) getActivity();
        final ProcessDataRecord record = activity.getDataRecord();
        final String path = requireArguments().getString( ARG_PATH );
        if ( record == null || path == null )
        {
            return;
        }
        final ProcessDataSchema schema = record.getSchema( ProcessDataUtil.removeSelectorsFromPath( path ) );
        final ProcessDataValues row = resolveRow( record, path );
        if ( schema == null )
        {
            return;
        }

        if ( schema.Fields != null )
        {
            for ( final ProcessDataFieldInfo fieldInfo : schema.Fields )
            {
                if ( !fieldInfo.Visible )
                {
                    continue;
                }
                final View view = m_ViewBuilder.newProcessDisplayView( activity.getAccount(), activity, layout,
                        requireArguments().getInt( ARG_CAPTION_COLOR ), fieldInfo );
                final ProcessDataElement value = row != null ? row.getField( fieldInfo.ID ) : null;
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
                final View drillDown = m_ViewBuilder.newDrillDown( activity, layout, childSchema );
                final String childPath = path + "." + childSchema.ID;
                ( (View) drillDown.getParent() ).setOnClickListener( new View.OnClickListener()
                {
                    @Override
                    public void onClick( final View v )
                    {
                        if ( getActivity() instanceof ProcessDataChildrenFragment.DrillDownListener )
                        {
                            ( (ProcessDataChildrenFragment.DrillDownListener) getActivity() ).onDrillDown( childPath );
                        }
                    }
                } );
            }
        }
    }

    /**
     * The row the path addresses: each segment picks the child row its selector names, or the first
     * child row with its id. Null if there is no such row.
     */
    static ProcessDataValues resolveRow( final ProcessDataRecord record, final String path )
    {
        final Queue<String> segments = ProcessDataUtil.parsePath( path );
        ProcessDataValues values = record.Values;
        while ( values != null && !segments.isEmpty() )
        {
            values = ProcessDataUtil.selectChildValues( values, segments.remove() );
        }
        return values;
    }
}
