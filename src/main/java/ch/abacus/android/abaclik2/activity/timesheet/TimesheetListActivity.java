/*
 * Shows one account's timesheet as a list of days, lets the user add a day through a date picker,
 * and starts report syncs. onCreate reads the account extras written by makeIntent and builds a
 * TimesheetManager wired with the injected services and the sync callbacks, then hands that
 * manager to the list adapter. Most events end by calling loadFromDb and then updateList: sync
 * listener events, sync task results and returns from the details screen. The static selectedDay
 * is shared across instances: makeIntent clears it and a picked date sets it. The sync listener is
 * registered in onStart and removed in onStop.
 */
package ch.abacus.android.abaclik2.activity.timesheet;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.DatePicker;

import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncLoader;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.activity.item.tasks.MailReport;
import ch.abacus.android.abaclik2.activity.workinghours.ManageWorkinghours;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.display.DisplayDay;
import ch.abacus.android.abaclik2.display.DisplayFab;
import ch.abacus.android.abaclik2.display.DisplayManager;
import ch.abacus.android.abaclik2.display.DisplayPrefs;
import ch.abacus.android.abaclik2.display.DisplaySpinner;
import ch.abacus.android.abaclik2.display.ReportSyncDialog.ReportSyncDialog;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.EnumeratorManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.manager.ZoneTriggerManager;
import ch.abacus.android.abaclik2.sync.AbacusContentProvider;
import ch.abacus.android.abaclik2.sync.AbacusSyncListener;
import ch.abacus.android.abaclik2.sync.AbacusSyncService;
import ch.abacus.android.abaclik2.sync.AbacusSyncTask;
import ch.abacus.android.abaclik2.sync.base.SyncRequest;
import ch.abacus.android.abaclik2.util.AppConfigUtils;
import ch.abacus.android.abaclik2.util.ItemActionUtils;
import ch.abacus.android.abaclik2.util.ItemSyncUtils;
import ch.abacus.android.lib.gson.GsonUtils;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.util.android.Action;
import ch.abacus.android.lib.util.android.ActionMap;
import ch.abacus.android.lib.util.concurrent.AbstractExecutionListener;
import ch.abacus.android.lib.util.concurrent.Task;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;
import ch.abacus.android.message.LogMessage;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.zerocopy.json.validator.SchemaViolation;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

public class TimesheetListActivity extends ListActivity<DisplayDay> implements ReportSyncDialog.Listener {
   /**
    * These private extra keys are written only by makeIntent and read back in onCreate.
    */
   private static final String TIMESHEETS_ACCOUNT = "TIMESHEETS_ACCOUNT";
   private static final String TIMESHEETS_ACCOUNT_TYPE = "TIMESHEETS_ACCOUNT_TYPE";
   private static final String TIMESHEETS_ACCOUNT_BUSINESS = "TIMESHEETS_ACCOUNT_BUSINESS";

   /**
    * When the launching intent carries this boolean extra as true and there is no saved state,
    * onCreate opens the date picker immediately.
    */
   public static final String TIMESHEETS_ADD = "INOUT_ADD";
   /**
    * Request code for the category chooser; onActivityResult matches results against it.
    */
   public static final int TIMESHEETS_PROJECT_ACTIVITY_REQUEST = 1001;

   public TimesheetListAdapter listAdapter;

   private ItemFilter itemFilter;

   /**
    * Static, so the value outlives any single activity instance. After a pick it holds the chosen
    * day with hour and minute set to zero.
    */
   public static Date selectedDay = null;

   private TimesheetManager timesheetManager;
   private AbacusSyncListener abacusSyncListener;

   /**
    * Copies the account's id, type and business flag plus the timesheet theme into the intent. It
    * also resets the shared selectedDay before the screen opens.
    */
   public static Intent makeIntent(Context context, AbaCliKAccount accountId) {
      selectedDay = null;
      Intent intent = new Intent(context, TimesheetListActivity.class);
      intent.putExtra(TIMESHEETS_ACCOUNT, accountId.getId());
      intent.putExtra(TIMESHEETS_ACCOUNT_TYPE, accountId.getType());
      intent.putExtra(TIMESHEETS_ACCOUNT_BUSINESS, accountId.getBusiness());
      intent.putExtra(ActivityUtils.EXTRA_THEME, R.style.activityTheme_section_timesheets);

      return intent;
   }

