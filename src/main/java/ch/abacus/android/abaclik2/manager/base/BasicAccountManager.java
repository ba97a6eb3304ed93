package ch.abacus.android.abaclik2.manager.base;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncStatusObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;
import android.util.Log;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AccountNotFoundException;
import ch.abacus.android.lib.message.Status;
import ch.abacus.android.lib.util.StringUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A basic account manager that uses the built-in Android AccountManager.
 *
 * @param <T> The account wrapper type.
 */
public abstract class BasicAccountManager<T> implements Closeable {
  private static final String TAG = BasicAccountManager.class.getName();

  private Handler mainHandler;

  private OnAccountsUpdateListener onAccountsUpdateListener;

  private SyncStatusObserver syncStatusObserver;
  private Object syncStatusObserverHandle;

  private long lastAccountsModified = 0;
  private long accountsModified = 1;

  protected final AccountManager accountManager;
  protected final String accountType;
  private final CopyOnWriteArraySet<ChangeListener<T>> changeListeners = new CopyOnWriteArraySet<>();
  private final Map<String, RuntimeState> accountStates = new ConcurrentHashMap<>();
  private final Map<String, List<Status>> accountStatuses = new ConcurrentHashMap<>();

  /**
   * Create a new instance.
   *
   * @param context     The current context.
   * @param accountType The account type to use.
   */
  public BasicAccountManager(@NonNull Context context, @NonNull String accountType) {
    this.accountManager = AccountManager.get(context);
    this.accountType = accountType;

    // onCreate runs inside this constructor, so an override runs before the subclass's field
    // initializers have run.
    this.onCreate();
  }

  /**
   * Add a change listener.
   *
   * @param listener The listener.
   * @return Whether the listener is newly added. If it is already added, then false is returned.
   */
  public boolean addChangeListener(@NonNull ChangeListener<T> listener) {
    return this.changeListeners.add(listener);
  }

  /**
   * Remove a change listener.
   *
   * @param listener The listener.
   * @return Whether the listener was actually removed. If it was not in the list, then false is returned.
   */
  public boolean removeChangeListener(@NonNull ChangeListener<T> listener) {
    return this.changeListeners.remove(listener);
  }

  /**
   * Notify the registered change listeners of an event.
   *
   * @param event   The type of event.
   * @param account The affected account, or null if the change affects all accounts.
   */
  protected void notifyChangeListeners(@NonNull final Event event, @Nullable final T account) {
    // Iteration is over a snapshot, so listeners added or removed meanwhile do not disturb it.
    // Each onChange is posted on its own and always runs later on the main thread, even when this
    // is called from the main thread.
    for (final ChangeListener<T> changeListener : BasicAccountManager.this.changeListeners) {
      BasicAccountManager.this.mainHandler.post(new Runnable() {
        @Override
        public void run() {
          changeListener.onChange(event, account);
        }
      });
    }
  }

  @NonNull
  public AccountManager getSystemAccountManager() {
    return this.accountManager;
  }

  /**
   * Method called during object creation.
   */
  protected void onCreate() {
    // The handler must exist before the registrations below, since the sync observer posts through
    // it.
    this.mainHandler = new Handler(Looper.getMainLooper());

    // Add OnAccountsUpdateListener
    this.onAccountsUpdateListener = new OnAccountsUpdateListener() {

      @Override
      public void onAccountsUpdated(Account[] accounts) {

        // One increment per callback, however many accounts of this type the array holds.
        for (Account account : accounts) {
          if (BasicAccountManager.this.accountType.equals(account.type)) {
            // An account of our type changed.
            BasicAccountManager.this.accountsModified++;
            break;
          }
        }
      }
    };

    // A null handler delivers callbacks on the main thread. false skips an initial call with the
    // current accounts.
    this.accountManager.addOnAccountsUpdatedListener(this.onAccountsUpdateListener, null, false);


    // Add SyncStatusObserver
    if (this.syncStatusObserver == null) {
      syncStatusObserver = new SyncStatusObserver() {
        @Override
        public void onStatusChanged(int i) {
          // Sync events carry no account, so listeners get null and must treat the change as
          // affecting all accounts.
          BasicAccountManager.this.notifyChangeListeners(Event.STATUS, null);
        }
      };
    }
    // The returned handle is the only way to unregister, and onDestroy needs it.
    this.syncStatusObserverHandle = ContentResolver.addStatusChangeListener(
        ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS
            | ContentResolver.SYNC_OBSERVER_TYPE_PENDING
            | ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE,
        this.syncStatusObserver);

  }

