/*
 * Connects the account details screen to its layout. On construction it finds eleven required
 * views into the activity's fields and attaches debounced click listeners to the date/time
 * preferences row and the verification code text, which forward to the activity's handlers. The
 * one-argument constructor uses the window's decor view as the search root. unbind() reverses this
 * by nulling the fields, detaching both listeners and then letting the parent binding clear its
 * own views.
 */
package ch.abacus.android.abaclik2.activity.account;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding;
import ch.abacus.android.lib.widget.ItemView;

public class AccountDetailsActivity_ViewBinding extends AbaCliKActivity_ViewBinding {
  private AccountDetailsActivity target;

  /**
   * Kept so unbind() can remove the click listener from the same view it was set on.
   */
  private View dateTimePreferencesRowView;

  private View verificationCodeTextView;

  public AccountDetailsActivity_ViewBinding(AccountDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AccountDetailsActivity_ViewBinding(final AccountDetailsActivity target, View source) {
    super(target, source);

    this.target = target;

    target.appConfigItemView = Utils.findRequiredViewAsType(source, R.id.app_config, "field 'appConfigItemView'", ItemView.class);
    target.userPasswordLayout = Utils.findRequiredView(source, R.id.user_password_layout, "field 'userPasswordLayout'");
    target.buttonAuthenticate = Utils.findRequiredViewAsType(source, R.id.oauth_start_button, "field 'buttonAuthenticate'", Button.class);
    target.statusLayout = Utils.findRequiredView(source, R.id.status_layout, "field 'statusLayout'");
    target.statusText = Utils.findRequiredViewAsType(source, R.id.status_text, "field 'statusText'", TextView.class);
    target.infoApiUrlRow = Utils.findRequiredView(source, R.id.info_api_url_row, "field 'infoApiUrlRow'");
    target.infoUserRow = Utils.findRequiredView(source, R.id.info_user_row, "field 'infoUserRow'");
    target.apiListLayout = Utils.findRequiredView(source, R.id.api_list_layout, "field 'apiListLayout'");
    target.apiList = Utils.findRequiredViewAsType(source, R.id.api_list, "field 'apiList'", RecyclerView.class);
    target.serverPropertyLayout = Utils.findRequiredView(source, R.id.server_property_layout, "field 'serverPropertyLayout'");
    target.serverPropertyList = Utils.findRequiredViewAsType(source, R.id.server_property_list, "field 'serverPropertyList'", RecyclerView.class);
    // The description string names the handler, so a missing view reports which method could not
    // be wired.
    View view = Utils.findRequiredView(source, R.id.date_time_preferences_row, "method 'onClickDateTimePreferences'");
    dateTimePreferencesRowView = view;
    // The debouncing listener ignores clicks that arrive before the previous click has been reset,
    // so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDateTimePreferences(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.verification_code_text, "method 'onClickAmid'");
    verificationCodeTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Unlike the row above, onClickAmid takes no argument, so the clicked view is discarded.
        target.onClickAmid();
      }
    });
  }

  @Override
  public void unbind() {
    AccountDetailsActivity target = this.target;
    // Throws on a repeated unbind before any field or the parent's state is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appConfigItemView = null;
    target.userPasswordLayout = null;
    target.buttonAuthenticate = null;
    target.statusLayout = null;
    target.statusText = null;
    target.infoApiUrlRow = null;
    target.infoUserRow = null;
    target.apiListLayout = null;
    target.apiList = null;
    target.serverPropertyLayout = null;
    target.serverPropertyList = null;

    dateTimePreferencesRowView.setOnClickListener(null);
    dateTimePreferencesRowView = null;
    verificationCodeTextView.setOnClickListener(null);
    verificationCodeTextView = null;

    // The parent is unbound last, after this class has released its own views and listeners.
    super.unbind();
  }
}
