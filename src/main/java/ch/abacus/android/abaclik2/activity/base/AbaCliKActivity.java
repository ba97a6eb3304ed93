/*
 * Abstract base activity that wires injected managers to the optional toolbar and drawer,
 * coordinates data refreshes, runs periodic UI updates and tracks item locks held by this
 * instance. refresh() posts at most one pending refresh through postToUiThread, and postToUiThread
 * drops it if the activity is no longer started. onStart and onResume use refreshOnStart and
 * refreshCount so that each resume is preceded by one refresh, done either in onStart or in
 * onResume. Registered UI update runnables run on the main looper only while the activity is
 * resumed. Item locks are taken through ItemManager under an id built from this instance, and are
 * released on stop, on destroy and on a finishing pause.
 */
package ch.abacus.android.abaclik2.activity.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.drawer.DrawerFragment;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.restriction.RestrictionStore;
import ch.abacus.android.abaclik2.widget.RecyclerView;
import ch.abacus.android.lib.activity.BaseActivity;
import ch.abacus.android.lib.manager.notification.NotificationMessageBuilder;
import ch.abacus.android.lib.manager.task.JobBuilder;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.lib.util.TextUtils2;
import ch.abacus.android.lib.util.android.Action;
import ch.abacus.android.lib.util.android.ActionMap;
import ch.abacus.android.lib.util.android.ResourceUtils;
import ch.abacus.android.lib.util.android.Scheduler;
import ch.abacus.android.lib.util.android.ViewUtils;
import ch.abacus.android.lib.util.concurrent.ExecutionListener;
import ch.abacus.android.lib.util.concurrent.Task;
import ch.abacus.android.lib.util.message.MessageCallback;
import ch.abacus.android.message.LogMessage;
import ch.abacus.android.message.Message;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;

import io.zerocopy.json.validator.SchemaViolation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

public abstract class AbaCliKActivity extends BaseActivity {
	private static final String TAG = AbaCliKActivity.class.getName();
	/**
	 * Extra keys are prefixed with the class name; EXTRA_TITLE is read in onCreate and may hold
	 * anything ResourceUtils.getText accepts.
	 */
	public static final String EXTRA_CALLER = TAG + ":caller";
	public static final String EXTRA_TITLE = TAG + ":title";

	/**
	 * Interval handed to the main-looper Scheduler that drives the UI update runnables.
	 */
	private static final int UI_UPDATE_INTERVAL = 1000;

	@Inject
	protected TaskManager taskManager;
	@Inject
	protected AbaClikNotificationManager notificationManager;
	@Inject
	protected DaoSession daoSession;
	@Inject
	protected ItemManager itemManager;
	@Inject
	protected  AbaCliKAccountManager accountManager;
    @Inject
    protected AbaCliKPreferenceManager preferenceManager;
	@Inject
    protected RestrictionStore restrictionStore;

