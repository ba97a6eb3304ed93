/*
 * Starts a process like its parent activity but in the theme of the ESS section.
 */
package ch.abacus.android.abainbox.activities.ess.mydata;

import android.os.Bundle;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abainbox.activities.peng.StartProcessActivity;

public class EssProcessActivity extends StartProcessActivity
{

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
    }

    /**
     * Overrides only the theme; all other behaviour comes from StartProcessActivity.
     */
    @Override
    protected int getThemeId()
    {
        return R.style.activityTheme_section_ess;
    }
}