  /**
   * Method called during object destruction.
   */
  @CallSuper
  protected void onDestroy() {
    // Clearing the handle makes a repeated call a no-op.
    if (this.syncStatusObserverHandle != null) {
      ContentResolver.removeStatusChangeListener(this.syncStatusObserverHandle);
      this.syncStatusObserverHandle = null;
    }
  }


  /*
   * System accounts.
   */

  /**
   * Get all system accounts for this account type.
   *
   * @return The accounts.
   */
  @NonNull
  public Account[] getAllSystemAccounts() {
    return this.accountManager.getAccountsByType(this.accountType);
  }

  /**
   * Look up a system account by name.
   *
   * @param systemAccountName The name.
   * @return The account, or null if not found.
   */
  @Nullable
  public Account findSystemAccountByName(@NonNull String systemAccountName) {
    for (Account account : this.accountManager.getAccountsByType(this.accountType)) {
      if (account.name.equals(systemAccountName)) {
        return account;
      }
    }

    return null;
  }

  /**
   * Look up a system account by name.
   *
   * @param systemAccountName The name.
   * @return The account.
   * @throws AccountNotFoundException The account could not be found.
   */
  @NonNull
  public Account getSystemAccountByName(@NonNull String systemAccountName) throws AccountNotFoundException {
    Account systemAccount = this.findSystemAccountByName(systemAccountName);
    if (systemAccount == null) {
      throw new AccountNotFoundException(systemAccountName, "No such system account: " + systemAccountName);
    }
    return systemAccount;
  }

  /**
   * Get the stored password of a system account.
   *
   * @param systemAccount The account.
   * @return The password.
   */
  @Nullable
  public String getSystemAccountPassword(@NonNull Account systemAccount) {
    return this.accountManager.getPassword(systemAccount);
  }