   @Inject Gson gson;
   @Inject AbaCliKAccountManager accountManager;
   @Inject AppConfigUtils appConfigUtils;
   @Inject protected DaoSession daoSession;
   @Inject DisplayPrefs displayPrefs;
   @Inject public ItemManager itemManager;
   @Inject ItemActionUtils itemActionUtils;
   @Inject ZoneTriggerManager zoneTriggerManager;
   @Inject MailReport mailReport;
   @Inject EnumeratorManager enumeratorManager;
   @Inject ItemSyncUtils itemSyncUtils;

   /**
    * These account fields are filled in onCreate from the intent. A missing extra gives an id of
    * -1, the STANDALONE type and a business flag of false.
    */
   protected long accountId;
   protected int accountType;
   protected boolean accountBusiness;
   /**
    * True only when the type is ABACUS and the business flag is set. For example, an ABACUS
    * account with the flag false gives false.
    */
   private boolean isAbacusBusinessAccount;
   protected int styleId;

   /**
    * timesheetManager receives these callbacks in onCreate. execute runs the item requests as an
    * AbacusSyncTask and reloads the list from the database once the task finishes.
    */
   ItemSyncUtils.SyncCallbacks itemSyncCallbacks = new ItemSyncUtils.SyncCallbacks() {
      @Override
      public void execute(List<SyncRequest> itemRequests, List<SyncRequest> measurementRequests) {
         scheduleAsyncTask(TaskManager.LifecycleScope.NONE,
                           new AbacusSyncTask(TimesheetListActivity.this, itemRequests),
                           new AbstractExecutionListener<Boolean>() {
                              @Override
                              public void onExecutionFinished(Boolean result) {
                                 DisplayManager.logMessage("SyncCallbacks.onExecutionFinished");
                                 timesheetManager.loadFromDb();
                                 updateList();
                              }
                           }, null);
      }

      @Override
      public void onItemFlagged() {
         DisplayManager.logMessage("SyncCallbacks.SyncCallbacks.onItemFlagged");
         updateList();
      }

      @Override
      public void onItemLocked(){
         DisplayManager.logMessage("SyncCallbacks.onItemLocked");
         // A locked item only produces an error message; the list is not refreshed.
         newMessage().withLevel(LogMessage.Level.ERROR)
                 .withTitle(R.string.error_title_cannot_modify)
                 .withMessage(R.string.error_message_item_locked_by_background_operation)
                 .show();
      }

      @Override
      public void onValidationFailed(ch.abacus.android.abaclik2.data.Item item, Collection<SchemaViolation> violations) {
         DisplayManager.logMessage("SyncCallbacks.onValidationFailed");
         // Shows the schema violations for the item's account under the cannot-flag title.
         showValidationMessage(TimesheetListActivity.this,
                               item.getAccountId(),
                               getResources().getString(R.string.error_title_cannot_flag),
                               violations);
      }
   };

   /**
    * onSyncBatch uses these callbacks. The batch job shows a progress notification, and its
    * failure and finish handlers both reload from the database, so the list matches the stored
    * state whatever the outcome.
    */
   ItemSyncUtils.SyncBatchCallbacks itemSyncBatchCallbacks = new ItemSyncUtils.SyncBatchCallbacks() {
      @Override
      public void execute(List<SyncRequest> itemRequests, List<SyncRequest> measurementRequests) {
         newJob(new AbacusSyncTask(TimesheetListActivity.this, itemRequests))
                 .inScope(TaskManager.LifecycleScope.NONE)
                 .withNotification(true)
                 .withTitle(R.string.progress_synchronizing_items)
                 .notify(new AbstractExecutionListener<Boolean>() {
                    @Override
                    public void onExecutionFailed(Throwable throwable) {
                       DisplayManager.logMessage("SyncBatchCallbacks.onExecutionFailed");
                       timesheetManager.loadFromDb();
                       updateList();
                    }

                    @Override
                    public void onExecutionFinished(Boolean success) {
                       DisplayManager.logMessage("SyncBatchCallbacks.onExecutionFinished");
                       timesheetManager.loadFromDb();
                       updateList();
                    }
                 })
                 .schedule();
      }

      @Override
      public void onItemBatchFlagged() {
         DisplayManager.logMessage("SyncBatchCallbacks.onItemBatchFlagged");
         timesheetManager.loadFromDb();
         updateList();
      }

   };

