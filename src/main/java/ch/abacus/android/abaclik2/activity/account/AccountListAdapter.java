/*
 * Feeds AbaCliKAccount items to a RecyclerView, one row per account, with a sliding layer of
 * action buttons. Each AbacusAccountViewHolder binds an account and resolves its system Account
 * through the AbaCliKAccountManager. It shows or hides buttons from the mode bits and the
 * account's read-only flag, and forwards button taps to an ActionListener. Holders join
 * viewHolders on bind and leave it on recycle, so updateSyncStates can redraw the sync status of
 * bound rows without a full rebind. The sync switch writes the sync-enabled flag back to the
 * manager only for changes made by the user.
 */
package ch.abacus.android.abaclik2.activity.account;

import android.accounts.Account;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.application.AbaClikApplicationProperties;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.viewmodel.Resources;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.lib.viewmodel.butterknife.ButterKnifeViewHolder;
import ch.abacus.android.lib.viewmodel.recyclerview.SimpleRecyclerViewAdapter;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.IconView;
import ch.abacus.android.lib.widget.LayerSliderLayout;

import java.util.HashSet;
import java.util.Set;

public class AccountListAdapter extends SimpleRecyclerViewAdapter<AbaCliKAccount, Object> {

  /**
   * Holders currently bound: bind adds, recycle removes. Being a set, a holder rebound to another
   * account is held once.
   */
  private final Set<AbacusAccountViewHolder> viewHolders = new HashSet<>();

  protected final AbaCliKAccountManager accountManager;
  protected final AbaClikNotificationManager notificationManager;
  protected final AbaClikApplicationProperties applicationProperties;
  /**
   * Gates the sync, clear-caches and restore buttons and the sync status block in updateSyncState;
   * while false, those stay hidden in every row.
   */
  private boolean showAdvancedControls = false;
  /**
   * Bit flags read in bind: bit 4 allows delete, and bits 8 and 2 together allow edit.
   */
  private int mode;

  public AccountListAdapter(Context context, int mode, AbaCliKAccountManager accountManager, AbaClikNotificationManager notificationManager, AbaClikApplicationProperties applicationProperties) {
    // Items are matched by AbaCliKAccount.ID_COMPARATOR and rows are built as
    // AbacusAccountViewHolder.
    super(context, AbaCliKAccount.ID_COMPARATOR, null, AbacusAccountViewHolder.class);

    this.mode = mode;
    this.accountManager = accountManager;
    this.notificationManager = notificationManager;
    this.applicationProperties = applicationProperties;
  }

  public int getMode() {
    return mode;
  }

  public void setMode(int mode) {
    // Rebinding every row only on a real change lets bind re-evaluate the delete and edit buttons
    // against the new bits; setting the same mode does nothing.
    if (mode != this.mode) {
      this.mode = mode;
      notifyDataSetChanged();
    }
  }

  public void setItemActionListener(ActionListener listener) {
    // Every AbacusAccountViewHolder gets this listener; the holders' tap handlers call it
    // directly, so it must be set before rows are tapped.
    setViewHolderListener(AbacusAccountViewHolder.class, listener);
  }

  public void updateSyncStates() {
    // Walks only bound holders; rows that were recycled are skipped and pick up the current state
    // on their next bind.
    for (AbacusAccountViewHolder viewHolder : viewHolders) {
      viewHolder.updateSyncState();
    }
  }

  public interface ActionListener {
    void onClick(AbaCliKAccount account);
    void onEdit(AbaCliKAccount account);
    void onDelete(AbaCliKAccount account);
    void onSync(AbaCliKAccount account);
    void onClearCaches(AbaCliKAccount account);
    void onRestore(AbaCliKAccount account);
  }

  @InjectContent(R.layout.account_row)
  public class AbacusAccountViewHolder extends ButterKnifeViewHolder<AbaCliKAccount, ActionListener> {

