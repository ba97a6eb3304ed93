/*
 * Shows the items of one trip in a list grouped by day, and lets the user add, edit, delete and
 * mail items and manage each day's flat-rate meals, lodging and tariff. makeIntent stores the trip
 * id in an extra. onCreate reads it back through loadTrip and installs a TripItemListAdapter with
 * three listener objects, whose callbacks call the trip, day and item managers and then refresh().
 * createLoader supplies the items for the trip and the current search text. Child screens are
 * started with request codes and user-data bundles, and their results come back to the methods
 * marked @OnActivityResult, which read those bundles again.
 */
package ch.abacus.android.abaclik2.activity.trip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncAdapterLoader;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncLoader;
import ch.abacus.android.abaclik2.activity.enumeration.EnumeratorListActivity;
import ch.abacus.android.abaclik2.activity.expense.ExpenseDetailsActivity;
import ch.abacus.android.abaclik2.activity.item.ItemDetailsActivity;
import ch.abacus.android.abaclik2.activity.item.filter.EnumeratorFilter;
import ch.abacus.android.abaclik2.activity.item.tasks.MailReport;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.Trip;
import ch.abacus.android.abaclik2.data.TripDay;
import ch.abacus.android.abaclik2.manager.TripDayManager;
import ch.abacus.android.abaclik2.manager.TripItemManager;
import ch.abacus.android.abaclik2.manager.TripManager;
import ch.abacus.android.abaclik2.persistence.conversion.TripExpenseCategoryHelper;
import ch.abacus.android.abaclik2.util.ItemAction;
import ch.abacus.android.abaclik2.util.ItemActionUtils;
import ch.abacus.android.abaclik2.util.TripAction;
import ch.abacus.android.abaclik2.util.TripActionUtils;
import ch.abacus.android.abaclik2.util.TripDateUtils;
import ch.abacus.android.lib.annotation.OnActivityResult;
import ch.abacus.android.lib.util.android.Action;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;
import ch.abacus.android.lib.viewmodel.Visitor;

import static com.google.common.base.Verify.verify;
import static com.google.common.base.Verify.verifyNotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.inject.Inject;

import org.greenrobot.greendao.query.QueryBuilder;

public class TripItemListActivity extends ListActivity<Item> {

    public static final String TAG = TripDetailsActivity.class.getName();

    /**
     * makeIntent writes this key, and getActions, loadTrip and loadTripDay read it. A missing
     * extra defaults to -1 and fails their verify check.
     */
    private static final String EXTRA_TRIP_ID = TAG + ":tripId";

    protected static final int REQUEST_CREATE_ITEM = 4;

    protected static final int REQUEST_OPEN_ITEM = 3;

    protected static final int REQUEST_TRANSFER = 2;

    protected static final int REQUEST_CHANGE_TARIFF = 1;

    /**
     * User-data keys: the day's date travels from onEdit(Date) to transfer, and the item id from
     * onEditItem to changeTariff.
     */
    private static final String USER_DATA_DATE = TAG + ":date";

    private static final String USER_DATA_ITEM_ID = TAG + ":itemId";

    /**
     * The injected fields are filled by TripItemListActivity$$InjectAdapter.injectMembers.
     */
    @Inject
    ItemActionUtils itemActionUtils;

    @Inject
    MailReport mailReport;

    @Inject
    TripActionUtils tripActionUtils;

    @Inject
    TripManager tripManager;

    @Inject
    TripDayManager tripDayManager;

    @Inject
    TripItemManager tripItemManager;

    /**
     * Loaded in onCreate; the listeners and the loader all read it, so none of them may run before
     * onCreate.
     */
    private Trip trip;

    private TripItemListAdapter tripItemListAdapter;

    @OnActivityResult(REQUEST_CHANGE_TARIFF)
    public void changeTariff(int resultCode, Intent data, Bundle userData) {
        if (resultCode != RESULT_OK) {
            return;
        }
        long itemId = userData.getLong(USER_DATA_ITEM_ID, -1);
        verify(itemId != -1);
        Long tariffId = verifyNotNull(EnumeratorListActivity.getSelectedId(data));
        tripItemManager.changeTariff(itemId, tariffId);
        refresh();
    }