   @Override
   protected Task<Boolean> createRemoteRefreshTask(boolean ifNecessary) {
      // Builds sync requests for the items that match itemFilter, which onCreate sets, so this
      // depends on onCreate having run. The list is copied into an array of exactly its size for
      // the task.
      List<SyncRequest> requests = this.itemManager.createSyncRequests(this.itemFilter);
      return new AbacusSyncTask(this, requests.toArray(new SyncRequest[requests.size()]));
   }

   /**
    * onCreate Method is called when the activity is created
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      final Intent intent = getIntent();
      // The value -1 stands for a missing account extra.
      this.accountId = intent.getLongExtra(TIMESHEETS_ACCOUNT, -1);

      this.accountType = intent.getIntExtra(TIMESHEETS_ACCOUNT_TYPE, AbaCliKAccount.Type.STANDALONE.id);
      this.styleId = intent.getIntExtra(ActivityUtils.EXTRA_THEME, R.style.activityTheme_section_timesheets);
      this.accountBusiness = intent.getBooleanExtra(TIMESHEETS_ACCOUNT_BUSINESS, false);
      this.isAbacusBusinessAccount = (this.accountType == AbaCliKAccount.Type.ABACUS.id && this.accountBusiness);
      // The manager must exist before the adapter, the sync listener and setSyncFab, because all
      // of them use it. The lines after it give the manager this activity, the sync callbacks, the
      // sync utilities and the mail report.
      this.timesheetManager = new TimesheetManager(this, this.accountManager, this.appConfigUtils, this.itemManager, this.daoSession, this.displayPrefs);
      this.itemFilter = this.timesheetManager.getItemFilter();
      this.timesheetManager.setListActivity(this);
      this.timesheetManager.itemSyncCallbacks = this.itemSyncCallbacks;
      this.timesheetManager.itemSyncUtils = this.itemSyncUtils;
      this.timesheetManager.mailReport = mailReport;

      ManageWorkinghours.load(this, accountId);
      // The null check on the saved state keeps the picker from reopening when the activity is
      // recreated from saved state.
      if(savedInstanceState == null && intent.getBooleanExtra(TIMESHEETS_ADD, false)){
         addNewDay();
      }
      setSearchEnabled(false);

      // Create an adapter to show the list of timesheet days
      this.listAdapter = new TimesheetListAdapter(this, timesheetManager, this.styleId, displayPrefs, itemManager);
      setListContent(listAdapter, null);

      final ActionMap optionsActionMap = getOptionsActionMap();
      // The options map is cleared first, so the sync action ends up as its only entry. The email
      // icon is used when accountId equals 1, and the send icon otherwise.
      optionsActionMap.clear();

      optionsActionMap.appendAction(
          addMenuAction(true,
              (accountId == 1 ? R.drawable.ic_action_email : R.drawable.baseline_send_alt_24_px),
              R.string.action_synchronize,
              this.runSync));
      // Forces the options menu to be rebuilt so the new action appears.
      invalidateOptionsMenu();

      // The Handler is created on the thread that runs onCreate, so the overrides run there.
      // Start, success and failure all reload from the database and redraw the list.
      this.abacusSyncListener = new AbacusSyncListener(new Handler(), null) {
         @Override
         protected void onSyncStarted(String authority, boolean isLocalSync, Uri item) {
            DisplayManager.logMessage("AbacusSyncListener.onSyncStarted");
            timesheetManager.loadFromDb();
            updateList();
         }

         @Override
         protected void onSyncSucceeded(String authority, boolean isLocalSync, Uri item) {
            DisplayManager.logMessage("AbacusSyncListener.onSyncSucceeded");
            timesheetManager.loadFromDb();
            updateList();
         }

         @Override
         protected void onSyncFailed(String authority, boolean isLocalSync, Uri item) {
            DisplayManager.logMessage("AbacusSyncListener.onSyncFailed");
            timesheetManager.loadFromDb();
            updateList();
         }
      };

      // Runs last, after setListContent, because it attaches a scroll listener to listView.
      setSyncFab();
   }

   /**
    * Wraps the icon, title and runnable in an Action; alwaysVisible sets the action's
    * always-visible flag.
    */
   public Action addMenuAction(boolean alwaysVisible, int iconResId, int titleResId, Runnable runnable) {
      final Action a = new Action(iconResId, titleResId, runnable);
      a.setAlwaysVisible(alwaysVisible);
      return a;
   }