    @BindView(R.id.name_text)
    TextView nameText;
    @BindView(R.id.slider)
    LayerSliderLayout slider;
    @BindView(R.id.type_icon)
    IconView typeIcon;
    @BindView(R.id.uri_text)
    TextView uriText;
    @BindView(R.id.button_delete)
    IconButton buttonDelete;
    @BindView(R.id.button_edit)
    IconButton buttonEdit;
    @BindView(R.id.button_sync)
    IconButton buttonSync;
    @BindView(R.id.button_clear_caches)
    IconButton buttonClearCaches;
    @BindView(R.id.button_restore)
    IconButton buttonRestore;
    @BindView(R.id.sync_state_layout)
    View syncStateLayout;
    @BindView(R.id.sync_state_icon)
    IconView syncStateIcon;
    @BindView(R.id.sync_state_text)
    TextView syncStateText;
    @BindView(R.id.sync_enable_switch)
    CompoundButton syncEnableSwitch;

    /**
     * Nesting depth of bind and updateSyncState; while above zero, the switch callback ignores
     * changes. It is a counter rather than a flag: bind raises it to 1 and its call to
     * updateSyncState takes it to 2 and back to 1, so the rest of bind stays guarded.
     */
    private int refreshing;

    private AbaCliKAccount account;
    private Account systemAccount;

    public AbacusAccountViewHolder(View view) {
      super(view);
    }

    @Override
    public void bind(AbaCliKAccount account, int position) {
      refreshing++;
      try {
        this.account = account;
        // Looked up on every bind because the holder may have shown another account before. A null
        // result only stops the switch from writing the setting.
        this.systemAccount = accountManager.findSystemAccount(account);

        // reset runs first so the toggles below start from the slider's reset state rather than
        // from the previous row's.
        slider.reset();
        // Example: mode 14 (8|4|2) on a writable account shows delete and edit. Mode 12 shows
        // delete but hides edit, because bit 2 is clear. A read-only account hides both whatever
        // the mode.
        slider.toggleChild(buttonDelete, (mode & 4) != 0  && !account.getReadonly());
        slider.toggleChild(buttonEdit, ((mode & 8) != 0) && ((mode & 2) != 0) && !account.getReadonly());
        nameText.setText(account.getName());
        typeIcon.setIconResource(Resources.getAccountTypeDrawable(account.getBusiness(), account.getTypeEnum()));

        // The URL is shown only for business accounts; for others url stays null and the text view
        // is hidden and emptied.
        String url = null;
        if (account.getBusiness()) {
          url = account.getUrl();
        }
        if (StringUtils.isNullOrBlank(url)) {
          uriText.setVisibility(View.GONE);
        } else {
          uriText.setVisibility(View.VISIBLE);
        }
        uriText.setText(url);

        // Registered before updateSyncState so later updateSyncStates calls also reach this row.
        viewHolders.add(this);
        updateSyncState();
      } finally {
        refreshing--;
      }
    }

