package ch.abacus.android.abainbox.activities.peng.datarecord;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import ch.abacus.android.abainbox.services.peng.data.ProcessDataElement;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataFieldInfo;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataRecord;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataSchema;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataValues;
import ch.abacus.android.abainbox.util.StringUtil;
import ch.abacus.android.lib.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * The child rows of one schema in the data record of the hosting
 * {@link ProcessDataRecordActivity}: for a path such as "R.Addresses" (a child schema below a row,
 * without selector) one drill-down row per value row, labelled with the values of its first visible
 * fields. A drill-down leads to the path of that row ("R.Addresses[1]"), shown by
 * {@link ProcessDataValuesFragment}; it is passed to the host as {@link DrillDownListener}.
 */
public class ProcessDataChildrenFragment extends BaseFragment
{
    private static final String ARG_PATH = "Path";

    /** Fields whose values make up the label of a row. */
    private static final int LABEL_FIELDS = 2;

    /**
     * Implemented by the hosting activity to show the level of a path.
     */
    public interface DrillDownListener
    {
        void onDrillDown( String path );
    }

    @Inject
    ProcessViewBuilder m_ViewBuilder;

    public static ProcessDataChildrenFragment newInstance( final String path )
    {
        final ProcessDataChildrenFragment fragment = new ProcessDataChildrenFragment();
        final Bundle args = new Bundle();
        args.putString( ARG_PATH, path );
        fragment.setArguments( args );
        return fragment;
    }

    @Override
    public View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState )
    {
        return ProcessDataValuesFragment.createLevelView( inflater );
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
        if ( record == null || path == null || path.indexOf( '.' ) < 0 )
        {
            return;
        }
        final ProcessDataSchema schema = record.getSchema( ProcessDataUtil.removeSelectorsFromPath( path ) );
        if ( schema == null )
        {
            return;
        }

        final String parentPath = path.substring( 0, path.lastIndexOf( '.' ) );
        final String childId = path.substring( path.lastIndexOf( '.' ) + 1 );
        final ProcessDataValues parent = ProcessDataValuesFragment.resolveRow( record, parentPath );
        final List<ProcessDataValues> rows = parent != null ? parent.getChildValues( childId ) : Collections.<ProcessDataValues>emptyList();

        for ( int i = 0; i < rows.size(); i++ )
        {
            final TextView drillDown = (TextView) m_ViewBuilder.newDrillDown( activity, layout, schema );
            drillDown.setText( getLabel( schema, rows.get( i ), i ) );
            final String rowPath = ProcessDataUtil.appendToPath( parentPath, childId, i );
            ( (View) drillDown.getParent() ).setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( final View v )
                {
                    if ( getActivity() instanceof DrillDownListener )
                    {
                        ( (DrillDownListener) getActivity() ).onDrillDown( rowPath );
                    }
                }
            } );
        }
    }

    /**
     * The values of the first visible fields that have one, e.g. "Main street 1, Zurich"; the
     * schema's name and the row number for a row without such values.
     */
    private static String getLabel( final ProcessDataSchema schema, final ProcessDataValues row, final int index )
    {
        final List<String> values = new ArrayList<>();
        if ( schema.Fields != null )
        {
            for ( final ProcessDataFieldInfo fieldInfo : schema.Fields )
            {
                if ( values.size() == LABEL_FIELDS )
                {
                    break;
                }
                final ProcessDataElement value = row.getField( fieldInfo.ID );
                if ( fieldInfo.Visible && value != null && !StringUtil.isBlank( value.Value ) )
                {
                    values.add( value.Value.trim() );
                }
            }
        }
        if ( values.isEmpty() )
        {
            return schema.DisplayName + " " + ( index + 1 );
        }
        final StringBuilder label = new StringBuilder();
        for ( final String value : values )
        {
            if ( label.length() > 0 )
            {
                label.append( ", " );
            }
            label.append( value );
        }
        return label.toString();
    }
}
