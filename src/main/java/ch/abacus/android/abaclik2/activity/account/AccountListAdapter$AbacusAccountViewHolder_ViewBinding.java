/*
 * Connects one account row's views to an AccountListAdapter.AbacusAccountViewHolder. The
 * constructor looks up each view by id in the row, stores it into the holder's fields, and routes
 * clicks and switch changes to the holder's handler methods. The seven View fields keep the views
 * that carry listeners, so unbind can detach those listeners after the holder's fields are
 * cleared. unbind may run once per instance; a second call throws.
 */
package ch.abacus.android.abaclik2.activity.account;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.IconView;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public class AccountListAdapter$AbacusAccountViewHolder_ViewBinding implements Unbinder {
  private AccountListAdapter.AbacusAccountViewHolder target;

  /**
   * Kept so unbind can remove the click listener: the same view is also stored in
   * target.buttonDelete, but unbind nulls that field before it detaches listeners.
   */
  private View viewDelete;

  private View viewRestore;

  private View viewEdit;

  private View viewSync;

  private View viewClearCaches;

  private View viewSlider;

  private View viewSyncEnableSwitch;

  public AccountListAdapter$AbacusAccountViewHolder_ViewBinding(
      final AccountListAdapter.AbacusAccountViewHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an error built from this description when the row has no view
    // with this id; the text names both the field and the handler that need it.
    view = Utils.findRequiredView(source, R.id.button_delete, "field 'buttonDelete' and method 'onClickDelete'");
    // castView then checks that the found view really is an IconButton and fails with the field
    // description otherwise.
    target.buttonDelete = Utils.castView(view, R.id.button_delete, "field 'buttonDelete'", IconButton.class);
    viewDelete = view;
    // DebouncingOnClickListener drops a second click that arrives before the first one has been
    // handled, so a quick double tap does not call onClickDelete twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDelete();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_restore, "field 'buttonRestore' and method 'onClickRestore'");
    target.buttonRestore = Utils.castView(view, R.id.button_restore, "field 'buttonRestore'", IconButton.class);
    viewRestore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRestore();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_edit, "field 'buttonEdit' and method 'onClickEdit'");
    target.buttonEdit = Utils.castView(view, R.id.button_edit, "field 'buttonEdit'", IconButton.class);
    viewEdit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEdit();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_sync, "field 'buttonSync' and method 'onClickSync'");
    target.buttonSync = Utils.castView(view, R.id.button_sync, "field 'buttonSync'", IconButton.class);
    viewSync = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSync();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_clear_caches, "field 'buttonClearCaches' and method 'onClickClearCaches'");
    target.buttonClearCaches = Utils.castView(view, R.id.button_clear_caches, "field 'buttonClearCaches'", IconButton.class);
    viewClearCaches = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClearCaches();
      }
    });
    // Views without handlers are looked up and cast in one step and get no View field here,
    // because unbind has no listener to remove from them.
    target.nameText = Utils.findRequiredViewAsType(source, R.id.name_text, "field 'nameText'", TextView.class);
    // A tap on the slider itself, rather than on one of its buttons, goes to the holder's plain
    // onClick.
    view = Utils.findRequiredView(source, R.id.slider, "field 'slider' and method 'onClick'");
    target.slider = Utils.castView(view, R.id.slider, "field 'slider'", LayerSliderLayout.class);
    viewSlider = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.typeIcon = Utils.findRequiredViewAsType(source, R.id.type_icon, "field 'typeIcon'", IconView.class);
    target.uriText = Utils.findRequiredViewAsType(source, R.id.uri_text, "field 'uriText'", TextView.class);
    target.syncStateLayout = Utils.findRequiredView(source, R.id.sync_state_layout, "field 'syncStateLayout'");
    target.syncStateIcon = Utils.findRequiredViewAsType(source, R.id.sync_state_icon, "field 'syncStateIcon'", IconView.class);
    target.syncStateText = Utils.findRequiredViewAsType(source, R.id.sync_state_text, "field 'syncStateText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.sync_enable_switch, "field 'syncEnableSwitch' and method 'onSyncEnableSwitchChange'");
    target.syncEnableSwitch = Utils.castView(view, R.id.sync_enable_switch, "field 'syncEnableSwitch'", CompoundButton.class);
    viewSyncEnableSwitch = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onSyncEnableSwitchChange(p0, p1);
      }
    });
  }

  @Override
  public void unbind() {
    AccountListAdapter.AbacusAccountViewHolder target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonDelete = null;
    target.buttonRestore = null;
    target.buttonEdit = null;
    target.buttonSync = null;
    target.buttonClearCaches = null;
    target.nameText = null;
    target.slider = null;
    target.typeIcon = null;
    target.uriText = null;
    target.syncStateLayout = null;
    target.syncStateIcon = null;
    target.syncStateText = null;
    target.syncEnableSwitch = null;

    // Removing the listeners drops the anonymous classes that capture target, so the row views no
    // longer keep the holder reachable.
    viewDelete.setOnClickListener(null);
    viewDelete = null;
    viewRestore.setOnClickListener(null);
    viewRestore = null;
    viewEdit.setOnClickListener(null);
    viewEdit = null;
    viewSync.setOnClickListener(null);
    viewSync = null;
    viewClearCaches.setOnClickListener(null);
    viewClearCaches = null;
    viewSlider.setOnClickListener(null);
    viewSlider = null;
    ((CompoundButton) viewSyncEnableSwitch).setOnCheckedChangeListener(null);
    viewSyncEnableSwitch = null;
  }
}
