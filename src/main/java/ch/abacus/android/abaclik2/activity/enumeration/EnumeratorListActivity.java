package ch.abacus.android.abaclik2.activity.enumeration;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.collection.SparseArrayCompat;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncLoader;
import ch.abacus.android.abaclik2.activity.item.filter.EnumeratorFilter;
import ch.abacus.android.abaclik2.activity.paymentmedium.PaymentMediumDetailsActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.PaymentMedium;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.manager.AccountNotFoundException;
import ch.abacus.android.abaclik2.manager.EnumeratorHelper;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.manager.PaymentMediumManager;
import ch.abacus.android.abaclik2.persistence.Ordering;
import ch.abacus.android.abaclik2.sync.AbacusSyncTask;
import ch.abacus.android.abaclik2.sync.base.SyncRequest;
import ch.abacus.android.abaclik2.util.UnionList;
import ch.abacus.android.abaclik2.viewmodel.Resources;
import ch.abacus.android.data.Unit;
import ch.abacus.android.lib.annotation.OnActivityResult;
import ch.abacus.android.lib.util.PatternUtils;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.lib.util.concurrent.Task;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;
import ch.abacus.android.lib.viewmodel.GroupedList;
import ch.abacus.android.lib.viewmodel.Visitor;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.message.LogMessage;
import ch.abacus.android.persistence.Order;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.primitives.Ints;
import com.google.common.primitives.Longs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

/**
 * Displays a list of enumerators, with optional filtering.
 * <p/>
 * Use one of the static factory methods in the class like
 * {@link #createIntent(Context, AbaCliKPreferenceManager, int, String, Enumerator, EnumeratorFilter)} to obtain a proper intent to launch the
 * activity.
 */
public class EnumeratorListActivity extends ListActivity<Enumerator> {

    /**
     * The full class name prefixes the extra keys below, so they cannot collide with extras of the
     * base classes or of other activities.
     */
    private static final String TAG = EnumeratorListActivity.class.getName();

    /**
     * The extra with this name inside the input bundle of the {@linkplain EnumeratorListActivity} holds the enumerator filter.
     */
    public final static String EXTRA_FILTER = TAG + ":filter";

    /**
     * The extra with this name inside the input bundle of the {@linkplain EnumeratorListActivity} can be populated with the sort order if wanted.
     */
    public final static String EXTRA_ORDERING = TAG + ":ordering";

    private static final int REQUEST_LINK_ENUMERATOR_TO_ACCOUNT = 1;
    private static final Ordering DEFAULT_ORDERING = new Ordering();

    /**
     * Account types missing from this map look up to null, and onCreate then treats every
     * enumeration as not editable.
     */
    public static final Map<AbaCliKAccount.Type, EnumSet<Enumerator.Type>> EDITABLE_ENUMERATIONS;

    static {
        ImmutableMap.Builder<AbaCliKAccount.Type, EnumSet<Enumerator.Type>> builder = new ImmutableMap.Builder<>();
        builder.put(AbaCliKAccount.Type.STANDALONE, EnumSet.of(Enumerator.Type.PROJECT, Enumerator.Type.WORK_PACKAGE, Enumerator.Type.ACTIVITY_TYPE, Enumerator.Type.EXPENSE_TYPE, Enumerator.Type.PAYMENT_MEDIUM, Enumerator.Type.FOLDER));
        builder.put(AbaCliKAccount.Type.ABACUS, EnumSet.of(Enumerator.Type.FOLDER));
        EDITABLE_ENUMERATIONS = builder.build();
        // This single Ordering instance is shared by every activity launched without
        // EXTRA_ORDERING, so changing it at runtime affects all of them.
        DEFAULT_ORDERING.setDefaultOrder(Order.ASC_CI);
    }

