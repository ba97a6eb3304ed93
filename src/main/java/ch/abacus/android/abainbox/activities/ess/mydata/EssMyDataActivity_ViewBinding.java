/*
 * Finds the fragment container of EssMyDataActivity in a view tree and stores it in the activity,
 * then clears it again on unbind.
 */
package ch.abacus.android.abainbox.activities.ess.mydata;

import android.view.View;
import android.view.ViewGroup;

import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding;

public class EssMyDataActivity_ViewBinding extends AbaCliKActivity_ViewBinding
{

    private EssMyDataActivity target;

    public EssMyDataActivity_ViewBinding( EssMyDataActivity target )
    {
        // With no root view given, the window's decor view is searched.
        this( target, target.getWindow().getDecorView() );
    }

    public EssMyDataActivity_ViewBinding( EssMyDataActivity target, View source )
    {
        super( target, source );

        this.target = target;

        // The lookup throws when the id is missing or of the wrong type, and the quoted field name
        // appears in that error.
        target.m_LayoutFragment = Utils.findRequiredViewAsType( source, R.id.activity_ess_my_data_layout_fragment, "field 'm_LayoutFragment'", ViewGroup.class );
    }

    @Override
    public void unbind()
    {
        EssMyDataActivity target = this.target;
        if ( target == null )
        {
            // The target is cleared on the first call, so a second unbind fails here.
            throw new IllegalStateException( "Bindings already cleared." );
        }
        this.target = null;

        target.m_LayoutFragment = null;

        super.unbind();
    }

}