    @Override
    protected List<Action> getActions() {
        // Starts from a copy of the base actions and adds two overflow actions. tripId is final so
        // the Runnables can capture it.
        final List<Action> result = new ArrayList<>(super.getActions());
        final long tripId = getIntent().getLongExtra(EXTRA_TRIP_ID, -1);
        verify(tripId != -1);

        {
            Action action = new Action(null, R.string.action_expand_all, new Runnable() {
                @Override
                public void run() {
                    // Expands every day of the trip in the store; refresh() reloads the list so
                    // the adapter shows the new state.
                    tripDayManager.expandAll(tripId);
                    refresh();
                }
            });
            action.setAlwaysVisible(false);
            result.add(action);
        }

        {
            Action action = new Action(null, R.string.action_collapse_all, new Runnable() {
                @Override
                public void run() {
                    tripDayManager.collapseAll(tripId);
                    refresh();
                }
            });
            action.setAlwaysVisible(false);
            result.add(action);
        }

        return result;
    }

    private Trip loadTrip() {
        long tripId = getIntent().getLongExtra(EXTRA_TRIP_ID, -1);
        verify(tripId != -1);
        // Throws if no trip has this id, so onCreate fails instead of running with a null trip.
        return tripManager.loadByIdOrThrow(tripId);
    }

    private TripDay loadTripDay(Date date) {
        long tripId = getIntent().getLongExtra(EXTRA_TRIP_ID, -1);
        verify(tripId != -1);
        // Callers use getId() on the result at once, so they depend on a day row existing for that
        // date.
        return tripDayManager.loadByDateAndTrip(date, tripId);
    }

    public static Intent makeIntent(Context context, Trip trip, Set<TripAction> actions) {
        Intent intent = new Intent(context, TripItemListActivity.class);
        intent.putExtra(TripItemListActivity.EXTRA_TRIP_ID, trip.getId());
        // MODE_CREATE is set only when the trip allows EDIT_ITEMS; delete, edit, refresh and
        // search are always set. For example, with EDIT_ITEMS the mode is
        // CREATE|DELETE|EDIT|REFRESH|SEARCH, and without it only the last four.
        intent.putExtra(ListActivity.EXTRA_MODE, (actions.contains(TripAction.EDIT_ITEMS)
			        ? ListActivity.MODE_CREATE
			        : 0) | ListActivity.MODE_DELETE | ListActivity.MODE_EDIT
            | ListActivity.MODE_REFRESH | ListActivity.MODE_SEARCH);
        intent.putExtra(AbaCliKActivity.EXTRA_TITLE, trip.getName());
        return intent;
    }

