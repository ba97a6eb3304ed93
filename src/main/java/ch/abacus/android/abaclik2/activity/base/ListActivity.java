/*
 * Provides a base screen that shows a RecyclerView of Bean items and drives it through a bit set
 * of mode flags, a search field in the toolbar and two kinds of background job. A mode change made
 * through setMode rebuilds the option actions, turns pull-to-refresh on or off, and shows or
 * focuses the search field. Each query change and each finished remote refresh calls onRefresh,
 * which asks a subclass hook for an AsyncLoader and runs it through a scheduler that all reloads
 * share. Both kinds of job share a nesting progress counter that drives either the swipe spinner
 * or the progress bar. Clicks arrive through itemClicked and itemLongClicked and end in the
 * overridable onItemSelected, onEditItem and onShowItem hooks or in a popup of item actions.
 */
package ch.abacus.android.abaclik2.activity.base;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.AnyThread;
import androidx.annotation.CallSuper;
import androidx.annotation.DrawableRes;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncLoader;
import ch.abacus.android.abaclik2.widget.SimplePopupMenu;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.concurrent.SingletonJobScheduler;
import ch.abacus.android.lib.manager.task.JobBuilder;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.util.android.Action;
import ch.abacus.android.lib.util.android.ActionMap;
import ch.abacus.android.lib.util.android.ResourceUtils;
import ch.abacus.android.lib.util.android.ViewUtils;
import ch.abacus.android.lib.util.concurrent.AbstractExecutionListener;
import ch.abacus.android.lib.util.concurrent.Task;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;
import ch.abacus.android.lib.viewmodel.AdapterUtils;
import ch.abacus.android.lib.viewmodel.Visitor;
import ch.abacus.android.lib.widget.IconView;
import ch.abacus.android.message.LogMessage;

import com.google.android.material.tabs.TabLayout;
import com.google.common.base.Strings;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