    @BindView(R.id.app_bar_layout)
    protected AppBarLayout appBarLayout;
    @BindView(R.id.activity_toolbar)
    protected Toolbar toolbar;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.drawer_view)
    NavigationView drawerView;

    /**
     * Guards refreshPosted between refresh(), the runnable it posts, and onResume.
     */
    @Nonnull
	protected final Object lock;
	@Nullable
	private ActionMap optionsActionMap;
	/**
	 * True from the moment refresh() posts a runnable until that runnable starts, or until
	 * onResume resets it.
	 */
	private volatile boolean refreshPosted;
	private final Scheduler uiUpdateScheduler = new Scheduler(Looper.getMainLooper(), UI_UPDATE_INTERVAL, 0);
	/**
	 * Copy-on-write, so the scheduler loop can iterate while runnables are added or removed,
	 * including by a runnable removing itself.
	 */
	private final Set<Runnable> uiUpdateRunnables = new CopyOnWriteArraySet<>();
	/**
	 * True after a fresh create, and also when onActivityResult runs while the activity is not
	 * started; onRestart and onResume clear it.
	 */
	private boolean refreshOnStart = false;
	/**
	 * Number of doRefresh calls since onStart or onResume last reset it; onResume reads it to
	 * avoid repeating the refresh that onStart already did.
	 */
	private int refreshCount = 0;
	/**
	 * Ids of the items this instance has locked, passed to every ItemManager lock and unlock call;
	 * lockOwnedByThis reads only this set.
	 */
	private final Set<Long> lockedItems = Collections.synchronizedSet(new HashSet<Long>());

	public AbaCliKActivity() {
		super();
		// Every registered runnable runs on each tick; an exception in one is logged so the
		// remaining runnables still run.
		uiUpdateScheduler.setRunnable(new Runnable() {
			@Override
			public void run() {
				for (Runnable runnable : uiUpdateRunnables) {
					try {
						runnable.run();
					} catch (Exception e) {
						Log.e(TAG, "UI update failed", e);
					}
				}
			}
		});
		lock = new Object();
	}

    protected DrawerLayout getDrawerLayout() {
        return drawerLayout;
	}

    protected NavigationView getDrawerView() {
        return drawerView;
    }

	/**
	 * Both views are optional bindings, so this returns false when the layout has no drawer.
	 */
	protected boolean isDrawerOpen() {
        return drawerLayout != null && drawerView != null && drawerLayout.isDrawerOpen(drawerView);
    }

	protected void setDrawerOpen(boolean open, boolean animate) {
        if (drawerLayout != null && drawerView != null) {
            if (open) {
				drawerLayout.openDrawer(drawerView, animate);
            } else {
				drawerLayout.closeDrawer(drawerView, animate);
            }
        }
    }

	@Nullable
	protected DrawerFragment getDrawerFragment() {
		final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.global_drawer_fragment);
		return (fragment instanceof DrawerFragment) ? (DrawerFragment) fragment : null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data, Bundle userData) {
		super.onActivityResult(requestCode, resultCode, data, userData);

		// A result that arrives while the activity is stopped forces a refresh on the next
		// onStart.
		refreshOnStart = !isStarted();
	}

	/**
	 * Runs the subclass refresh, then the UI update runnables at once; the count is incremented in
	 * finally, so a refresh that throws in onStart still stops onResume from repeating it.
	 */
	private void doRefresh() {
		try {
			onRefresh();
			uiUpdateScheduler.invokeNow(true);
		} finally {
			refreshCount++;
		}
	}

	/**
	 * Merges repeated calls: three calls while resumed post a single runnable. When the activity
	 * is not resumed, isRefreshPending is true and nothing is posted, because onResume refreshes
	 * anyway.
	 */
	public final void refresh() {
		synchronized (lock) {
			if (!isRefreshPending()) {
				postToUiThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							// The flag is cleared before onRefresh runs, so a refresh() called
							// from inside onRefresh posts a new pass rather than being lost.
							refreshPosted = false;
						}
						doRefresh();
					}
				});
				// This is set while the lock is still held, so a runnable already running on the
				// UI thread waits at its own synchronized block and cannot clear the flag before
				// it is set.
				refreshPosted = true;
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		ActivityUtils.applyTransitionsOnLeave(this);
		ViewUtils.hideSoftInput(this);
	}

	protected <R> ScheduledFuture<R> scheduleAsyncTask(@Nonnull TaskManager.LifecycleScope scope, @Nonnull Task<R> task, ExecutionListener<R> listener, Bundle bundle, long delay, TimeUnit unit) {
		return taskManager.scheduleScopedTask(this, scope, task, listener, bundle, delay, unit);
	}

	public <R> ScheduledFuture<R> scheduleAsyncTask(@Nonnull TaskManager.LifecycleScope scope, @Nonnull Task<R> task, @Nullable ExecutionListener<R> listener, Bundle statusData) {
		return taskManager.scheduleScopedTask(this, scope, task, listener, statusData);
	}

	public <R> JobBuilder<R> newJob(@Nonnull Task<R> task) {
		return taskManager.newJob(this, task);
	}

	public NotificationMessageBuilder newMessage() {
		// Attributes the message to this activity, the same activity that onPause and
		// onBackPressed pass to dismissActivityMessages.
		return notificationManager.newMessage().fromActivity(this);
	}

	public NotificationMessageBuilder newMessage(@Nullable Message message) {
		return notificationManager.newMessage(message).fromActivity(this);
	}

	@Nullable
	public ActionMap getOptionsActionMap() {
		return optionsActionMap;
	}

	public void notifyOptionsActionMapChanged() {
		// Invalidating the menu makes onCreateOptionsMenu rebuild it from optionsActionMap.
		supportInvalidateOptionsMenu();
	}

	/**
	 * Subclasses that override this must call super to keep the drawer fragment refreshed.
	 */
	protected void onRefresh() {
		final DrawerFragment drawerFragment = getDrawerFragment();
		if (drawerFragment != null) {
			drawerFragment.refresh();
		}
	}

	@Override
	public void onBackPressed() {
		notificationManager.dismissActivityMessages(this);

		super.onBackPressed();
		ActivityUtils.applyTransitionsOnLeave(this);
	}

	public boolean isRefreshPending() {
		return refreshPosted || !isResumedCompat();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		// The theme is applied to the intent before the launch; enter transitions are applied
		// after it.
		ActivityUtils.applyTheme(this, intent);

		super.startActivityForResult(intent, requestCode, options);
		ActivityUtils.applyTransitionsOnEnter(this, intent);
	}

	@Override
	public void startActivityForResultWithUserData(@Nullable Intent intent, int requestCode, Bundle options,
			@Nullable Bundle userData) {
		ActivityUtils.applyTheme(this, intent);

		super.startActivityForResultWithUserData(intent, requestCode, options, userData);
		ActivityUtils.applyTransitionsOnEnter(this, intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The action map is created before super.onCreate, so it already exists when the options
		// menu is first built. The theme is set before super.onCreate, so it is in place before
		// any view is inflated.
		optionsActionMap = new ActionMap();
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			// With Bundle.EMPTY, the reads below need no null check; a theme id of 0 means no
			// override.
			extras = Bundle.EMPTY;
		}
		final int themeId = extras.getInt(ActivityUtils.EXTRA_THEME, 0);
		if (themeId != 0) {
			setTheme(themeId);
		}

		super.onCreate(savedInstanceState);

		setSupportActionBar(toolbar);

		final Object title = extras.get(EXTRA_TITLE);
		if (title != null) {
			setTitle(ResourceUtils.getText(this, title));
		}

		// Only a fresh creation refreshes in onStart; after recreation from saved state the
		// refresh happens in onResume instead.
		refreshOnStart = (savedInstanceState == null);
		refreshCount = 0;
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// After a restart from stopped, the refresh moves to onResume, unless onActivityResult
		// sets the flag again.
		refreshOnStart = false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Uses the toolbar's context so that menu icons are tinted with the toolbar theme's
		// colorControlNormal.
		optionsActionMap.addEntriesToMenu(toolbar != null ? toolbar.getContext() : this, null, android.R.attr.colorControlNormal, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (!isFinishing()) {
			switch (menuItem.getItemId()) {
				case android.R.id.home: {
					// The parent comes from the activity's declared parent; without one, Up simply
					// finishes.
					Intent upIntent = NavUtils.getParentActivityIntent(this);
					if (upIntent != null) {
						NavUtils.navigateUpTo(this, upIntent);
					} else {
						finish();
					}
					ActivityUtils.applyTransitionsOnLeave(this);
					return true;
				}
				default: {
					// Any item not handled by the action map falls through to super.
					if (optionsActionMap.invokeAction(this, menuItem.getItemId())) {
						return true;
					}
					// no action for this menuItem
					break;
				}
			}
		}

		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	protected void onStart() {
		// The count is reset before the optional refresh, so after onStart it is 1 if onStart
		// refreshed and 0 otherwise.
		refreshCount = 0;
		if (refreshOnStart) {
			doRefresh();
		}

		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A refresh posted before a stop may have been dropped; the refresh below covers it.
		synchronized (lock) {
			refreshPosted = false;
		}

		// Example: refreshOnStart true makes onStart refresh and the count 1, so this check is
		// skipped. refreshOnStart false means onStart did nothing and the refresh happens here.
		if (refreshOnStart == false || refreshCount == 0) {
			doRefresh();
		}

		refreshOnStart = false;
		refreshCount = 0;

		// Starts the scheduler only when runnables are already registered; startUIUpdates starts
		// it for runnables added later.
		if (!uiUpdateRunnables.isEmpty()) {
			uiUpdateScheduler.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		notificationManager.dismissActivityMessages(this);
		uiUpdateScheduler.stop();

		// Locks are released early when finishing; onStop and onDestroy release them again in
		// every case.
		if (isFinishing()) {
			unlockAllItems();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		unlockAllItems();
	}

	/**
	 * A duplicate runnable is not added and returns false; the scheduler starts only when the set
	 * goes from empty to one entry while resumed.
	 */
	public boolean startUIUpdates(@Nullable Runnable runnable) {
		boolean added = uiUpdateRunnables.add(runnable);
		if (added && isResumedCompat() && uiUpdateRunnables.size() == 1) {
			uiUpdateScheduler.start();
		}

		return added;
	}

	public boolean stopUIUpdates(@Nullable Runnable runnable) {
		boolean removed = uiUpdateRunnables.remove(runnable);
		// The scheduler stops only when the last runnable is removed.
		if (removed && uiUpdateRunnables.isEmpty()) {
			uiUpdateScheduler.stop();
		}

		return removed;
	}

	@Override
	protected void onDestroy() {
		// Adapters are detached before super.onDestroy so the list views no longer hold them.
		final View contentView = ch.abacus.android.lib.util.android.ActivityUtils.getContentView(this);
		if (contentView != null) {
			SystemClock.currentThreadTimeMillis();
			scrubView(contentView);
			SystemClock.currentThreadTimeMillis();
		}

		super.onDestroy();

		unlockAllItems();
	}

	private static void scrubView(View view) {
		// Children of a RecyclerView or ListView are not visited; other view groups are walked
		// recursively.
		if (view instanceof RecyclerView) {
			((RecyclerView) view).setAdapter(null);
		} else if (view instanceof ListView) {
			((ListView) view).setAdapter(null);
		} else if (view instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				scrubView(group.getChildAt(i));
			}
		}
	}

	@Override
	protected void focusContentView() {
		final View contentView = ch.abacus.android.lib.util.android.ActivityUtils.getContentView(this);
		if (contentView != null) {
			contentView.setFocusable(true);
			contentView.setFocusableInTouchMode(true);
			contentView.requestFocus();
		}
	}

	@Override
	protected void postToUiThread(final Runnable runnable) {
		// Posts through the task manager's handler; if the activity is not started when the
		// runnable runs, the runnable is dropped and nothing runs.
		taskManager.getHandler().post(new Runnable() {
			@Override
			public void run() {
				if (isStarted()) {
					runnable.run();
				}
			}
		});
	}

	/**
	 * Cancelling the dialog counts as no. Without user interaction only yesAction runs, and
	 * noAction is never called.
	 */
	protected void executeAction(boolean withUserInteraction, int questionResourceId, int actionYesId, int actionNoId, @Nullable final Runnable yesAction, @Nullable final Runnable noAction) {
		if (withUserInteraction) {
			new AlertDialog.Builder(this)
					.setMessage(questionResourceId)
					.setNegativeButton(actionNoId, (dialog, which) -> {
						if (noAction != null) {
							noAction.run();
						}
					})
					.setPositiveButton(actionYesId, (dialog, which) -> {
						if (yesAction != null) {
							yesAction.run();
						}
					})
					.setOnCancelListener(dialog -> {
						if (noAction != null) {
							noAction.run();
						}
					})
					.show();
		} else if (yesAction != null) {
			yesAction.run();
		}
	}

	public void executeActionYesNo(boolean withUserInteraction, int questionResourceId, @Nullable final Runnable yesAction) {
		executeAction(withUserInteraction, questionResourceId, android.R.string.yes, android.R.string.no, yesAction, null);
	}

	protected void executeActionYesNo(boolean withUserInteraction, int questionResourceId, @Nullable final Runnable yesAction, @Nullable final Runnable noAction) {
		executeAction(withUserInteraction, questionResourceId, android.R.string.yes, android.R.string.no, yesAction, noAction);
	}

	protected void invokeAction(@Nonnull final Action action) {
		Action.invoke(this, action);
	}

	protected void logError(@Nullable CharSequence messageText, @Nullable Throwable throwable) {
		notificationManager.log(this, LogMessage.Level.ERROR, messageText, throwable);
	}

	public void showValidationMessage(@Nullable Activity activity, @Nullable Long itemId, @Nullable final String title, @Nonnull final Collection<SchemaViolation> violations, @Nullable MessageCallback callback) {
		final StringBuilder builder = new StringBuilder();
		// With an item id, ItemManager formats the errors, using the given activity or else this
		// one as context. Otherwise each violation becomes a bullet, for example property "name"
		// with message "is required" gives "name: is required", and an empty property gives the
		// bare message.
		if (itemId != null) {
			itemManager.appendValidationErrorMessage(activity != null ? activity : this, itemId, builder, violations);
		} else {
			final List<String> messages = new ArrayList<>();
			for (SchemaViolation schemaViolation : violations) {
				final String prefix = StringUtils.isNullOrEmpty(schemaViolation.getProperty()) ? "" : schemaViolation.getProperty() + ": ";
				messages.add(prefix + schemaViolation.getLocalizedMessage());
			}
			TextUtils2.appendBulletList(builder, messages);
		}

		// The message is attributed to the activity argument, which may be null, not to this
		// activity.
		notificationManager.newMessage()
			.fromActivity(activity)
			.withLevel(LogMessage.Level.WARN)
			.withTitle(title)
			.withMessage(builder)
			.withCallback(callback)
			.show();
	}

	public void showValidationMessage(@Nullable Activity activity, @Nullable Long itemId, @Nullable final String title, @Nonnull final Collection<SchemaViolation> violations) {
		showValidationMessage(activity, itemId, title, violations, null);
	}

	public void showValidationMessage(@Nullable Activity activity, @Nullable Long itemId, @Nonnull final Collection<SchemaViolation> violations, MessageCallback callback) {
		showValidationMessage(activity, itemId, null, violations, callback);
	}

	public void showValidationMessage(@Nullable Activity activity, @Nullable Long itemId, @Nonnull final Collection<SchemaViolation> violations) {
		showValidationMessage(activity, itemId, null, violations, null);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				break;
			}
		}

		return super.dispatchTouchEvent(ev);
	}

	protected boolean lockItem(Item item) {
		// The lock owner is this instance's id, and the set records what this instance holds.
		return itemManager.lockItem(getInstanceId(), lockedItems, item.getId());
	}

	protected boolean lockOwnedByThis(Item item) {
		// Checks only the local set; ItemManager is not asked.
		return lockedItems.contains(item.getId());
	}

	protected boolean unlockItem(Item item) {
		return itemManager.unlockItem(getInstanceId(), lockedItems, item.getId());
	}

	private String getInstanceId() {
		// Class name, task id and identity hash together tell apart instances of the same class;
		// for example "x.Foo.7:123456" for task 7.
		return getClass().getName() + "." + getTaskId() + ":" + System.identityHashCode(this);
	}

	protected void unlockAllItems() {
		itemManager.unlockItems(getInstanceId(), lockedItems);
	}
}