    @Override
    protected void onAddNewItem(String text) {
        // The typed text is not used. The editor opens a new trip expense for the trip's account
        // with no date, and it is started without a request code, so onItemClosed does not run
        // when it closes.
        Intent intent = ItemDetailsActivity.createNewItemIntent(this,
            trip.getAccountId(),
            Item.Type.TRIP_EXPENSE,
            trip.getAccount().getBusiness(),
            true,
            false,
            false);
        intent.putExtra(AbaCliKActivity.EXTRA_CALLER, TAG);
        intent.putExtra(ActivityUtils.EXTRA_THEME, R.style.activityTheme_section_trips);
        intent.putExtra(ExpenseDetailsActivity.EXTRA_TRIP_ID, trip.getId());
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        listView.setBackgroundResource(R.drawable.background_row_header);

        trip = loadTrip();

        // itemManager comes from the base class. The adapter gets the loaded trip and the three
        // listeners, which turn row actions into manager calls.
        setListContent(tripItemListAdapter = new TripItemListAdapter(this, trip, itemManager,

            new TripItemListAdapter.DaySummaryListener() {

                @Override
                public void onExpand(Date date) {
                    // The adapter reports a date, so the day row is looked up by date and trip
                    // before it can be expanded by id.
                    tripDayManager.expand(loadTripDay(date).getId());
                    refresh();
                }
            },

            new TripItemListAdapter.GroupListener() {

                @Override
                public boolean isEditable() {
                    // Groups are editable only while the trip's actions include EDIT_ITEMS.
                    return tripActionUtils.getActions(trip).contains(TripAction.EDIT_ITEMS);
                }

                // Finds the first trip expense type of the current account that matches the given flat-rate category
                private Enumerator getFirstEnumeratorBasedOnCategory(final String category) {
                    // The query uses the current account from accountManager, not the trip's
                    // account, and takes every trip expense type of it.
                    QueryBuilder<Enumerator> queryBuilder = daoSession.getEnumeratorDao().queryBuilder();
                    queryBuilder.where(EnumeratorDao.Properties.AccountId.eq(accountManager.getCurrentAccountId()),
                        EnumeratorDao.Properties.Type.eq(Enumerator.Type.TRIP_EXPENSE_TYPE.id));
                    final List<Enumerator> options = queryBuilder.list();
                    // The category string chooses which TripExpenseCategoryHelper test applies,
                    // and the first type that passes wins in query order. An unlisted string or no
                    // match falls through to null.
                    switch (category) {
                        case "{17570A79-3FF7-4022-B289-11D3BBC37BAB}":
                            for (Enumerator enumerator : options) {
                                if (TripExpenseCategoryHelper.isBreakfast(enumerator.getTripExpenseCategories()))
                                    return enumerator;
                            }
                            break;

                        case "{35572EF8-6AE3-46CF-AB2B-0233D54F2753}":
                            for (Enumerator enumerator : options) {
                                if (TripExpenseCategoryHelper.isDinner(enumerator.getTripExpenseCategories()))
                                    return enumerator;
                            }
                            break;

                        case "{986FDBC6-909B-47EA-B527-AE301C0ED0E6}":
                            for (Enumerator enumerator : options) {
                                if (TripExpenseCategoryHelper.isLodging(enumerator.getTripExpenseCategories()))
                                    return enumerator;
                            }
                            break;

                        case "{0F37DC1B-BA79-47F7-BC43-B467B71FA2D1}":
                            for (Enumerator enumerator : options) {
                                if (TripExpenseCategoryHelper.isLunch(enumerator.getTripExpenseCategories()))
                                    return enumerator;
                            }
                            break;

                    }
                    return null;
                }

                // Opens the item editor for a new trip expense on the given date. With a globalId,
                // EXTRA_CATEGORY_ID holds the matching type's id, or -1 if none was found. With
                // null, the extra is not set at all.
                private void add(Date date, String globalId) {
                    Intent intent = ItemDetailsActivity.createNewItemIntent(TripItemListActivity.this,
                        trip.getAccountId(),
                        Item.Type.TRIP_EXPENSE,
                        trip.getAccount().getBusiness(),
                        true,
                        false,
                        false);
                    intent.putExtra(AbaCliKActivity.EXTRA_CALLER, TAG);
                    intent.putExtra(ActivityUtils.EXTRA_THEME, R.style.activityTheme_section_trips);
                    intent.putExtra(ItemDetailsActivity.EXTRA_DATE, date);
                    intent.putExtra(ExpenseDetailsActivity.EXTRA_TRIP_ID, trip.getId());
                    if (globalId != null) {
                        Enumerator defaultEnumerator = getFirstEnumeratorBasedOnCategory(globalId);
                        intent.putExtra(ExpenseDetailsActivity.EXTRA_CATEGORY_ID, defaultEnumerator != null ? defaultEnumerator.getId() : -1);
                    }
                    startActivity(intent);
                }

                @Override
                public void onAdd(Date date) {
                    add(date, null);
                }

                @Override
                public void onEdit(Date date) {
                    // Lists the account's non-deleted, non-predefined tariffs. onEditItem uses
                    // predefined(true) instead.
                    EnumeratorFilter filter;
					filter = new EnumeratorFilter();
					filter.inAccount(trip.getAccount());
					filter.inEnumeration(Enumerator.Type.TARIFF);
					filter.deleted(false);
					filter.predefined(false);

					Intent intent = EnumeratorListActivity.createIntent(TripItemListActivity.this,
						preferenceManager,
						159,
						null,
						null,
						filter);

					// The create label and search hint switch to their Germany variants when the
					// trip-mode preference equals the Germany id.
					boolean germany = getString(R.string.pref_id_trip_mode_germany).equals(
						preferenceManager.get(R.string.pref_key_trip_mode));
					intent.putExtra(ListActivity.EXTRA_CREATE_LABEL,
						germany ? R.string.label_create_tariff_germany : R.string.label_create_tariff);
					intent.putExtra(ListActivity.EXTRA_SEARCH_HINT,
						germany ? R.string.hint_search_tariff_germany : R.string.hint_search_tariff);

                    Bundle userData = new Bundle();
                    userData.putSerializable(USER_DATA_DATE, date);
                    // The date goes into user data so that transfer can find the day after the
                    // list returns.
                    startActivityForResultWithUserData(intent, REQUEST_TRANSFER, null, userData);
                }

                @Override
                public void onAddBreakfast(Date date) {
                    // Opens a new item at 07:00 with the breakfast category preselected, then
                    // switches off the day's flat breakfast. The toggle runs as soon as the editor
                    // is launched, not when it returns. Lunch uses 12:00, dinner 19:00, and
                    // lodging keeps the time of the given date.
                    add(TripDateUtils.setTime(date, 7, 0), "{17570A79-3FF7-4022-B289-11D3BBC37BAB}");
                    onToggleBreakfast(date, false);
                }

                @Override
                public void onAddDinner(Date date) {
                    add(TripDateUtils.setTime(date, 19, 0), "{35572EF8-6AE3-46CF-AB2B-0233D54F2753}");
                    onToggleDinner(date, false);
                }

                @Override
                public void onAddLunch(Date date) {
                    add(TripDateUtils.setTime(date, 12, 0), "{0F37DC1B-BA79-47F7-BC43-B467B71FA2D1}");
                    onToggleLunch(date, false);
                }

                @Override
                public void onAddLodging(Date date) {
                    add(date, "{986FDBC6-909B-47EA-B527-AE301C0ED0E6}");
                    onToggleLodging(date, false);
                }

                @Override
                public void onToggleBreakfast(Date date, boolean enable) {
                    // If the trip does not support tariffs, the toggle does nothing, not even
                    // refresh(). This also makes the onAdd* follow-up calls no-ops for such trips.
                    if (trip.getSupportTariff()) {
                        TripDay day = loadTripDay(date);
                        tripDayManager.toggleBreakfast(day.getId(), enable);
                        refresh();
                    }
                }

                @Override
                public void onToggleDinner(Date date, boolean enable) {
                    if (trip.getSupportTariff()) {
                        TripDay day = loadTripDay(date);
                        tripDayManager.toggleDinner(day.getId(), enable);
                        refresh();
                    }
                }

                @Override
                public void onToggleLunch(Date date, boolean enable) {
                    if (trip.getSupportTariff()) {
                        TripDay day = loadTripDay(date);
                        tripDayManager.toggleLunch(day.getId(), enable);
                        refresh();
                    }
                }

                @Override
                public void onToggleLodging(Date date, boolean enable) {
                    if (trip.getSupportTariff()) {
                        TripDay day = loadTripDay(date);
                        tripDayManager.toggleLodging(day.getId(), enable);
                        refresh();
                    }
                }
            },

            new TripItemListAdapter.ItemListener() {
                @Override
                public void onClick(View view, Item item) {
                    itemClicked(item);
                }

				@Override
				public boolean isDeleteable(Item item) {
					// An item can be deleted only when the trip allows EDIT_ITEMS and the item's
					// own actions include DELETE.
					return tripActionUtils.getActions(trip).contains(TripAction.EDIT_ITEMS)
                        && itemActionUtils.getActions(item).contains(ItemAction.DELETE);
				}

                @Override
                public void onDelete(Item item) {
                    onDeleteItem(item);
                }

                @Override
                public void onMail(Item item) {
                    // Mails a report for just this one item id.
                    mailReport.send(TripItemListActivity.this, Collections.singleton(item.getId()));
                }

                @Override
                public void onEdit(Item item) {
                    onEditItem(item);
                }

				@Override
				public boolean isEditable(Item item) {
					// The same two-level check as isDeleteable, but with ItemAction.EDIT.
					return tripActionUtils.getActions(trip).contains(TripAction.EDIT_ITEMS) &&
						itemActionUtils.getActions(item).contains(ItemAction.EDIT);
				}

            }

        ), null);

        // Restores the highlighted item passed by the caller. Bundle.getSerializable returns null
        // when the extra is absent.
        tripItemListAdapter.setActivatedItemId((Long) extras.getSerializable(ListActivity.EXTRA_ACTIVATED_ITEM));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the list scrolls back to the activated item after the user
        // returns to this screen.
        setActivatedElement(tripItemListAdapter.getActivatedItemId(), true);
    }

