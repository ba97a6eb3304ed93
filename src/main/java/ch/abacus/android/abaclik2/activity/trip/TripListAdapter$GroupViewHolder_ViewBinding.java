/*
 * Wires a trip group header holder to its layout. The constructor looks up the required title
 * TextView in the source view and stores it on the holder, and unbind clears it again, failing if
 * it is called a second time.
 */
package ch.abacus.android.abaclik2.activity.trip;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;

public class TripListAdapter$GroupViewHolder_ViewBinding implements Unbinder {
  private TripListAdapter.GroupViewHolder target;

  public TripListAdapter$GroupViewHolder_ViewBinding(TripListAdapter.GroupViewHolder target,
      View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    TripListAdapter.GroupViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
  }
}
