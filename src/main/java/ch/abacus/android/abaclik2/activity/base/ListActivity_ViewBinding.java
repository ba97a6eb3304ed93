/*
 * Binds the views of a ListActivity layout into its package-visible fields with ButterKnife, after
 * the bindings its superclass makes, and clears them again on unbind. The one-argument constructor
 * searches the window's decor view, and the two-argument one searches any given root. Every lookup
 * is required, so a layout without one of these ids fails during binding instead of leaving a null
 * field.
 */
package ch.abacus.android.abaclik2.activity.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconView;

import com.google.android.material.tabs.TabLayout;

public class ListActivity_ViewBinding extends AbaCliKActivity_ViewBinding {
  private ListActivity target;

  @UiThread
  public ListActivity_ViewBinding(ListActivity target) {
    // Uses the whole window, so any id in the activity layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ListActivity_ViewBinding(ListActivity target, View source) {
    // Superclass bindings are made first, and the target is kept so that unbind can reach it.
    super(target, source);

    this.target = target;

    target.instruction = Utils.findRequiredView(source, R.id.instruction, "field 'instruction'");
    target.instructionIcon = Utils.findRequiredViewAsType(source, R.id.instructionIcon, "field 'instructionIcon'", IconView.class);
    target.instructionText = Utils.findRequiredViewAsType(source, R.id.instructionText, "field 'instructionText'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.menuLayout = Utils.findRequiredViewAsType(source, R.id.menu_layout, "field 'menuLayout'", TabLayout.class);
    target.hintText = Utils.findRequiredViewAsType(source, R.id.hint_text, "field 'hintText'", TextView.class);
    target.addNewItemForSearchQueryButton = Utils.findRequiredViewAsType(source, R.id.add_item_for_search_query_button, "field 'addNewItemForSearchQueryButton'", Button.class);
    target.collapsibleLayout = Utils.findRequiredViewAsType(source, R.id.collapsible_layout, "field 'collapsibleLayout'", ViewGroup.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshable_content, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.content_list, "field 'listView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ListActivity target = this.target;
    // A second unbind throws, because the first one dropped the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // With the fields nulled, setListContent, the scroll helpers and the adapter close in
    // onDestroy see a null listView and skip their work.
    target.instruction = null;
    target.instructionIcon = null;
    target.instructionText = null;
    target.progressBar = null;
    target.menuLayout = null;
    target.hintText = null;
    target.addNewItemForSearchQueryButton = null;
    target.collapsibleLayout = null;
    target.swipeRefreshLayout = null;
    target.listView = null;

    // The superclass's bindings are cleared after this class's own.
    super.unbind();
  }
}
