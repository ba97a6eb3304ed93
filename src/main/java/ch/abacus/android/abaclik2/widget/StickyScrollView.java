/*
 * After each draw, moves the child's sticky views by the scroll distance since the last draw so
 * they stay put on screen; the single child must implement StickyScrollViewContent.
 */
package ch.abacus.android.abaclik2.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class StickyScrollView extends ScrollView
{
  private int savedY;

  public StickyScrollView(final Context context, final AttributeSet attrs)
  {
    super(context, attrs);
    savedY = getScrollY();
  }

  @Override
  protected void dispatchDraw(final Canvas canvas)
  {
    super.dispatchDraw(canvas);

    // Example: savedY 100 and scroll 130 push each sticky view a further 30 down.
    final int diffY = getScrollY() - savedY;
    final StickyScrollViewContent content = (StickyScrollViewContent) getChildAt(0);
    for (final View view : content.getStickyViews())
    {
      view.setTranslationY(view.getTranslationY() + diffY);
    }
    savedY = getScrollY();
  }
}