    public void updateSyncState() {
      refreshing++;
      try {
        AbaCliKAccount.Type type = account.getTypeEnum();
        // Only account types flagged remote get the sync, clear-caches and restore buttons.
        boolean syncable = type != null && type.remote;
        slider.toggleChild(buttonSync, showAdvancedControls && syncable);
        slider.toggleChild(buttonClearCaches, showAdvancedControls && syncable);
        slider.toggleChild(buttonRestore, showAdvancedControls && syncable);
        syncStateLayout.setVisibility(showAdvancedControls ? View.VISIBLE : View.GONE);
        if (showAdvancedControls) {
          int syncStateIconResource = 0;
          int syncStateColorResource = R.color.primary_text_light;
          StringBuilder syncStateTextBuilder = new StringBuilder();

          // The icon comes from hasSyncableType, isSyncEnabled and the error list, while the first
          // word of the text comes from syncState.syncEnabled.
          AbaCliKAccountManager.SyncState syncState = accountManager.getSyncState(account, null, 0);
          boolean errors = !accountManager.getAccountErrors(this.account).isEmpty();
          boolean enabled = accountManager.isSyncEnabled(systemAccount);
          boolean syncableAccount = accountManager.hasSyncableType(account);

          // Icon choice: a syncable type that is enabled shows the problem icon in the error color
          // when errors exist, otherwise the sync icon in the success color. A syncable type that
          // is disabled shows the disabled icon in the default color. Any other type keeps
          // resource 0.
          if (syncableAccount) {
            if (enabled) {
              if (errors) {
                syncStateIconResource = R.drawable.ic_sync_problem_black_24dp;
                syncStateColorResource = R.color.text_statusError;
              } else {
                syncStateIconResource = R.drawable.ic_sync_black_24dp;
                syncStateColorResource = R.color.text_statusSuccess;
              }
            } else {
              syncStateIconResource = R.drawable.ic_sync_disabled_black_24dp;
            }
          }
          // Example: a syncable, enabled account with errors and a pending sync reads
          // "syncable,enabled,problems detected,sync pending...".
          syncStateTextBuilder.append(syncState.syncEnabled ? "syncable" : "not syncable");
          syncStateTextBuilder.append(',');
          syncStateTextBuilder.append(enabled ? "enabled" : "disabled");
          if (errors) {
            syncStateTextBuilder.append(',');
            syncStateTextBuilder.append("problems detected");
          }
          switch (syncState.runtimeState) {
            case PENDING:
              syncStateTextBuilder.append(',');
              syncStateTextBuilder.append("sync pending...");
              break;
            case ACTIVE:
              syncStateTextBuilder.append(',');
              syncStateTextBuilder.append("syncing...");
              break;
            default:
              break;
          }

          syncStateIcon.setIconResource(syncStateIconResource);
          syncStateIcon.setIconColor(ContextCompat.getColorStateList(context, syncStateColorResource), PorterDuff.Mode.SRC_IN);
          syncStateText.setText(syncStateTextBuilder);
          syncStateText.setTextColor(ContextCompat.getColorStateList(context, R.color.secondary_text_light));
          // The switch can be toggled only for syncable types. setChecked here fires
          // onSyncEnableSwitchChange, and the raised refreshing counter keeps that call from
          // writing back.
          syncEnableSwitch.setEnabled(syncableAccount);
          syncEnableSwitch.setChecked(enabled);
        }
      } finally {
        refreshing--;
      }
    }

    @OnClick(R.id.slider)
    public void onClick() {
      getListener().onClick(getItem());
    }

    @OnClick(R.id.button_delete)
    public void onClickDelete() {
      getListener().onDelete(getItem());
    }

    @OnClick(R.id.button_restore)
    public void onClickRestore() {
      getListener().onRestore(getItem());
    }

    @OnClick(R.id.button_edit)
    public void onClickEdit() {
      getListener().onEdit(getItem());
    }

    @OnClick(R.id.button_sync)
    public void onClickSync() {
      getListener().onSync(getItem());
    }

    @OnClick(R.id.button_clear_caches)
    public void onClickClearCaches() {
      getListener().onClearCaches(getItem());
    }

    @OnCheckedChanged(R.id.sync_enable_switch)
    public void onSyncEnableSwitchChange(CompoundButton button, boolean checked) {
      // Only user toggles (refreshing at 0) on a row with a resolved system account change the
      // manager's sync setting.
      if ((refreshing == 0) && (this.systemAccount != null)) {
        accountManager.setSyncEnabled(this.systemAccount, checked);
      }
    }

    @Override
    public void recycle() {
      // Leaving the set keeps updateSyncStates from calling updateSyncState on this holder once
      // its account is null.
      viewHolders.remove(this);
      this.account = null;
      this.systemAccount = null;
      super.recycle();
    }
  }

}
