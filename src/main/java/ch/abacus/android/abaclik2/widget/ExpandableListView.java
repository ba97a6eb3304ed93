/*
 * A ListView that, while expanded, grows to its full content height instead of scrolling, by
 * measuring against a very large AT_MOST height and writing the result into its layout params. The
 * layout height it had is saved on the first expanded measure and restored when setExpanded(false)
 * is called.
 */
package ch.abacus.android.abaclik2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ExpandableListView extends ListView
{
  private boolean expanded = false;
  private boolean heightSaved = false;
  private int savedHeight;

  public ExpandableListView(final Context context)
  {
    super(context);
  }

  public ExpandableListView(final Context context, final AttributeSet attrs)
  {
    super(context, attrs);
  }

  public ExpandableListView(final Context context, final AttributeSet attrs, final int defStyle)
  {
    super(context, attrs, defStyle);
  }

  public boolean isExpanded()
  {
    return expanded;
  }

  @Override
  public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
  {
    if (expanded)
    {
      // Calculate height according to content size
      final int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
      super.onMeasure(widthMeasureSpec, expandSpec);
      // Saved only once, so later measures do not replace the original with an expanded height.
      if (!heightSaved)
      {
        savedHeight = getLayoutParams().height;
        heightSaved = true;
      }
      getLayoutParams().height = getMeasuredHeight();
    }
    else
    {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }

  public void setExpanded(final boolean expanded)
  {
    if (this.expanded != expanded)
    {
      this.expanded = expanded;
      if (!expanded && heightSaved)
      {
        getLayoutParams().height = savedHeight;
        heightSaved = false;
      }
      requestLayout();
    }
  }
}