    @Override
    protected void onDeleteItem(Item item) {
        // Flat items are not deleted. Instead the day's matching flat flag is toggled with
        // item.getDisabled() as the new value. A disabled flat breakfast (true) calls
        // toggleBreakfast(day, true), and an enabled one calls it with false. An unknown category
        // throws AssertionError.
        if (item.getFlat()) {
            long tripDayId = item.getTripDay().getId();
            String category = item.getExpenseType().getGlobalId();
            switch (category) {
                case "{17570A79-3FF7-4022-B289-11D3BBC37BAB}":
                    tripDayManager.toggleBreakfast(tripDayId, item.getDisabled());
                    break;

                case "{35572EF8-6AE3-46CF-AB2B-0233D54F2753}":
                    tripDayManager.toggleDinner(tripDayId, item.getDisabled());
                    break;

                case "{986FDBC6-909B-47EA-B527-AE301C0ED0E6}":
                    tripDayManager.toggleLodging(tripDayId, item.getDisabled());
                    break;

                case "{0F37DC1B-BA79-47F7-BC43-B467B71FA2D1}":
                    tripDayManager.toggleLunch(tripDayId, item.getDisabled());
                    break;

                default:
                    throw new AssertionError();
            }
        } else
            itemManager.delete(item);
        refresh();
    }