   @Override
   protected AsyncLoader<List<DisplayDay>> createLoader(String callerId) {
      return new AsyncLoader<List<DisplayDay>>() {
         @Override
         public List<DisplayDay> load(TaskCallbacks callbacks) throws Exception {
            if (callbacks.isCancelled()) {
               return null;
            }
            return timesheetManager.getData();
         }

         @Override
         public void onApplyResult(List<DisplayDay> result) {
            // The check runs before setDataByRef because afterwards the adapter would no longer be
            // empty. As a result, the list scrolls to today only on the first load.
            boolean isInitLoad = listAdapter.getElements().size() == 0;
            listAdapter.setDataByRef(result);
            if(isInitLoad){
               // The loop has no break, so if several days report isToday, the list scrolls to
               // each in turn and ends on the last one. For example, a single today at adapter
               // index 5 scrolls to position 5.
               for (DisplayDay displayDay :result){
                  if(displayDay.isToday()){
                     listView.scrollToPosition(listAdapter.findElementIndex(displayDay));
                  }
               }
            }

         }
      };
   }

   /**
    * @see android.app.Activity#onPause()
    */
   @Override
   protected void onPause() {
      super.onPause();
   }

   @Override
   protected void onResume() {
      super.onResume();
   }

   /**
    * @see android.app.Activity#onStart()
    */
   @Override
   protected void onStart() {
      super.onStart();
      // Listen for sync events.
      AbacusSyncService.addSyncListener(AbacusContentProvider.BASE_URI, true, this.abacusSyncListener);
   }

   /**
    * @see android.app.Activity#onStop()
    */
   @Override
   protected void onStop() {
      // The listener is removed before super.onStop, mirroring onStart, so sync events stop
      // reaching the list while the activity is stopped.
      AbacusSyncService.removeSyncListener(this.abacusSyncListener);
      super.onStop();
   }

   @Override
   public void onBackPressed() {
      super.onBackPressed();
   }

   private Runnable runAdd = new Runnable() {
      @Override
      public void run() {
         addNewDay();
      }
   };