@InjectContent(R.layout.list_activity)
public abstract class ListActivity<Bean> extends AbaCliKActivity implements SearchView.OnQueryTextListener,
        SearchView.OnCloseListener {

    /**
     * Equals 0x0007: create, edit and delete together.
     */
    public static final int MODE_ALL_MODIFICATIONS = ListActivity.MODE_CREATE | ListActivity.MODE_EDIT | ListActivity.MODE_DELETE;

    public static final int MODE_CREATE = 0x0001;    // allow creating new entities

    public static final int MODE_EDIT = 0x0002;    // allow editing existing entities

    public static final int MODE_DELETE = 0x0004;    // allow deleting entities

    public static final int MODE_SELECT = 0x0008;    // select entity

    public static final int MODE_SEARCH = 0x0010;    // allow search

    public static final int MODE_SEARCH_ACTIVE = 0x0040;    // search input active

    public static final int MODE_REFRESH = 0x0080;    // allow refreshing entities

    public static final int MODE_MULTI = 0x0100;    // support multiple selection

    public static final int MODE_USER0 = 0x8000;    // first user defined mode

    /**
     * 0x0097: every modification plus search and refresh, but no selection.
     */
    public static final int DEFAULT_BROWSE_MODE = MODE_CREATE | MODE_EDIT | MODE_DELETE | MODE_SEARCH | MODE_REFRESH;

    /**
     * 0x0090: search and refresh only, so no create action and no edit on click.
     */
    public static final int DEFAULT_BROWSE_MODE_READONLY = MODE_SEARCH | MODE_REFRESH;

    /**
     * 0x009F: the browse mode with MODE_SELECT added, so a click returns the item to the caller
     * instead of editing it.
     */
    public static final int DEFAULT_SELECTION_MODE = MODE_CREATE | MODE_EDIT | MODE_DELETE | MODE_SELECT | MODE_SEARCH | MODE_REFRESH;

    /**
     * 0x0098: select, search and refresh without any modification.
     */
    public static final int DEFAULT_SELECTION_MODE_READ_ONLY = MODE_SELECT | MODE_SEARCH | MODE_REFRESH;

    private static final String TAG = ListActivity.class.getName();
    /**
     * Intent extra keys carry the class name as a prefix. EXTRA_CREATE_LABEL and EXTRA_SEARCH_HINT
     * hold string resource ids, and EXTRA_MODE holds a mode bit set.
     */
    public static final String EXTRA_CREATE_LABEL = TAG + ":createLabel";
    public static final String EXTRA_MODE = TAG + ":mode";
    public static final String EXTRA_SEARCH_HINT = TAG + ":searchHint";
    public static final String EXTRA_SEARCH_QUERY = TAG + ":searchQuery";
    public static final String EXTRA_ACTIVATED_ITEM = TAG + ":activatedItem";
    public static final String EXTRA_HINT = TAG + ":hint";
    public static final String EXTRA_HINT_NO_DATA = TAG + ":hintNoData";
    public static final String RESULT_SELECTED_ITEM = TAG + ":selectedItem";

    /**
     * Keys for the saved instance state; their text matches the extra keys, but they are read from
     * a different Bundle.
     */
    private static final String STATE_SEARCH_QUERY = TAG + ":searchQuery";
    private static final String STATE_MODE = TAG + ":mode";

    /**
     * Instruction panel; once removeInstruction has detached it, showInstruction finds no parent
     * and does nothing.
     */
    @BindView(R.id.instruction)
    View instruction;

    @BindView(R.id.instructionIcon)
    IconView instructionIcon;

    @BindView(R.id.instructionText)
    TextView instructionText;

    protected final int progressbarInactiveVisibility = View.GONE;

    @BindView(R.id.progressBar)
    protected ProgressBar progressBar;

    @BindView(R.id.menu_layout)
    protected TabLayout menuLayout;

    @BindView(R.id.hint_text)
    TextView hintText;

    protected boolean menuUpdating = false;

    @BindView(R.id.add_item_for_search_query_button)
    Button addNewItemForSearchQueryButton;

    @BindView(R.id.collapsible_layout)
    protected ViewGroup collapsibleLayout;

    @BindView(R.id.refreshable_content)
    protected SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.content_list)
    protected RecyclerView listView;

    /**
     * Shown below the list when it has items; hintNoData replaces it when a load ends with an
     * empty or missing adapter. Either may be null, which hides the hint view.
     */
    private CharSequence hint;

    private CharSequence hintNoData;

    private SearchView searchView;

    private MenuItem searchMenuItem;

    /**
     * Runs the list reloads that onRefresh submits; it is closed in onDestroy.
     */
    private SingletonJobScheduler<Object> loadJobScheduler;

    /**
     * Pending remote refresh; refreshRemoteData cancels it before scheduling a new one, so only
     * the latest one started there is kept.
     */
    private ScheduledFuture<Boolean> remoteRefreshFuture;

    /**
     * Mode read from the intent or the saved state. The live value, mode, starts at 0 until
     * onStart applies initialMode.
     */
    private int initialMode;

    private int mode;

    /**
     * Number of progress phases currently open; every beginProgress must be matched by one
     * endProgress.
     */
    private int progressDepth = 0;

    /**
     * The indicator chosen by the outermost open phase: true for the swipe spinner, false for the
     * progress bar.
     */
    private boolean progressInForeground = false;

    @Nullable
    public static Long getSelectedId(@Nullable final Intent data) {
        // Reads the id that a select-mode result stored under RESULT_SELECTED_ITEM. The result is
        // null only when the intent or its extras are missing; extras without that key give 0,
        // because Bundle.getLong defaults to 0.
        if (data == null) {
            return null;
        }
        Long answer = null;
        final Bundle args = data.getExtras();
        if (args != null) {
            answer = args.getLong(ListActivity.RESULT_SELECTED_ITEM);
        }
        return answer;
    }

    /**
     * Detaches the instruction view from its parent; a second call finds no parent and returns.
     */
    protected void removeInstruction() {
        final ViewGroup parent = (ViewGroup) instruction.getParent();
        if (parent == null) {
            return;
        }
        parent.removeView(instruction);
    }

    protected void showInstruction(@DrawableRes final int icon, @StringRes final int text) {
        final ViewGroup parent = (ViewGroup) instruction.getParent();
        if (parent == null) {
            return;
        }
        instruction.setVisibility(View.VISIBLE);
        instructionIcon.setIconResource(icon);
        instructionText.setText(text);
    }

    protected void setSearchEnabled(final boolean enabled) {
        setModeBits(MODE_SEARCH, enabled);
    }

    protected boolean getSearchEnabled() {
        return modeBitsSet(MODE_SEARCH);
    }

    /**
     * True only if every bit in bitmask is set. With mode 0x0097 and MODE_CREATE | MODE_SEARCH
     * (0x0011), 0x0097 & 0x0011 is 0x0011, so the result is true; adding MODE_SELECT to the mask
     * would make it false.
     */
    protected boolean modeBitsSet(final int bitmask) {
        return (mode & bitmask) == bitmask;
    }

    /**
     * Unlike modeBitsSet, a single matching bit is enough.
     */
    protected boolean anyModeBitsSet(final int bitmask) {
        return (mode & bitmask) != 0;
    }

    /**
     * Goes through setMode, so onModeChanged runs only when a bit actually changes.
     */
    protected void setModeBits(final int bits, final boolean on) {
        setMode(on ? mode | bits : mode & ~bits);
    }

    /**
     * Clears offs first and then sets ons, because & binds tighter than |; a bit in both masks
     * ends up set. Example: mode 0x0097 with offs MODE_EDIT and ons MODE_SELECT gives 0x0095 |
     * 0x0008 = 0x009D.
     */
    protected void switchModeBits(final int offs, final int ons) {
        setMode(mode & ~offs | ons);
    }

    /**
     * Get the adapter for the list view
     *
     * @return Adapter for the list view
     */
    public RecyclerView.Adapter getAdapter() {
        return listView.getAdapter();
    }

    /**
     * Ignored when listView is null, which is its state after the view binding has been cleared.
     */
    public <VH extends RecyclerView.ViewHolder, RecyclerViewAdapter extends RecyclerView.Adapter<VH>> void setListContent(RecyclerViewAdapter adapter, ViewUtils.AdapterUpdateCallback<RecyclerViewAdapter> callback) {
        if (listView != null)
            ViewUtils.setAdapterAndData(listView, adapter, callback);
    }

    @Override
    protected void onSaveInstanceState(final Bundle state) {
        // Keeps the current query and the live mode so that onCreate can restore them over the
        // intent's values.
        super.onSaveInstanceState(state);
        state.putString(STATE_SEARCH_QUERY, getSearchQuery());
        state.putInt(STATE_MODE, mode);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every list reload goes through this one scheduler, which is created before any listener
        // set up below can call onRefresh.
        loadJobScheduler = new SingletonJobScheduler<>(taskManager, this, 3, true);
        // Wraps every reload. The progress bar, never the swipe spinner, shows while loading, and
        // afterwards the hint is chosen by whether the adapter has any items.
        loadJobScheduler.setExecutionListener(new AbstractExecutionListener<Object>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                beginProgress(false);
            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();
                endProgress();

                RecyclerView.Adapter adapter = listView.getAdapter();
                if (adapter != null && adapter.getItemCount() > 0) {
                    setHint(hint);
                } else {
                    setHint(hintNoData);
                }

                // expand default group
                //
                if (adapter instanceof ch.abacus.android.lib.viewmodel.recyclerview.RecyclerViewAdapter) {
                    // A grouped adapter with exactly one group has that group made visible; with
                    // zero or several groups nothing changes.
                    ch.abacus.android.lib.viewmodel.recyclerview.RecyclerViewAdapter<?, ?> recyclerViewAdapter = (ch.abacus.android.lib.viewmodel.recyclerview.RecyclerViewAdapter<?, ?>) adapter;
                    if (recyclerViewAdapter.getGroupCount() == 1) {
                        recyclerViewAdapter.setGroupVisible(0, true);
                    }
                }
            }
        });

        final Intent intent = getIntent();
        Bundle args = intent.getExtras();
        if (args == null) {
            // Missing extras are treated as an empty bundle, so each lookup below falls back to
            // its default.
            args = Bundle.EMPTY;
        }

        // Initialize mode flags:
        // MODE_SEARCH_ACTIVE is only active when
        // - coming from Intent.ACTION_SEARCH and
        // - MODE_SEARCH is active.
        //
        final boolean startedWithActionSearch = Intent.ACTION_SEARCH.equals(intent.getAction());
        listView.setHasFixedSize(false);
        listView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        listView.setItemAnimator(new DefaultItemAnimator());

        // Setup the add item button
        addNewItemForSearchQueryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                addNewItemForSearchQuery();
            }
        });

        // SwipeTo refresh layout
        final TypedValue typedValue = new TypedValue();
        // The accent colour is applied only if the theme resolves colorAccent; otherwise the
        // layout keeps its own colours.
        if (getTheme().resolveAttribute(R.attr.colorAccent, typedValue, false)) {
            swipeRefreshLayout.setColorSchemeResources(typedValue.data);
        }

        // A pull gesture drops the instruction panel and starts a forced refresh in the
        // foreground, which uses the swipe spinner as its progress indicator.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                removeInstruction();
                refreshRemoteData(true, true);
            }
        });

        // Get list state from intent and parameters
        //
        initialMode = args.getInt(EXTRA_MODE, 0);

        hint = ResourceUtils.getText(this, args, EXTRA_HINT, null);
        hintNoData = ResourceUtils.getText(this, args, EXTRA_HINT_NO_DATA, null);

        // A query under EXTRA_SEARCH_QUERY wins over the platform's SearchManager.QUERY extra.
        String searchQuery = args.getString(EXTRA_SEARCH_QUERY, args.getString(SearchManager.QUERY));
        // A start with ACTION_SEARCH but without MODE_SEARCH only logs an error, and the search
        // stays inactive.
        if (startedWithActionSearch) {
            // check for MODE_SEARCH
            if ((initialMode & MODE_SEARCH) != 0) {
                // set MODE_SEARCH_ACTIVE
                initialMode |= MODE_SEARCH_ACTIVE;
            } else {
                Log.e(TAG, "Started with Intent.ACTION_SEARCH, but MODE_SEARCH is not set");
            }
        }

        // Check the saved state. If non-null, over-ride the initial
        // mode and search query
        //
        if (savedInstanceState != null) {
            // After a recreation, the saved mode and query override both the intent values and the
            // ACTION_SEARCH adjustment above.
            initialMode = savedInstanceState.getInt(STATE_MODE, initialMode);
            searchQuery = savedInstanceState.getString(STATE_SEARCH_QUERY, searchQuery);
        }

        setHint(hint);

        // Setup the search view; initialize with query
        //
        searchView = (SearchView) getLayoutInflater().inflate(R.layout.toolbar_search_view, toolbar, false);
        searchView.setQuery(searchQuery, false);

        // EXTRA_SEARCH_HINT must be a string resource id; without it the generic search hint is
        // used.
        searchView.setQueryHint(getResources().getString(args.getInt(EXTRA_SEARCH_HINT, R.string.hint_search)));
        searchView.setOnCloseListener(this);
        searchView.setOnQueryTextListener(this);

        // Focusing the search field expands the app bar so that the field is visible.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                                                         @Override
                                                         public void onFocusChange(View v, boolean hasFocus) {
                                                             if (hasFocus) {
                                                                 appBarLayout.setExpanded(true);
                                                             }
                                                         }
                                                     }
        );
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The search item is added after the base menu and is visible only in MODE_SEARCH; after
        // that, onModeChanged keeps its visibility current.
        super.onCreateOptionsMenu(menu);

        // setup search menu item
        searchMenuItem = menu.add(R.string.hint_search);
        searchMenuItem.setActionView(searchView);
        searchMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        searchMenuItem.setVisible(modeBitsSet(MODE_SEARCH));

        return true;
    }

    /**
     * A null text hides the hint view instead of leaving an empty line.
     */
    private void setHint(@Nullable final CharSequence text) {
        hintText.setText(text);
        hintText.setVisibility(text != null ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onStart() {
        // restore state (only for initial start)
        //
        if (!isRestarted()) {
            // Because mode starts at 0, onModeChanged runs here only if initialMode is nonzero,
            // and a restart keeps whatever mode was live.
            setMode(initialMode);
        }
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // The scheduler is closed before the base class tears down. The adapter is closed
        // afterwards if it implements Closeable, and a failure to close is only logged.
        loadJobScheduler.close();

        super.onDestroy();

        if (listView != null && listView.getAdapter() instanceof Closeable) {
            try {
                ((Closeable) listView.getAdapter()).close();
            } catch (IOException e) {
                Log.e(TAG, "Failed to close list adapter", e);
            }
        }
    }

    /**
     * Returning true reports the request as handled; MODE_SEARCH_ACTIVE makes onModeChanged move
     * focus to the search field.
     */
    @Override
    public boolean onSearchRequested() {
        // launch search if allowed
        //
        if (modeBitsSet(MODE_SEARCH)) {
            // set search active flag
            setModeBits(MODE_SEARCH_ACTIVE, true);
            return true;
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(final String newText) {
        // Every change of the search text reloads the list for the new text and jumps back to the
        // first row.
        onRefresh();

        scrollToStart();

        return true;
    }

    @Override
    public final boolean onQueryTextSubmit(final String query) {
        // Submitting only drops focus from the field, because filtering already happened as the
        // text changed.
        searchView.clearFocus();

        return true;
    }

    @Override
    public final boolean onClose() {
        // Returning false lets the SearchView run its default close handling.
        return false;
    }

    public void scrollToStart() {
        if (listView != null) {
            ViewUtils.scrollToStart(listView);
        }
    }

    public void scrollToEnd() {
        if (listView != null) {
            ViewUtils.scrollToEnd(listView);
        }
    }

    public void scrollToPosition(final int pos) {
        if (listView != null) {
            ViewUtils.scrollToPosition(listView, pos);
        }
    }

    @Nullable
    protected final String getSearchQuery() {
        // Null until onCreate has built the search view.
        if (searchView == null) {
            return null;
        }
        final CharSequence query = searchView.getQuery();
        return query != null ? query.toString() : null;
    }

    protected void setAddItemForSearchQueryVisibility(final boolean addItemAllowed, final String searchText) {
        // if there is no button for creating items from search queries
        // the feature is not supported
        //
        if (addNewItemForSearchQueryButton == null) {
            return;
        }
        // The button appears only when MODE_CREATE and MODE_SEARCH are both set, the subclass
        // allows it and the search text is nonempty. Its label is the EXTRA_CREATE_LABEL string,
        // or label_create, formatted with the search text.
        if (modeBitsSet(MODE_CREATE | MODE_SEARCH) && addItemAllowed && !TextUtils.isEmpty(searchText)) {
            // show item create button
            //
            addNewItemForSearchQueryButton.setVisibility(View.VISIBLE);
            final int labelId = getIntent().getExtras().getInt(EXTRA_CREATE_LABEL, R.string.label_create);
            addNewItemForSearchQueryButton.setText(getResources().getString(labelId, searchText));
        } else {
            addNewItemForSearchQueryButton.setVisibility(View.GONE);
            addNewItemForSearchQueryButton.setText(null);
        }
    }

    private void addNewItemForSearchQuery() {
        // Add new item
        //
        onAddNewItem(getSearchQuery());
    }

    /**
     * Empty by default; it receives the current query from the search-query button, or null from
     * the toolbar create action.
     */
    protected void onAddNewItem(@Nullable final String query) {
    }

    public int getMode() {
        return mode;
    }

    public void setMode(final int newMode) {
        // Setting the same value does nothing, so onModeChanged sees only real changes.
        if (mode != newMode) {
            mode = newMode;
            onModeChanged();
        }
    }

    public int getInitialMode() {
        return initialMode;
    }

    protected void setInitialMode(final int initialMode) {
        this.initialMode = initialMode;
    }

    protected final void updateActions() {
        // Rebuilds the option actions from scratch: the create action first when MODE_CREATE is
        // set, then the subclass's getActions list, and finally a request to rebuild the menu.
        final ActionMap actionMap = getOptionsActionMap();
        actionMap.clear();

        if (modeBitsSet(MODE_CREATE)) {
            final Action createAction = new Action(R.drawable.ic_action_new, R.string.action_new, new Runnable() {
                @Override
                public void run() {
                    onAddNewItem(null);
                }
            });
            createAction.setAlwaysVisible(true);
            actionMap.appendAction(createAction);
        }

        final List<Action> actions = getActions();

        for (Action a : actions) {
            actionMap.appendAction(a);
        }

        invalidateOptionsMenu();
    }

    protected void onModeChanged() {
        updateActions();

        // Pull-to-refresh follows MODE_REFRESH. searchMenuItem stays null until the options menu
        // exists, hence the check.
        swipeRefreshLayout.setEnabled(modeBitsSet(MODE_REFRESH));

        if (searchMenuItem != null) {
            searchMenuItem.setVisible(modeBitsSet(MODE_SEARCH));
        }
        // The search view takes focus only when search is both allowed and active; otherwise focus
        // goes to the content.
        if (modeBitsSet(MODE_SEARCH | MODE_SEARCH_ACTIVE)) {
            searchView.requestFocus();
        } else {
            focusContentView();
        }
    }

    protected final void refreshRemoteData(boolean forceRefresh, final boolean inForeground) {
        // Without a remote task, the method only reloads locally and, for a foreground call, stops
        // the spinner that the swipe gesture started. With a task, any earlier pending remote
        // refresh is cancelled, and the new one is scoped to the RESUMED lifecycle state.
        final Task<Boolean> task = createRemoteRefreshTask(forceRefresh);
        if (task != null) {
            if (remoteRefreshFuture != null) {
                remoteRefreshFuture.cancel(true);
                remoteRefreshFuture = null;
            }
            // The listener opens a progress phase in the chosen style, passes step counts to the
            // bar, reports failures as an error message and reloads the list at the end.
            // endProgress sits in a finally block, so the phase is closed even if onRefresh
            // throws.
            remoteRefreshFuture = newJob(task).inScope(TaskManager.LifecycleScope.RESUMED).notify(new AbstractExecutionListener<Boolean>() {
                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                    beginProgress(inForeground);
                }

                @Override
                public void onProgressChanged(int current, int total) {
                    super.onProgressChanged(current, total);
                    updateProgress(current, total);
                }

                @Override
                public void onExecutionFailed(Throwable exception) {
                    super.onExecutionFailed(exception);
                    newMessage().withLevel(LogMessage.Level.ERROR).withTitle(R.string.error_sync_failed).forThrowable(exception).show();
                }

                @Override
                public void onPostExecute() {
                    super.onPostExecute();
                    try {
                        onRefresh();
                    } finally {
                        endProgress();
                    }

                }
            }).schedule();
        } else {
            onRefresh();
            if (inForeground) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Only the outermost call picks the indicator, and nested calls only count. For example, if a
     * reload holds depth 1 with the progress bar and a foreground refresh then begins, the depth
     * becomes 2 and setRefreshing(true) is not called.
     */
    private void beginProgress(boolean inForeground) {
        ++progressDepth;
        if (progressDepth == 1) {
            progressInForeground = inForeground;
            if (inForeground) {
                swipeRefreshLayout.setRefreshing(true);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setIndeterminate(true);
            }
        }
    }

    private void updateProgress(int current, int total) {
        // Only the progress bar shows counts, and a negative total switches it to indeterminate.
        if (progressDepth > 0 && !progressInForeground) {
            progressBar.setIndeterminate(total < 0);
            progressBar.setMax(total);
            progressBar.setProgress(current);
        }
    }

    private void endProgress() {
        // An unmatched end is logged and ignored, so the depth never drops below 0.
        if (progressDepth <= 0) {
            Log.e(TAG, "invalid progress state, progressDepth <= 0");
            return;
        }

        --progressDepth;
        // Both indicators are cleared when the last phase ends, whichever one was in use.
        if (progressDepth == 0) {
            swipeRefreshLayout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
        }
    }

    @MainThread
    @CallSuper
    @Override
    protected final void onRefresh() {
        // A nonempty query removes the instruction panel for good.
        final String query = getSearchQuery();
        if (Strings.nullToEmpty(query).length() > 0)
            removeInstruction();

        onPreLoad(query);

        // A null loader means there is nothing to load, so no job is scheduled and no progress is
        // shown.
        final AsyncLoader loader = createLoader(query);
        if (loader == null) {
            return;
        }
        // The job is bound to the CREATED lifecycle scope, unlike the remote refresh, which uses
        // RESUMED.
        final JobBuilder builder = newJob(new Task<Object>() {
            @Nullable
            @Override
            public Object execute(@NonNull TaskCallbacks callbacks) throws Exception {
                // Cancellation is checked before and after loading; a cancelled job yields null,
                // and a null result is never applied.
                final Object data = callbacks.isCancelled() ? null : loader.load(callbacks);
                return callbacks.isCancelled() ? null : data;
            }
        }).inScope(TaskManager.LifecycleScope.CREATED).notify(new AbstractExecutionListener<Object>() {
            @Override
            public void onExecutionFinished(@Nullable Object result) {
                super.onExecutionFinished(result);
                if (result != null) {
                    loader.onApplyResult(result);
                }
            }

            @Override
            public void onExecutionFailed(final Throwable exception) {
                super.onExecutionFailed(exception);
                newMessage().withLevel(LogMessage.Level.ERROR).forThrowable(exception).show();
            }
        });

        // The shared scheduler's own listener adds progress and hint handling on top of this job's
        // listener.
        loadJobScheduler.schedule(builder);
    }

    @MainThread
    protected void onPreLoad(@Nullable final String query) {
    }

    @AnyThread
    @Nullable
    protected AsyncLoader<?> createLoader(@Nullable final String query) {
        // Returns null by default, so a subclass must override this for the list to load anything.
        return null;
    }

    @AnyThread
    @Nullable
    protected Task<Boolean> createRemoteRefreshTask(boolean forceRefresh) {
        // Null by default, in which case refreshRemoteData only reloads locally.
        return null;
    }

    protected <GroupKey> void scrollToFirstMatching(ch.abacus.android.lib.viewmodel.recyclerview.RecyclerViewAdapter<Bean, GroupKey> adapter, Visitor<Bean> visitor, final boolean forceReload, boolean skipCurrentPosition) {
        AdapterUtils.scrollToFirstMatching(listView, adapter, visitor, forceReload, skipCurrentPosition);
    }

    protected List<Action> getActions() {
        // Extra toolbar actions, added after the create action in updateActions.
        return Collections.<Action>emptyList();
    }

    protected List<Action> getItemActions(View view, Bean item) {
        // A nonempty list makes a long click show these actions in a popup.
        return Collections.<Action>emptyList();
    }

    protected boolean canDeleteItem(Bean item) {
        return true;
    }

    protected final void itemClicked(final Bean item) {
        // Select mode takes priority: onItemSelected fills the result intent, and the activity
        // finishes with RESULT_OK only if it returns true. Otherwise an item goes to onEditItem
        // when MODE_EDIT is set and canDeleteItem accepts it, else to onShowItem.
        if (modeBitsSet(MODE_SELECT)) {
            final Intent resultIntent = new Intent();
            if (onItemSelected(item, resultIntent)) {
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        } else if (modeBitsSet(MODE_EDIT) && canDeleteItem(item)) {
            onEditItem(item);
        } else
            onShowItem(item);
    }

    protected void onShowItem(final Bean item) {

    }

    protected void onEditItem(final Bean item) {
    }

    protected void onDeleteItem(final Bean item) {
    }


    protected final boolean itemLongClicked(View view, Bean item) {
        List<Action> actions = getItemActions(view, item);
        // With no actions the long click is not consumed; otherwise the popup labels each action
        // and invokes the chosen one.
        if (!actions.isEmpty()) {
            new SimplePopupMenu<Action>(this, view, actions) {
                @Override
                protected String createLabel(final Action action) {
                    return action.getLabel(view.getContext());
                }

                @Override
                protected boolean onItemSelected(int position, final Action action) {
                    invokeAction(action);
                    return true;
                }
            }.show();
            return true;
        }
        return false;
    }

    protected boolean onItemSelected(final Bean item, final Intent intent) {
        // The default of false keeps the activity open, so a subclass in select mode must override
        // this to return a result.
        return false;
    }

}
