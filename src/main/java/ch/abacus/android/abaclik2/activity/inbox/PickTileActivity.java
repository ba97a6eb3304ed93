/*
 * Lets the user pick one dashboard tile that the account's default layout offers but its current
 * layout lacks, showing one tile per pager page. `onCreate` builds that candidate list and wires
 * the toolbar accept action, the pager adapter and the page indicator to it. Tapping a page or
 * pressing accept calls `onAccept`, which adds the tile inside a database transaction, stores the
 * layout and a scroll target in the account's local configuration, and closes the screen.
 * `onStart` starts a periodic refresh of the pages the pager currently holds. `tiles` is the state
 * shared by all of these, and a pager position is an index into it.
 */
package ch.abacus.android.abaclik2.activity.inbox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.account.properties.LocalAccountConfig;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.dashboard.DashboardLayout;
import ch.abacus.android.abaclik2.dashboard.DashboardLayoutManager;
import ch.abacus.android.abaclik2.dashboard.DashboardTile;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.widget.PageIndicator;
import ch.abacus.android.lib.annotation.InjectContent;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

@InjectContent(R.layout.activity_pick_tile)
public class PickTileActivity extends AbaCliKActivity {

    public static final String TAG = PickTileActivity.class.getName();
    /**
     * Carries the account id as a long. It is absent when `createIntent` gets a null account.
     */
    public static final String EXTRA_ACCOUNT = TAG + "::account";

    @Inject
    DashboardLayoutManager dashboardLayoutManager;

    @BindView(R.id.pager)
    ViewPager pager;
    @BindView(R.id.pageIndicator)
    PageIndicator pageIndicator;

    /**
     * The candidate tiles in default-layout order. Its index equals the pager position, so it must
     * not change while the adapter is live.
     */
    private List<DashboardTile> tiles = new ArrayList<>();
    /**
     * Null when the intent has no account extra.
     */
    private AbaCliKAccount account;

    public static Intent createIntent(Context context, AbaCliKAccount account) {
        Intent intent = new Intent(context, PickTileActivity.class);
        if (account != null)
            intent.putExtra(EXTRA_ACCOUNT, account.getId());
        return intent;
    }

    /**
     * The account is refreshed from the database first, so the layout load and the configuration
     * write start from its stored state. `addTile` returns the new tile's position, with the
     * column at index 0 and the row at index 1; these become the dashboard's scroll target.
     * `finish` is called once `runInTx` returns, whether or not the configuration was saved.
     */
    private void onAccept(DashboardTile tile) {
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                daoSession.getAbaCliKAccountDao().refresh(account);
                DashboardLayout layout = dashboardLayoutManager.load(account);
                int[] location = layout.addTile(tile);

                LocalAccountConfig localAccountConfig = accountManager.getLocalConfiguration(account);
                if (localAccountConfig.dashboard == null)
                    localAccountConfig.dashboard = new LocalAccountConfig.Dashboard();
                localAccountConfig.dashboard.layout = layout;
                // Stamps the stored layout with the current format version.
                localAccountConfig.dashboard.layout.version = DashboardLayout.VERSION;
                localAccountConfig.dashboard.scrollToColumn = location[0];
                localAccountConfig.dashboard.scrollToRow = location[1];

                // The account row is written only when `setLocalConfiguration` reports `true`.
                if (accountManager.setLocalConfiguration(account, localAccountConfig))
                    accountManager.update(account);
            }
        });
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().hasExtra(EXTRA_ACCOUNT))
            account = accountManager.loadById(getIntent().getLongExtra(EXTRA_ACCOUNT, -1));
        else
            account = null;

        // The candidates are the default tiles minus the tiles already on the current layout,
        // matched through `DashboardTile` equality. For example, default A, B, C with current B
        // leaves A, C.
        this.tiles.addAll(dashboardLayoutManager.loadDefault(account).getTiles(true));
        this.tiles.removeAll(dashboardLayoutManager.load(account).getTiles(false));

        // Fill toolbar
        getOptionsActionMap()
            .appendAction(R.drawable.ic_action_accept, R.string.action_accept, new Runnable() {
                @Override
                public void run() {
                    // With no candidates the pager has no pages, so `getCurrentItem()` would
                    // return 0 and `tiles.get(0)` would throw.
                    if (tiles.isEmpty())
                        return;
                    DashboardTile tile = tiles.get(pager.getCurrentItem());
                    onAccept(tile);
                }
            });

        // Setup Pager
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pageIndicator.update(tiles.size(), position);
            }
        });
        pager.setAdapter(new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object obj) {
                container.removeView((View) obj);
            }

            @Override
            public int getCount() {
                return tiles.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final DashboardTile tile = tiles.get(position);
                // Inflated against the pager for layout parameters but not attached to it. The
                // wrapper added below becomes its only parent.
                View child = getLayoutInflater().inflate(tile.getLayout(), pager, false);
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAccept(tile);
                    }
                });

                // Fills the tile view with the account's data before it is shown.
                tile.getListener().onRefresh(account, child, tile);

                // The wrapper centres the tile at half its smaller side. Its tag lets the refresh
                // in `onStart` and `TileOverlayRenderer` find the tile. The wrapper itself is the
                // page key, so `isViewFromObject` compares identities.
                ViewGroup wrapper = new PickTileLayout(PickTileActivity.this);
                wrapper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                wrapper.addView(child);
                wrapper.setTag(tile);

                container.addView(wrapper);
                return wrapper;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }
        });

        // The indicator is shown only for two or more tiles. `INVISIBLE` keeps its space in the
        // layout.
        pageIndicator.setVisibility(tiles.size() > 1 ? View.VISIBLE : View.INVISIBLE);
        pageIndicator.update(tiles.size(), 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The periodic refresh reaches only pages the pager has attached; each page's tile is
        // read from its wrapper's tag.
        startUIUpdates(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View wrapper = pager.getChildAt(i);
                if (wrapper.getTag() instanceof DashboardTile) {
                    DashboardTile tile = (DashboardTile) wrapper.getTag();
                    // Each wrapper has exactly one child, the inflated tile view.
                    View view = ((ViewGroup) wrapper).getChildAt(0);
                    tile.getListener().onRefreshTimer(account, view, tile);
                }
            }
        });
    }
}