    /**
     * Internal helper function creating an intent for a specific filter.
     *
     * @param context     the context for the intent
     * @param title       the activity title
     * @param hint        the hint text
     * @param initialMode the initial mode to use
     * @param selection   an optional element to pre-select
     * @param filter      the filter to use
     * @param ordering    the ordering to use (may be <code>null</code>)
     * @return the fully configured intent
     */
    private static Intent createIntent(Context context, String title, String hint, int initialMode, Enumerator selection, EnumeratorFilter filter, Ordering ordering) {
        // Builds the intent from the values it is given; the title is required, because the
        // absence-type check below dereferences it.
        Bundle extras = new Bundle();
        int actualInitialMode;

        //--- adapt initial mode when enumeration is work package. ---
        if (filter.getEnumerations() != null && Ints.asList(filter.getEnumerations())
                .contains(Enumerator.Type.WORK_PACKAGE.id)) {
            // Clears mode bit 1 for work-package lists, e.g. mode 3 becomes 2. The other bits pass
            // through unchanged.
            actualInitialMode = initialMode & ~ListActivity.MODE_CREATE;
        } else {
            actualInitialMode = initialMode;
        }

        //--- adapt initial mode when enumeration is absence type. ---
        if (title.equals(context.getString(R.string.absence_type))) {
            // The absence type is recognised only by its title matching the localized
            // R.string.absence_type text, so a custom title skips this rule.
            actualInitialMode = initialMode & ~ListActivity.MODE_CREATE;
        }

        extras.putString(AbaCliKActivity.EXTRA_TITLE, title);
        extras.putString(ListActivity.EXTRA_HINT, hint);
        extras.putInt(ListActivity.EXTRA_MODE, actualInitialMode);
        extras.putParcelable(EXTRA_FILTER, filter);
        // The pre-selection is stored only when it has an id. Otherwise EXTRA_ACTIVATED_ITEM is
        // absent and onCreate reads null.
        if (selection != null && selection.getId() != null) {
            extras.putLong(ListActivity.EXTRA_ACTIVATED_ITEM, selection.getId());
        }
        if (ordering != null) {
            extras.putSerializable(EXTRA_ORDERING, ordering);
        }

        Intent intent = new Intent(context, EnumeratorListActivity.class);
        intent.putExtras(extras);

        return intent;
    }

    /**
     * Same as the variant with an ordering, using the activity's default ordering.
     *
     * @param context     the context for the intent
     * @param preferences the preferences
     * @param initialMode the initial mode to use
     * @param title       the activity title (in case none is provided, it is derived from the filter settings)
     * @param selection   an optional element to pre-select
     * @param filter      the filter to use
     * @return the fully configured intent or <code>null</code> if no appropriate activity to launch could be found which will be the case if the
     * filter didn't restrict the enumeration to just one single type
     */
    public static Intent createIntent(Context context, AbaCliKPreferenceManager preferences, int initialMode, String title, Enumerator
            selection, EnumeratorFilter filter) {
        return createIntent(context, preferences, initialMode, title, selection, filter, null);
    }

    /**
     * Creates a new {@link Intent} for launching the {@link EnumeratorListActivity} in a desired state.
     *
     * @param context     the context for the intent
     * @param preferences the preferences
     * @param initialMode the initial mode to use
     * @param title       the activity title (in case none is provided, it is derived from the filter settings)
     * @param selection   an optional element to pre-select
     * @param filter      the filter to use
     * @param ordering    the ordering to use (may be <code>null</code> to use the activity's default ordering)
     * @return the fully configured intent or <code>null</code> if no appropriate activity to launch could be found which will be the case if the
     * filter didn't restrict the enumeration to just one single type
     */
    public static Intent createIntent(Context context, AbaCliKPreferenceManager preferences, int initialMode, String title, Enumerator
            selection, EnumeratorFilter filter, Ordering ordering) {

        Integer enumeratorType;

        // An intent is built only when the filter names exactly one enumeration type. A null or
        // multi-type filter makes this method return null.
        if (filter.getEnumerations() != null && filter.getEnumerations().length == 1) {
            enumeratorType = filter.getEnumerations()[0];
        } else {
            enumeratorType = null;
        }

        // A null title falls back to the label of that single enumeration type.
        return enumeratorType != null ? createIntent(context, title != null ? title :
                Resources.getEnumerationLabel(context, preferences, enumeratorType, Integer.MAX_VALUE), null,
                initialMode, selection, filter, ordering) : null;
    }

