/*
 * Supplies the ESS tab pager with up to two pages, a personal-data page and a documents page,
 * depending on the two permission flags passed in. Pages are built on first request and cached in
 * a two-slot array, and each gets the same argument bundle carrying the account name. Positions
 * shift with the flags: when data browsing is off, the documents page moves to position 0.
 */
package ch.abacus.android.abainbox.activities.ess;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.fragment.BaseFragment;

/**
 * implementation of the pager adapter
 */
public class EssPagerAdapter extends FragmentStatePagerAdapter
{
    private EssActivity activity;
    private Bundle arguments = new Bundle();
    private BaseFragment[] fragments = new BaseFragment[2];
    private boolean canBrowseData;
    private boolean canBrowseDossier;

    public EssPagerAdapter(EssActivity activity, boolean canBrowseData, boolean canBrowseDossier)
    {
        super(activity.getSupportFragmentManager());
        this.activity = activity;
        this.canBrowseData = canBrowseData;
        this.canBrowseDossier = canBrowseDossier;
        // Built once; every page receives this same Bundle instance through setArguments.
        this.arguments.putString("AccountName", activity.getAccount().getName());
    }

    @Override
    public int getCount()
    {
        // Both flags true gives 2 pages; only canBrowseDossier gives 1, at position 0.
        return (canBrowseData ? 1 : 0) + (canBrowseDossier ? 1 : 0);
    }

    @Override
    public Fragment getItem(int position)
    {
        // A cached page is returned as is, so arguments are set only on first creation.
        BaseFragment fragment = fragments[position];
        if (fragment != null)
            return fragment;
        BaseFragment frag = null;
        switch (position)
        {
            // With canBrowseData false and canBrowseDossier true, position 0 yields the documents
            // page.
            case 0:
                if (canBrowseData)
                    frag = new EssFragmentMyData();
                else if (canBrowseDossier)
                    frag = new EssFragmentDocuments();
                break;
            case 1:
                if (canBrowseDossier)
                    frag = new EssFragmentDocuments();
                break;
        }
        if (frag != null)
        {
            frag.setArguments(this.arguments);
            fragments[position] = frag;
            return frag;
        }

        // Reached for any position with no page under the current flags.
        throw new AssertionError();
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        switch (position)
        {
            // Without canBrowseData this case falls through to case 1, so position 0 then gets the
            // documents title, matching getItem.
            case 0:
                if (canBrowseData)
                    return activity.getString(R.string.tab_my_data);
            case 1:
                if (canBrowseDossier)
                    return activity.getString(R.string.tab_documents);
        }

        throw new AssertionError();
    }

}