    @Override
    protected void onEditItem(Item item) {
        // Flat items change tariff through a list of predefined tariffs; the item id in user data
        // leads the result to changeTariff. Other items open the item editor for result, which
        // leads to onItemClosed.
        if (item.getFlat()) {
            EnumeratorFilter filter = new EnumeratorFilter();
            filter.inAccount(item.getAccount());
            filter.inEnumeration(Enumerator.Type.TARIFF);
            filter.deleted(false);
			filter.predefined(true);

            Intent intent = EnumeratorListActivity.createIntent(this,
                preferenceManager,
                159,
                null,
                null,
                filter);

			boolean germany = getString(R.string.pref_id_trip_mode_germany).equals(
				preferenceManager.get(R.string.pref_key_trip_mode));
            intent.putExtra(ListActivity.EXTRA_CREATE_LABEL,
				germany ? R.string.label_create_tariff_germany : R.string.label_create_tariff);
            intent.putExtra(ListActivity.EXTRA_SEARCH_HINT,
				germany ? R.string.hint_search_tariff_germany : R.string.hint_search_tariff);

            Bundle userData = new Bundle();
            userData.putLong(USER_DATA_ITEM_ID, item.getId());
            startActivityForResultWithUserData(intent, REQUEST_CHANGE_TARIFF, null, userData);
        } else {
            Intent intent = ItemDetailsActivity.createEditIntent(this, item);
            intent.putExtra(AbaCliKActivity.EXTRA_CALLER, TAG);
            intent.putExtra(ActivityUtils.EXTRA_THEME, R.style.activityTheme_section_trips);
            startActivityForResult(intent, REQUEST_OPEN_ITEM);
        }
    }

    @Override
    protected AsyncLoader<?> createLoader(final String searchQuery) {
        // The loader gets the list view and the adapter it fills. The search query is captured at
        // creation time, so each new query needs a new loader.
        return new AsyncAdapterLoader<Item>(listView, tripItemListAdapter) {

            @Override
            public List<Item> load(TaskCallbacks taskCallbacks) throws Exception {
                return tripItemManager.findByEnumeratorAndPattern(trip, searchQuery);
            }

        };
    }

    @OnActivityResult(REQUEST_TRANSFER)
    public void transfer(int resultCode, Intent data, Bundle userData) {
        if (resultCode != RESULT_OK) {
            return;
        }
        Date date = verifyNotNull((Date) userData.getSerializable(USER_DATA_DATE));
        Long enumeratorId = verifyNotNull(EnumeratorListActivity.getSelectedId(data));
        tripDayManager.transfer(loadTripDay(date).getId(), enumeratorId);
        refresh();
    }

    @OnActivityResult({
        REQUEST_OPEN_ITEM, REQUEST_CREATE_ITEM
    })
    public void onItemClosed(int resultCode, Intent data) {
        Long activatedElement = null;
        if (data != null)
            activatedElement = (Long) data.getSerializableExtra(ItemDetailsActivity.RESULT_EXTRA_ITEM_ID);
        setActivatedElement(activatedElement, true);
    }

    /**
     * Sets the adapter's highlight and can scroll to the first item whose id equals elementId.
     * Scrolling is smooth only when isResumedCompat reports the activity as resumed; otherwise the
     * list jumps.
     */
    public void setActivatedElement(final Long elementId, boolean scrollTo) {
        tripItemListAdapter.setActivatedItemId(elementId);
        if (scrollTo) {
            boolean smooth = isResumedCompat();
            scrollToFirstMatching(tripItemListAdapter,
                new Visitor<Item>() {
                    @Override
                    public boolean visit(Item item) {
                        return Objects.equals(item.getId(), elementId);
                    }
                },
                true,
                smooth);
        }
    }
}