    /**
     * Creates a new link-intent for linking another Enumerator to them. Same as {@link #createIntent(Context, AbaCliKPreferenceManager, int,
     * String, Enumerator, EnumeratorFilter)} but includes a hint text prompting to link the given enumerator.
     *
     * @param context     the context for the intent
     * @param preferences the preferences
     * @param enumerator  the enumerator, which is being linked
     * @param initialMode the initial mode to use
     * @param filter      the filter to use
     * @return the fully configured intent
     */
    static Intent createLinkIntent(Context context, AbaCliKPreferenceManager preferences, Enumerator enumerator, int
            initialMode, EnumeratorFilter filter) {
        // The prompt names the enumerator being linked, while the title names its enumeration
        // type.
        String hint = context.getResources().getString(R.string.prompt_link_with, enumerator.getLabel());
        return createIntent(context,
                Resources.getEnumerationLabel(context, preferences, enumerator.getType(), Integer.MAX_VALUE), hint,
                initialMode, null, filter, null);
    }

    /**
     * Obtain the id of the selected element, or <code>null</code> if no result data was passed back.
     *
     * @param intent the result data which was passed back
     * @return the enumerator id.
     */
    public static Long getSelectedId(Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            // Bundle.getLong yields 0 when RESULT_SELECTED_ITEM is absent, so null comes back only
            // for a null intent or null extras.
            return extras != null ? (Long) extras.getLong(RESULT_SELECTED_ITEM) : null;
        }
        return null;
    }

    @Inject
    protected EnumeratorHelper enumeratorHelper;
    @Inject
    protected PaymentMediumManager paymentMediumManager;
    @Inject
    AbaCliKAccountManager accountManager;

    private EnumeratorListAdapter adapter;
    private EnumeratorFilter filter;
    private Ordering ordering;
    private AbaCliKAccount account;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // A missing filter becomes an empty one. It is pruned in place before anything below reads
        // it.
        this.filter = intent.getParcelableExtra(EXTRA_FILTER);
        if (this.filter == null) {
            this.filter = new EnumeratorFilter();
        }

        EnumeratorFilter.pruneIneffectiveCriteria(daoSession, filter);

        this.ordering = (Ordering) intent.getSerializableExtra(EXTRA_ORDERING);
        if (this.ordering == null) {
            this.ordering = DEFAULT_ORDERING;
        }

        // The account is loaded only when the filter names one. A null account disables editing
        // modes, syncing and the restriction filter.
        if (filter.getAccount() != null) {
            account = accountManager.loadById(filter.getAccount());
        } else {
            account = null;
        }

        Set<Enumerator.Type> enumerationFilters = filter.getEnumerationsAsSet();
        EnumSet<Enumerator.Type> editableEnumerations = account != null ? EDITABLE_ENUMERATIONS.get(account.getTypeEnum()) : null;
        // -1 keeps all mode bits, and -4 clears the bits of value 1 and 2, e.g. 7 & -4 = 4. An
        // empty type set counts as contained, so an editable account type keeps all modes.
        int allowedModes = editableEnumerations != null && editableEnumerations.containsAll(enumerationFilters) ? -1 : -4;

        setInitialMode(getInitialMode() & allowedModes);

        // Order matters: for ABACUS accounts predefined entries are excluded, except for payment
        // media. The FOLDER rule below runs afterwards and overrides this.
        if (account != null && account.getTypeEnum() == AbaCliKAccount.Type.ABACUS && !enumerationFilters.contains(Enumerator.Type.PAYMENT_MEDIUM)) {
            filter.predefined(false);
        }

        if (filter.getEnumerationsAsSet().contains(Enumerator.Type.FOLDER)) {
            filter.predefined(true);
        }

        adapter = new EnumeratorListAdapter(this, itemManager, enumeratorHelper);
        adapter.setAccount(account);

        adapter.setActionListener(new EnumeratorListAdapter.ActionListener() {
            @Override
            public void onClick(int position, Enumerator item) {
                itemClicked(item);
            }

            @Override
            public void onEdit(int position, Enumerator item) {
                onEditItem(item);
            }

            @Override
            public void onLink(int position, Enumerator item) {
                // Linking applies only to an enumerator without its own account inside an
                // account-filtered list; otherwise the action does nothing.
                if (item.getAccountId() == null && filter.getAccount() != null) {
                    EnumeratorFilter accountFilter = new EnumeratorFilter();
                    accountFilter.inAccount(filter.getAccount());
                    accountFilter.withParent(filter.getParent());
                    accountFilter.inEnumeration(item.getType());
                    accountFilter.deleted(false);
                    accountFilter.predefined(false);
                    if (item.getValueUnitCode() != null) {
                        accountFilter.withUnitCode(item.getValueUnitCode());
                    }
                    // Mode 152 includes bit 8 (152 = 128 + 16 + 8), so an item newly added in the
                    // link list is returned at once as the selection.
                    Intent intent = createLinkIntent(EnumeratorListActivity.this,
                            preferenceManager, item, ListActivity.DEFAULT_SELECTION_MODE_READ_ONLY, accountFilter);
                    Bundle userData = new Bundle();
                    // This key must match the one read in onLinkEnumerator.
                    userData.putLong("enumeratorId", item.getId());
                    startActivityForResultWithUserData(intent, REQUEST_LINK_ENUMERATOR_TO_ACCOUNT, null,
                            userData);
                }
            }

            @Override
            public void onUnlink(int position, Enumerator item) {
                // Only the row is rebound after unlinking; the list is not reloaded.
                itemManager.unlinkEnumerator(item, account);
                adapter.notifyItemChanged(position);
            }

            @Override
            public void onDelete(int position, Enumerator item) {
                onDeleteItem(item);
            }
        });

        setListContent(adapter, null);
        // Null when no pre-selection was passed; see createIntent.
        adapter.setActivatedEnumeratorId((Long) extras.getSerializable(EXTRA_ACTIVATED_ITEM));

        if (account != null && accountManager.hasSyncableType(account)) {
            // For accounts with a syncable type, the local group starts hidden.
            adapter.setDefaultGroupVisibility(EnumeratorListAdapter.createLocalGroupKey(this), false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so the list scrolls back to the activated item and the filter
        // header is rebuilt.
        setActivatedElement(adapter.getActivatedEnumeratorId(), true);
        updateUI();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Integer singleEnumeratorType;
        if (filter.getEnumerations() != null && filter.getEnumerations().length == 1) {
            singleEnumeratorType = filter.getEnumerations()[0];
        } else {
            singleEnumeratorType = null;
        }

        Enumerator parent = daoSession.getEnumeratorDao().load(filter.getParent());
        Enumerator.Type singleEnumerationType = singleEnumeratorType != null ? (Enumerator.Type.forId(singleEnumeratorType)) : null;
        boolean needsRefresh;

        if (account != null && singleEnumerationType != null) {

            AbaCliKAccountManager.SyncSettings syncSettings = accountManager.getSyncSettings(account);
            // Clamped so a sync interval longer than the current epoch time yields 0 instead of a
            // negative limit.
            final long downloadTimeLimit = Math.max(0, System.currentTimeMillis() - syncSettings.downloadInterval);
            Uri oid = AbaCliKAccountManager.getViewOid(account, singleEnumerationType, parent);
            AbaCliKAccountManager.SyncState syncState = accountManager.getSyncState(account, oid, AbaCliKAccountManager.FLAG_MANUAL);

            needsRefresh = false;
            boolean hasEnumeratorConstraint = filter.getRestrictingEnumerators() != null && filter.getRestrictingEnumerators().length > 0 && account != null;

            if (hasEnumeratorConstraint) {
                for (long enumeratorId : filter.getRestrictingEnumerators()) {
                    Enumerator enumerator = daoSession.getEnumeratorDao().load(enumeratorId);

                    // Restricting enumerators are resolved through their account links before
                    // their freshness is checked.
                    enumerator = itemManager.resolveLinks(enumerator, account);

                    // One stale restriction is enough to refresh, so the loop stops there.
                    if (!accountManager.areRestrictionsUpToDate(enumerator, downloadTimeLimit)) {
                        needsRefresh = true;
                        break;
                    }
                }
            }

            // Sync state is consulted only when all restrictions are current. Without automatic
            // sync, the user is shown a refresh instruction instead.
            if (!needsRefresh && syncState.syncEnabled && !syncState.upToDate) {
                if (syncState.syncAutomatically()) {
                    needsRefresh = true;
                } else {
                    showInstruction(R.drawable.ic_instruction_refresh, R.string.instruction_refresh);
                }
            }
        } else {
            needsRefresh = false;
        }

        if (needsRefresh) {
            Log.d(TAG, "refreshing remote data...");
            refreshRemoteData(false, false);
        }
    }

    private void updateUI() {
        boolean hasEnumeratorConstraint = filter.getRestrictingEnumerators() != null && filter.getRestrictingEnumerators().length > 0 && account != null;

        // Cleared first so that repeated calls, from onStart and from the remove button, never
        // stack several filter rows.
        if (collapsibleLayout.getChildCount() > 0) {
            collapsibleLayout.removeAllViews();
        }

        if (hasEnumeratorConstraint) {
            ViewGroup itemView = (ViewGroup) getLayoutInflater().inflate(R.layout.list_filter_item, collapsibleLayout, false);

            TextView filterTextView = (TextView) itemView.findViewById(R.id.text);

            IconButton removeButton = (IconButton) itemView.findViewById(R.id.remove_button);

            StringBuilder builder = new StringBuilder();

            // One restriction renders as ": A". Several render as a bullet list, ":\n• A\n• B",
            // using the same separator between entries.
            String lineb = filter.getRestrictingEnumerators().length > 1 ? "\n\u2022 " : "";

            builder.append(":");
            builder.append(lineb.length() > 0 ? "" : " ");
            builder.append(lineb);

            StringUtils.implode(builder, Longs.asList(filter.getRestrictingEnumerators()), lineb, new StringUtils.Appender<Long>() {
                @Override
                public void append(StringBuilder dst, Long input) {
                    Enumerator e = daoSession.getEnumeratorDao().load(input);
                    dst.append(e.getLabel());
                }
            });
            filterTextView.setText(getString(R.string.filter_item_restriction, builder));

            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Edits the activity's filter. The next load clones it, so refresh() picks up
                    // the change.
                    filter.clearRestrictingEnumerators();
                    updateUI();
                    refresh();
                }
            });

            collapsibleLayout.addView(itemView);
        }

        // with constraints present, mode bit 1 is cleared
        setModeBits(getInitialMode() & 1, !hasEnumeratorConstraint);
    }

    /**
     * Sets the activated element.
     *
     * @param id        the id
     * @param ensureVis if <code>true</code> the list is scrolled to the activated item. <code>false</code> only sets the new id without
     *                  affecting the current top position.
     */
    public void setActivatedElement(final Long id, boolean ensureVis) {
        adapter.setActivatedEnumeratorId(id);

        if (ensureVis) {
            // Whether the scroll animates depends on isResumedCompat() at the time of the call.
            final boolean animated = isResumedCompat();

            scrollToFirstMatching(adapter, new Visitor<Enumerator>() {
                @Override
                public boolean visit(Enumerator el) {
                    return Objects.equals(el.getId(), id);
                }
            }, true, animated);
        }
    }

    /**
     * Response to a delegated call to {@code startActivityForResultWithUserData} with {@link #REQUEST_LINK_ENUMERATOR_TO_ACCOUNT} as
     * request code. Links the selected enumerator to the enumerator whose id was passed in the user data.
     *
     * @param resultCode the result code from the response
     * @param data       the optional extra data or <code>null</code> if none was provided
     * @param userData   the user data which was provided on the call
     */
    @OnActivityResult(REQUEST_LINK_ENUMERATOR_TO_ACCOUNT)
    public void onLinkEnumerator(int resultCode, Intent data, Bundle userData) {
        // Bundle.getLong yields 0 if the key is missing.
        Long enumeratorId = userData.getLong("enumeratorId");
        Enumerator customerEnumerator = daoSession.getEnumeratorDao().load(enumeratorId);
        Long serverItemId = getSelectedId(data);
        Enumerator serverEnumerator = daoSession.getEnumeratorDao().load(serverItemId);

        // Linking happens only when the selected enumerator was found. A cancelled pick still
        // triggers the refresh below.
        if (serverEnumerator != null) {
            itemManager.linkEnumerator(customerEnumerator, serverEnumerator);
        }

        refresh();
    }

    @Override
    protected Task<Boolean> createRemoteRefreshTask(boolean quiet) {
        Integer singleEnumeratorType;
        if (filter.getEnumerations() != null && filter.getEnumerations().length == 1) {
            singleEnumeratorType = filter.getEnumerations()[0];
        } else {
            singleEnumeratorType = null;
        }

        Enumerator parent = daoSession.getEnumeratorDao().load(filter.getParent());
        // A remote refresh needs an account of a syncable type and exactly one enumeration type;
        // otherwise no task is returned.
        if (account != null && accountManager.hasSyncableType(account) && singleEnumeratorType != null) {

            try {
                Account syncAccount = accountManager.getSystemAccount(account);
                List<SyncRequest> requests = new ArrayList<>();

                requests.add(SyncRequest.createEnumerationSyncRequest(syncAccount, singleEnumeratorType, parent));

                if (filter.getRestrictingEnumerators() != null) {
                    for (long enumeratorId : filter.getRestrictingEnumerators()) {
                        Enumerator enumerator = daoSession.getEnumeratorDao().load(enumeratorId);
                        SyncRequest request = SyncRequest.createEnumeratorConstraintSyncRequest(syncAccount, itemManager.resolveLinks(enumerator, account), true);

                        // A constraint request may be null for some enumerators; such entries are
                        // skipped.
                        if (request != null) {
                            requests.add(request);
                        }
                    }
                }

                return new AbacusSyncTask(this, requests);
            } catch (AccountNotFoundException e) {
                // When the system account is missing, the error is shown and the method falls
                // through to return null.
                newMessage().withLevel(LogMessage.Level.ERROR).forThrowable(e).show();
            }
        }
        return null;
    }

    @Override
    protected AsyncLoader<?> createLoader(final String searchQuery) {
        return new AsyncLoader<GroupedList<Enumerator, EnumeratorListAdapter.EnumeratorGroupKey>>() {
            private EnumeratorFilter filter;

            @Override
            public GroupedList<Enumerator, EnumeratorListAdapter.EnumeratorGroupKey> load(TaskCallbacks task) throws Exception {
                // Turns the space-separated query into a SQL LIKE pattern. A null result clears
                // the fulltext criterion below.
                String charSequence = PatternUtils.spaceSeparatedToSQLLikePattern(searchQuery, true, false, false);
                AtomicInteger suggestionListSize = new AtomicInteger();
                ItemManager.SuggestionType suggestionType = ItemManager.SuggestionType.MOST_RECENTLY_USED;

                // Works on a clone, so clearing restrictions and setting the fulltext pattern
                // never alter the activity's filter. This field shadows the outer one.
                filter = EnumeratorListActivity.this.filter.clone();

                // Restrictions need an account to resolve against, so they are dropped without
                // one.
                if (account == null) {
                    filter.clearRestrictingEnumerators();
                }

                if (charSequence != null) {
                    filter.withFulltextPattern(Collections.singletonList(charSequence));
                } else {
                    filter.withFulltextPattern(null);
                }

                Set<Enumerator.Type> enumerationFilters = filter.getEnumerationsAsSet();
                // Dynamic grouping applies only when the filter names exactly one type and that
                // type is in DYNAMICALLY_GROUPED_ENUMERATIONS.
                boolean useDynamicGrouping = enumerationFilters.size() == 1 &&
                        EnumeratorListAdapter.EnumeratorGroupKeyAdapter.DYNAMICALLY_GROUPED_ENUMERATIONS.containsAll(enumerationFilters);
                UnionList<Enumerator> unionList = itemManager.getEnumeratorsWithSuggestions(filter, ordering, suggestionType,
                        preferenceManager.getInt(R.string.pref_key_search_max_suggestions), suggestionListSize);
                GroupedList<Enumerator, EnumeratorListAdapter.EnumeratorGroupKey> data;

                try {
                    if (!task.isCancelled()) {
                        GroupedList.GroupKeyAdapter<EnumeratorListAdapter.EnumeratorGroupKey, Enumerator> group = null;

                        if (useDynamicGrouping) {
                            group = new EnumeratorListAdapter.EnumeratorGroupKeyAdapter(adapter.getContext(), suggestionType, suggestionListSize.get());
                        } else {
                            SparseArrayCompat<EnumeratorListAdapter.EnumeratorGroupKey> groupKeys = new SparseArrayCompat<>();

                            // Positional groups are keyed by each sublist's start offset;
                            // suggestions always start at 0. Empty sublists get no header, and
                            // with all three empty, no group adapter is set.
                            if (unionList.getListSize(0) > 0) {
                                groupKeys.append(0, new EnumeratorListAdapter.EnumeratorGroupKey("0", getString(Resources.getSuggestionTypeLabel(suggestionType))));
                            }
                            if (unionList.getListSize(1) > 0) {
                                groupKeys.append(unionList.getListOffset(1), new EnumeratorListAdapter.EnumeratorGroupKey("1", getString(R.string.enumerator_group_remote)));
                            }
                            if (unionList.getListSize(2) > 0) {
                                groupKeys.append(unionList.getListOffset(2), new EnumeratorListAdapter.EnumeratorGroupKey("2", getString(R.string.enumerator_group_local)));
                            }
                            if (groupKeys.size() > 0) {
                                group = new GroupedList.PositionalGroupKeyAdapter<>(groupKeys);
                            }
                        }

                        // the union list stays open, it backs the returned data
                        data = EnumeratorListActivity.this.adapter.getData().create(unionList, group);
                        return data;
                    }
                } catch (Throwable e) {
                    // On failure the union list is closed before rethrowing, since no returned
                    // data will own it.
                    if (unionList != null) {
                        unionList.close();
                    }
                    throw e;
                }
                // Reached only when cancelled. The list is closed and null is returned.
                if (unionList != null) {
                    unionList.close();
                }
                return null;
            }

            @Override
            public void onApplyResult(GroupedList<Enumerator, EnumeratorListAdapter.EnumeratorGroupKey> data) {
                adapter.set(data, false);
                // The "add item" entry for the query is offered only when the result is empty.
                setAddItemForSearchQueryVisibility(data.size() == 0, searchQuery);
            }
        };
    }

    @Override
    protected void onAddNewItem(String item) {
        Integer singleEnumeratorType;

        if (filter.getEnumerations() != null && filter.getEnumerations().length == 1) {
            singleEnumeratorType = filter.getEnumerations()[0];
        } else {
            singleEnumeratorType = null;
        }

        if (singleEnumeratorType != null) {
            // make an exception when the enumeration filter contains payment medium
            if (Enumerator.Type.PAYMENT_MEDIUM.id == singleEnumeratorType) {
                // Payment media have their own detail screen. An empty text becomes a null label
                // there, but a blank one does not.
                startActivity(PaymentMediumDetailsActivity.makeCreateIntent(this, Strings.emptyToNull(item)));
            } else if (StringUtils.isNullOrBlank(item)) {
                // Blank text opens the create screen rather than inserting an unlabeled
                // enumerator.
                startActivity(EnumeratorDetailsActivity.getCreateIntent(this, account, singleEnumeratorType, null));
            } else {
                Enumerator enumerator = new Enumerator();

                enumerator.setType(singleEnumeratorType);
                enumerator.setLabel(item);

                // Expense types default to a currency unit and activity types to hours; all other
                // types get no unit.
                if (Enumerator.Type.EXPENSE_TYPE.id == enumerator.getType()) {
                    enumerator.setValueUnitCode(Unit.Type.CURRENCY.code);
                    enumerator.setValueUnitDescriptiveName(getString(R.string.unit_money));
                } else if (Enumerator.Type.ACTIVITY_TYPE.id == enumerator.getType()) {
                    enumerator.setValueUnitCode(Unit.Type.H.code);
                    enumerator.setValueUnitDescriptiveName(getString(R.string.unit_hr));
                } else {
                    enumerator.setValueUnitCode(null);
                }

                daoSession.getEnumeratorDao().insert(enumerator);

                // With mode bit 8 set, the new item is returned as the selection and the activity
                // finishes; otherwise the list reloads.
                if (modeBitsSet(MODE_SELECT)) {
                    returnItem(enumerator);
                } else {
                    refresh();
                }
            }
        }
    }

    @Override
    protected void onEditItem(Enumerator item) {
        Intent intent;

        if (Enumerator.Type.PAYMENT_MEDIUM.id == item.getType()) {
            intent = PaymentMediumDetailsActivity.makeEditIntent(this, item.getId());
        } else {
            intent = EnumeratorDetailsActivity.getEditIntent(this, item.getType(), item);
        }

        startActivity(intent);
    }

    @Override
    protected void onDeleteItem(Enumerator enumerator) {
        // make an exception when the enumerator is a payment medium
        if (Enumerator.Type.PAYMENT_MEDIUM.id == enumerator.getType()) {
            // Payment media are soft-deleted through their medium record rather than deleted as
            // enumerators.
            try {
                PaymentMedium medium = paymentMediumManager.findByEnumeratorId(enumerator.getId());
                paymentMediumManager.softDelete(medium.getId());
            } catch (Exception e) {
                // Failures are logged and shown to the user; the list is refreshed either way.
                Log.e(TAG, "Failed to delete payment medium", e);
                newMessage().withLevel(LogMessage.Level.ERROR).forThrowable(e).show();
            }
        }
        // non-payment medium enumerators
        else {
            try {
                itemManager.delete(enumerator);
            } catch (Exception e) {
                Log.e(TAG, "Failed to delete enumerator", e);
            }
        }

        refresh();
    }

    @Override
    protected boolean onItemSelected(Enumerator item, Intent result) {
        // Returning true confirms the selection, with the id as the result.
        result.putExtra(RESULT_SELECTED_ITEM, item.getId());
        return true;
    }

    private void returnItem(Enumerator item) {
        Intent data = new Intent();
        data.putExtra(RESULT_SELECTED_ITEM, item.getId());
        // Sets the same result extra as onItemSelected, so callers can read both with
        // getSelectedId.
        setResult(RESULT_OK, data);
        finish();
    }
}