  /**
   * Remove a system account.
   *
   * @param activity      The current activity.
   * @param systemAccount The account.
   */
  public void removeSystemAccount(@Nullable Activity activity, @NonNull Account systemAccount) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
      // The overload taking an Activity needs API 22. Removal is asynchronous and has no callback.
      this.accountManager.removeAccount(systemAccount, activity, null, null);
    } else {
      //noinspection deprecation
      this.accountManager.removeAccount(systemAccount, null, null);
    }

    // Dispose of the account status too.
    this.accountStates.remove(systemAccount.name);
  }

  /**
   * Look up the system account for the account wrapper by its current system account name
   * (see {@link #getCurrentSystemAccountName(Object)}).
   *
   * @param account The account wrapper.
   * @return The system account, or null if not present.
   */
  @Nullable
  public Account findSystemAccount(@NonNull T account) {
    // First, look up the current system account.
    String systemAccountName = this.getCurrentSystemAccountName(account);
    // A wrapper without a current name has no system account.
    if (systemAccountName == null) {
      return null;
    }

    // Then, look up the account.
    return this.findSystemAccountByName(systemAccountName);
  }

  /**
   * Look up the system account for the account wrapper by its current system account name
   * (see {@link #getCurrentSystemAccountName(Object)}).
   *
   * @param account The account wrapper.
   * @return The system account.
   * @throws AccountNotFoundException The account could not be found.
   */
  @NonNull
  public Account getSystemAccount(@NonNull T account) throws AccountNotFoundException {
    Account systemAccount = this.findSystemAccount(account);
    if (systemAccount == null) {
      throw new AccountNotFoundException(account, "No such system account: " + this.getCurrentSystemAccountName(account));
    }
    return systemAccount;
  }

  /**
   * Return a system account for the account wrapper.
   *
   * @param account The account wrapper.
   * @return The system account, or null if not present.
   */
  @Nullable
  public Account toSystemAccount(@NonNull T account) {
    String accountName = this.getCurrentSystemAccountName(account);

    // This only builds the Account value; whether it exists in the AccountManager is not checked.
    // A null or empty name gives null.
    return StringUtils.isNullOrEmpty(accountName) ? null : new Account(accountName, this.accountType);
  }

  /*
   * Accounts.
   */

  /**
   * Look up an account by system account name.
   *
   * @param systemAccountName The account name.
   * @return The account.
   * @throws AccountNotFoundException The account could not be found.
   */
  @NonNull
  public T getBySystemAccountName(@NonNull String systemAccountName) throws AccountNotFoundException {
    // Blank names fail here instead of reaching loadBySystemAccount.
    if (StringUtils.isNullOrBlank(systemAccountName)) {
      throw new AccountNotFoundException(systemAccountName, "accountName cannot be blank");
    }

    T account = this.loadBySystemAccount(new Account(systemAccountName, this.accountType));
    if (account == null) {
      // throwNotFound always throws, so a null account is never returned.
      throwNotFound(systemAccountName);
    }
    return account;
  }

  @Nullable
  public String getUserData(@NonNull Account account, @NonNull String key) {
    return accountManager.getUserData(account, key);
  }

  public void setUserData(@NonNull Account account, @NonNull String key, @Nullable String value) {
    accountManager.setUserData(account, key, value);
  }

  public void setSystemAccountPassword(@NonNull Account account, @Nullable String password) {

    // A null password clears the stored one instead of setting it.
    if (password != null) {
      this.accountManager.setPassword(account, password);
    } else {
      this.accountManager.clearPassword(account);
    }
  }

  /**
   * Loads an account by a {@link Account} reference.
   * <p>
   *
   * @param systemAccount The system account.
   * @return The account.
   * @throws IllegalArgumentException The account type does not match the expected type.
   */
  @Nullable
  public T loadAccount(@NonNull Account systemAccount) {
    // Make sure it is the right type.
    if (!this.accountType.equals(systemAccount.type)) {
      // A foreign account type is a caller error, not a miss, so this throws instead of returning
      // null.
      throw new IllegalArgumentException("Invalid account type '" + systemAccount.type + "', expected '" + this.accountType + "'");
    }

    // Try to find the account.
    return this.loadBySystemAccount(systemAccount);
  }

  /**
   * Renames or creates the system account for the wrapper, writes the password and extras, then
   * notifies listeners with CREATED or UPDATED. FAILED sends no event. If createSystemAccountName
   * returns null, the system account is left untouched and the result is still UPDATED.
   */
  @NonNull
  protected Result updateOrCreateAccount(@Nullable Activity activity, @NonNull T account, @Nullable Bundle accountExtra, boolean savePassword, @Nullable String password) {
    // First, look up the current system account name.
    String currentSystemAccountName = this.getCurrentSystemAccountName(account);

    // Create the new account name.
    String newSystemAccountName = this.createSystemAccountName(account);

    // If the password is to be saved, then use it.
    // Else null it so it is updated to null.
    if (!savePassword) {
      // With savePassword false, a newly added account gets no password and an existing one keeps
      // its own.
      password = null;
    }

    // Find the current system account.
    Account currentSystemAccount = this.findSystemAccountByName(currentSystemAccountName);
    // A null current name matches no account, since equals(null) is false.
    Account newSystemAccount = currentSystemAccount;

    // Try to update the account in a centralized way.
    if (currentSystemAccountName != null) {
      if (!currentSystemAccountName.equals(newSystemAccountName)) {
        // Rename the system account.
        if (currentSystemAccount != null) {
          // renameAccount exists only from API 21. Before that, the old account is removed and a
          // new one is added further down.
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            this.removeSystemAccount(activity, currentSystemAccount);
            newSystemAccount = null;
          } else {
            this.accountManager.renameAccount(currentSystemAccount, newSystemAccountName, null, null);
          }
        }
      }
    }

    // Fix the newSystemAccount if it has not been found.
    if (newSystemAccount == null && newSystemAccountName != null && !newSystemAccountName.equals(currentSystemAccountName)) {
      // Picks up an account that already carries the new name, so it is updated instead of being
      // added a second time.
      newSystemAccount = this.findSystemAccountByName(newSystemAccountName);
    }

    // Create or update the system account and the account itself.
    this.updateForSystemAccount(account, newSystemAccountName);

    // Create or update the system account.
    Result result;
    // The wrapper already carries the new name at this point, whatever the system write below
    // returns.
    if (newSystemAccount != null) {
      // Update the password if requested.
      if (savePassword) {
        this.accountManager.setPassword(newSystemAccount, password);
      }

      // Update the user data
      if (accountExtra != null) {
        for (String key : accountExtra.keySet()) {
          // getString yields null for non-string values, so only string extras are stored as
          // given.
          this.accountManager.setUserData(newSystemAccount, key, accountExtra.getString(key));
        }
      }

      result = Result.UPDATED;
    } else if (newSystemAccountName != null) {
      newSystemAccount = new Account(newSystemAccountName, this.accountType);
      boolean success = false;
      try {
        // A throwing addAccountExplicitly counts as a failure, and the exception is reported to
        // Crashlytics.
        success = this.accountManager.addAccountExplicitly(newSystemAccount, password, accountExtra);
      } catch (Exception ex) {
        FirebaseCrashlytics.getInstance().recordException(ex);
      }
      if (success) {
        result = Result.CREATED;
      } else {
        result = Result.FAILED;
      }
    } else {
      // With no name to create under, nothing is written, but listeners still get UPDATED.
      result = Result.UPDATED;
    }

    // Fire off the update event.
    switch (result) {
      // FAILED falls through and sends no event.
      case CREATED:
        this.notifyChangeListeners(Event.CREATED, account);
        break;
      case UPDATED:
        this.notifyChangeListeners(Event.UPDATED, account);
        break;
    }

    return result;
  }

  /**
   * Load the account for the specified system account.
   *
   * @param systemAccount The system account.
   * @return The account, or null of the system account has no account.
   */
  @Nullable
  protected abstract T loadBySystemAccount(@NonNull Account systemAccount);

  /**
   * Get the name of the system account that should be created for the current account.
   * This is usually different from the name of the existing system account so that updating can be detected.
   * If the result is null, it is assumed that no system account should be created or updated.
   *
   * @param account The account.
   * @return The system account name.
   */
  @Nullable
  protected abstract String createSystemAccountName(@NonNull T account);

  /**
   * Get the name of the system account that represents the specified current account.
   *
   * @param account The account.
   * @return The system account name.
   */
  protected abstract String getCurrentSystemAccountName(@NonNull T account);

  /**
   * Update an account to use the given system account.
   * Also, make sure that the system account exists and has the correct name.
   *
   * @param account Then account.
   * @param newName The name of the system account.
   *                This can be previous system account name, the new system account name, null or another value returned from {@link #createSystemAccountName(Object)}.
   */
  protected abstract void updateForSystemAccount(T account, String newName);


  /*
   * Account states.
   */

  public void setRuntimeStateBySystemAccountName(@NonNull String systemAccountName, @Nullable RuntimeState runtimeState) {
    // A null state removes the entry. put or remove returns the previous state, which is compared
    // by reference. Storing ACTIVE over ACTIVE, or removing an absent entry, sends no event.
    // Storing INACTIVE over an absent entry does send one, although both read back as INACTIVE.
    if (systemAccountName == null) {
      return;
    }

    // Update the states.
    if (runtimeState == (runtimeState != null ? this.accountStates.put(systemAccountName, runtimeState) : this.accountStates.remove(systemAccountName))) {
      // The old and new runtime states are the same, so exit early.
      return;
    }
    try {
      // Find the account.
      T account = this.getBySystemAccountName(systemAccountName);

      // Notify the listeners so they can update the UI.
      this.notifyChangeListeners(Event.STATUS, account);
    } catch (AccountNotFoundException ex) {
      // An unknown account only logs; the stored state is kept.
      Log.e(TAG, "missing account", ex);
    }
  }

  @NonNull
  public RuntimeState getRuntimeStateBySystemAccountName(@NonNull String systemAccountName) {
    RuntimeState result = this.accountStates.get(systemAccountName);
    // Absent entries read as INACTIVE.
    return result == null ? RuntimeState.INACTIVE : result;
  }

  @NonNull
  public Map<String, List<Status>> getAccountStatuses() {
    // This is the live map. Writes through it skip the main-thread update and send no events.
    return this.accountStatuses;
  }

  public void setAccountStatus(@NonNull String systemAccountName, @Nullable List<Status> statuses) {
    // This goes through the same posted path as a batch, so the status becomes visible only after
    // the main thread runs it.
    Map<String, List<Status>> newAccountStatuses = new ArrayMap<>(1);
    newAccountStatuses.put(systemAccountName, statuses);
    this.setAccountStatuses(newAccountStatuses);
  }

  /**
   * Both the write and the lookups run on the main thread. Listener calls are posted again and run
   * one message later.
   */
  private void setAccountStatuses(@NonNull final Map<String, List<Status>> newAccountStatuses) {
    // Apply the statuses and notify the listeners on the main thread.
    this.mainHandler.post(new Runnable() {
      @Override
      public void run() {
        // Simply update the statuses and call the listeners. A null list removes the entry.
        for (Map.Entry<String, List<Status>> newStatus : newAccountStatuses.entrySet()) {
          if (newStatus.getValue() != null) {
            BasicAccountManager.this.accountStatuses.put(newStatus.getKey(), newStatus.getValue());
          } else {
            BasicAccountManager.this.accountStatuses.remove(newStatus.getKey());
          }
        }

        // Then, notify the listeners so they can update the UI.
        for (Map.Entry<String, List<Status>> accountStatus : newAccountStatuses.entrySet()) {
          String systemAccountName = accountStatus.getKey();
          T account;
          try {
            // Find the account.
            account = BasicAccountManager.this.getBySystemAccountName(systemAccountName);
          } catch (AccountNotFoundException ex) {
            // The status of an unknown account stays stored; only its event is skipped.
            Log.e(TAG, "missing account \"" + systemAccountName + "\"");
            continue;
          }
          // Notify the listeners so they can update their UI.
          BasicAccountManager.this.notifyChangeListeners(Event.STATUS, account);
        }
      }
    });
  }

  @NonNull
  public Collection<Status> getAccountErrors(@NonNull AbaCliKAccount account) {
    List<Status> result = new ArrayList<>();
    // An account without stored statuses yields an empty list. NO_ERROR entries are left out, and
    // the result is always a new list.
    List<Status> statuses = this.accountStatuses.get(account.getName());
    if (statuses != null) {
      for (Status status : statuses) {
        if (status.getType() != Status.Type.NO_ERROR) {
          result.add(status);
        }
      }
    }
    return result;
  }

  /**
   * Remove all statuses for all accounts.
   * Each change will trigger a change event.
   */
  public void clearAccountStatuses() {
    // Lists are emptied in place, so any caller still holding one sees it empty. Events are only
    // posted here and the map is cleared right after, so listeners run against an empty map.
    for (Map.Entry<String, List<Status>> accountStatusEntry : this.accountStatuses.entrySet()) {
      List<Status> statuses = accountStatusEntry.getValue();
      if (statuses != null) {
        statuses.clear();
      }
      String systemAccountName = accountStatusEntry.getKey();
      T account;
      try {
        // Find the account so that we can fire off an event.
        account = BasicAccountManager.this.getBySystemAccountName(systemAccountName);
      } catch (AccountNotFoundException ex) {
        Log.wtf(TAG, "missing account \"" + systemAccountName + "\"");
        continue;
      }

      this.notifyChangeListeners(Event.STATUS, account);
    }
    this.accountStatuses.clear();
  }

  @Override
  public void close() {
    // onDestroy runs first. Nulling the listener makes a second close skip both unregistrations.
    this.onDestroy();
    if (this.onAccountsUpdateListener != null) {
      this.accountManager.removeOnAccountsUpdatedListener(this.onAccountsUpdateListener);
      this.onAccountsUpdateListener = null;
    }
  }

  /**
   * Declared void but always throws, and callers rely on that.
   */
  private static void throwNotFound(@NonNull String systemAccountName) throws AccountNotFoundException {
    throw new AccountNotFoundException(systemAccountName, "No such account: " + systemAccountName);
  }

  public interface ChangeListener<T> {
    void onChange(@NonNull Event event, @Nullable T account);
  }

  public enum Event {
    CREATED,
    UPDATED,
    DELETED,
    STATUS
  }

  public enum Result {
    CREATED,
    UPDATED,
    FAILED
  }

  /**
   * Runtime states of an account.
   */
  public enum RuntimeState {
    /**
     * Also reported by getRuntimeStateBySystemAccountName for accounts with no stored state.
     */
    INACTIVE,
    PENDING,
    ACTIVE
  }
}
