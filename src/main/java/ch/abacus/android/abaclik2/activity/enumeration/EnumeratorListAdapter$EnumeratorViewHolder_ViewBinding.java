/*
 * Connects the enumerator row holder to its row layout. Each annotated field is filled from the
 * source view, and the five clickable views get debounced listeners that forward to the holder's
 * click methods. The five private view fields exist only so unbind can detach those listeners
 * later, after it has nulled the holder's own fields. unbind must run at most once per binding.
 */
package ch.abacus.android.abaclik2.activity.enumeration;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.IconView;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public class EnumeratorListAdapter$EnumeratorViewHolder_ViewBinding implements Unbinder {
  private EnumeratorListAdapter.EnumeratorViewHolder target;

  /**
   * Each of these fields keeps a clickable view from the constructor, because unbind clears the
   * holder's fields first and then needs these references to remove the listeners.
   */
  private View deleteButtonView;

  private View editButtonView;

  private View linkButtonView;

  private View sliderView;

  private View unlinkButtonView;

  public EnumeratorListAdapter$EnumeratorViewHolder_ViewBinding(
      EnumeratorListAdapter.EnumeratorViewHolder target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click method, so the description names both;
    // castView then checks the type separately and throws if the view is not an IconButton.
    view = Utils.findRequiredView(source, R.id.delete_button, "field 'deleteButton' and method 'onClickDeleteButton'");
    target.deleteButton = Utils.castView(view, R.id.delete_button, "field 'deleteButton'", IconButton.class);
    deleteButtonView = view;
    // The anonymous listener captures the constructor parameter target, not the field, so it keeps
    // calling the holder even after unbind nulls this.target; only removing the listener in unbind
    // stops it. The debouncing base class ignores a repeated tap that arrives before its reset
    // runs, so a double tap fires one delete.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDeleteButton();
      }
    });
    target.detailsIcon = Utils.findRequiredViewAsType(source, R.id.details_icon, "field 'detailsIcon'", IconView.class);
    target.detailsLayout = Utils.findRequiredView(source, R.id.details_layout, "field 'detailsLayout'");
    target.secondaryLabelText = Utils.findRequiredViewAsType(source, R.id.secondary_label, "field 'secondaryLabelText'", TextView.class);
    target.identifierLabelText = Utils.findRequiredViewAsType(source, R.id.identifier_label, "field 'identifierLabelText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.edit_button, "field 'editButton' and method 'onClickEditButton'");
    target.editButton = Utils.castView(view, R.id.edit_button, "field 'editButton'", IconButton.class);
    editButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEditButton();
      }
    });
    target.labelText = Utils.findRequiredViewAsType(source, R.id.label_text, "field 'labelText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.link_button, "field 'linkButton' and method 'onClickLinkButton'");
    target.linkButton = Utils.castView(view, R.id.link_button, "field 'linkButton'", IconButton.class);
    linkButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLinkButton();
      }
    });
    // The slider is the row's tappable surface, and its taps go to the holder's plain onClick,
    // which reports a row click rather than a button action.
    view = Utils.findRequiredView(source, R.id.slider, "field 'slider' and method 'onClick'");
    target.slider = Utils.castView(view, R.id.slider, "field 'slider'", LayerSliderLayout.class);
    sliderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.typeIcon = Utils.findRequiredViewAsType(source, R.id.type_icon, "field 'typeIcon'", IconView.class);
    target.unitText = Utils.findRequiredViewAsType(source, R.id.unit_text, "field 'unitText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.unlink_button, "field 'unlinkButton' and method 'onClickUnlinkButton'");
    target.unlinkButton = Utils.castView(view, R.id.unlink_button, "field 'unlinkButton'", IconButton.class);
    unlinkButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickUnlinkButton();
      }
    });
  }

  @Override
  public void unbind() {
    EnumeratorListAdapter.EnumeratorViewHolder target = this.target;
    // Guards against a double unbind: this.target is null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deleteButton = null;
    target.detailsIcon = null;
    target.detailsLayout = null;
    target.secondaryLabelText = null;
    target.identifierLabelText = null;
    target.editButton = null;
    target.labelText = null;
    target.linkButton = null;
    target.slider = null;
    target.typeIcon = null;
    target.unitText = null;
    target.unlinkButton = null;

    // Listeners are removed through the saved views, since the holder's fields were nulled just
    // above; leaving them would let the captured holder still receive taps.
    deleteButtonView.setOnClickListener(null);
    deleteButtonView = null;
    editButtonView.setOnClickListener(null);
    editButtonView = null;
    linkButtonView.setOnClickListener(null);
    linkButtonView = null;
    sliderView.setOnClickListener(null);
    sliderView = null;
    unlinkButtonView.setOnClickListener(null);
    unlinkButtonView = null;
  }
}