   /**
    * The picker opens on the current date. Both DatePickerDialog and Calendar count months from
    * zero, so the picked month passes straight into Calendar.set without adjustment. Hour and
    * minute are zeroed, but seconds and milliseconds keep the current time's values.
    */
   private void addNewDay() {
      Calendar mcurrentTime = Calendar.getInstance();
      int year = mcurrentTime.get(Calendar.YEAR);
      int month = mcurrentTime.get(Calendar.MONTH);
      int day = mcurrentTime.get(Calendar.DAY_OF_MONTH);
      DatePickerDialog dpDialog;

      dpDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
         @Override
         public void onDateSet(DatePicker view, int selYear, int selMonth, int selDay) {
            boolean ok;
            Calendar selectedDate = Calendar.getInstance();
            selectedDate.set(selYear, selMonth, selDay, 0, 0);
            selectedDay = selectedDate.getTime();
            ok = timesheetManager.addEmptyDay(selectedDate.getTime());
            // The list is refreshed only when the manager reports that it added the day.
            if (ok) {
               listAdapter.setData(timesheetManager.getData());
               listAdapter.notifyDataSetChanged();
            }
         }
      }, year, month, day);
      dpDialog.show();
   }

   /**
    * Passes every currently loaded day to multipleSyncReport, so the sync action covers the whole
    * displayed list.
    */
   private Runnable runSync = new Runnable() {
      @Override
      public void run() {
         timesheetManager.multipleSyncReport(timesheetManager.getData());
      }
   };

   /**
    * Parses the activity type's constraints as JSON, follows entrySchema, then properties, then
    * project, and reads its const value as a project remote id. It then loads that project for the
    * current account and selects it in the project spinner. Any exception is caught and printed,
    * for example a missing project object or an unknown id, and the spinner is left unchanged.
    */
   private void setRelatedProjectForActivityType(Enumerator actType){
      try {
         JsonObject constraints = this.gson.fromJson(actType.getConstraints(), JsonObject.class);
         String[] projectPath = {"entrySchema", "properties", "project"};
         JsonObject project = GsonUtils.optJsonObject(this.gson, constraints, JsonObject.class, projectPath);
         JsonElement projectRemoteId = project.get("const");
         if (projectRemoteId != null) {
            Enumerator projectEnu = enumeratorManager.loadByRemoteId(
                accountManager.getCurrentAccountId(), projectRemoteId.getAsString(), Enumerator.Type.PROJECT);

            timesheetManager.setSpinnerCategory(DisplaySpinner.CATEGORY.PROJECT, projectEnu.getId());
         }
      }
      catch (Exception e ){
         e.printStackTrace();
      }
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data, Bundle bundle) {
      // For the chooser, only RESULT_OK is acted on. DETAILS_RESUME reloads from the database.
      // super.onActivityResult runs for every request code after the switch.
      switch (requestCode) {
         case TIMESHEETS_PROJECT_ACTIVITY_REQUEST:
            // When the Category Chooser returns without a result, we leave early.
            switch (resultCode) {
               default:
                  break;
               case RESULT_OK:
                  Enumerator chosenEnumerator = timesheetManager.onCategoryReturned(data);
                  if (chosenEnumerator != null) {
                     timesheetManager.setSpinnerCategory(chosenEnumerator.getType(), chosenEnumerator.getId());
                     // When an activity type is chosen, the project linked in its constraints is
                     // selected as well.
                     if(chosenEnumerator.getType() == Enumerator.Type.ACTIVITY_TYPE.id){
                        setRelatedProjectForActivityType(chosenEnumerator);
                     }
                  }
                  break;
            }
            break;

         case DisplayManager.DETAILS_RESUME:
            this.timesheetManager.loadFromDb();
            updateList();
            break;
      }
      super.onActivityResult(requestCode, resultCode, data, bundle);
   }

   /**
    * checkTimerItem runs before the new data is set. updateList reads getData without reloading,
    * so callers that need fresh database contents call loadFromDb first.
    */
   public void updateList() {
      this.listAdapter.checkTimerItem();
      this.listAdapter.setData(this.timesheetManager.getData());
      this.listAdapter.notifyDataSetChanged();
   }

   /**
    * The button's color comes from the manager's type, and a click opens the date picker.
    */
   public void setSyncFab() {
      DisplayFab fab = new DisplayFab(this);
      DisplayManager.Type fabColor = this.timesheetManager.getType();
      fab.setFabColor(fabColor);
      fab.setFabImageResource(R.drawable.ic_md_calender);

      fab.setOnDisplayFabListener(new DisplayFab.OnDisplayFabListener() {
         @Override
         public void onClicked(int id) {
            addNewDay();
         }
      });
      fab.create();
      this.listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
         // A running sum of vertical scroll since the listener was attached. The button shows
         // while the sum is zero or less and hides while it is positive. For example, scrolling
         // down 30 then up 10 gives 20 and hides the button; a further 20 up gives 0 and shows it
         // again.
         int scrollDy = 0;

         @Override
         public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            scrollDy += dy;

            if (scrollDy <= 0 && !fab.isVisible()) {
               fab.setVisibility(true);
            } else if (scrollDy > 0 && fab.isVisible()) {
               fab.setVisibility(false);
            }
         }
      });
   }

   @Override
   public void onSyncBatch(Set<Long> elementIds) {
      // Called through ReportSyncDialog.Listener. The chosen ids and the current filter go to
      // syncBatch, and the batch callbacks refresh the list afterwards.
      this.timesheetManager.itemSyncUtils.syncBatch(this, this.itemSyncBatchCallbacks, elementIds, this.itemFilter);
   }
}
