/*
 * Wires the six views of an API row holder to their layout ids and detaches them again later. The
 * constructor looks up each required child of the given row view and assigns it to the holder's
 * package fields, so the holder's bind() can use them. unbind() nulls those fields and may run
 * only once.
 */
package ch.abacus.android.abaclik2.activity.account;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconView;

public class APIListAdapter$APIInfoViewHolder_ViewBinding implements Unbinder {
  private APIListAdapter.APIInfoViewHolder target;

  public APIListAdapter$APIInfoViewHolder_ViewBinding(APIListAdapter.APIInfoViewHolder target,
      View view) {
    this.target = target;

    target.nameText = Utils.findRequiredViewAsType(view, R.id.name_text, "field 'nameText'", TextView.class);
    target.versionText = Utils.findRequiredViewAsType(view, R.id.version_text, "field 'versionText'", TextView.class);
    target.urText = Utils.findRequiredViewAsType(view, R.id.url_text, "field 'urText'", TextView.class);
    target.titleText = Utils.findRequiredViewAsType(view, R.id.title_text, "field 'titleText'", TextView.class);
    target.descriptionText = Utils.findRequiredViewAsType(view, R.id.description_text, "field 'descriptionText'", TextView.class);
    target.statusIcon = Utils.findRequiredViewAsType(view, R.id.status_icon, "field 'statusIcon'", IconView.class);
  }

  @Override
  public void unbind() {
    APIListAdapter.APIInfoViewHolder target = this.target;
    // A second unbind() fails here because target was already cleared, so each binding must be
    // unbound exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameText = null;
    target.versionText = null;
    target.urText = null;
    target.titleText = null;
    target.descriptionText = null;
    target.statusIcon = null;
  }
}
