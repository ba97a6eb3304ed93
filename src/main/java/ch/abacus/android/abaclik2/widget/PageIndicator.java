/*
 * Draws one dot per page in a row centred in the view, spaced one view height apart. Each dot is
 * an outer-colour circle with a smaller inner-colour circle on top, except at pageIndex, which
 * stays solid. Colours come from the first two attributes of the styleable, defaulting to white
 * and black, and update stores the count and index and redraws.
 */
package ch.abacus.android.abaclik2.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.util.DisplayUtils;

public class PageIndicator extends View
{
  private final Paint paintInner = new Paint(Paint.ANTI_ALIAS_FLAG);

  private final Paint paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);

  private int pageCount;

  private int pageIndex;

  public PageIndicator(final Context context, final AttributeSet attrs)
  {
    super(context, attrs);

    final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PageIndicator);
    try
    {
      paintInner.setStyle(Paint.Style.FILL);
      paintInner.setColor(a.getColor(0, 0xFFFFFFFF));

      paintOuter.setStyle(Paint.Style.FILL);
      paintOuter.setColor(a.getColor(1, 0xFF000000));
    }
    finally
    {
      a.recycle();
    }
  }

  @Override
  protected void onDraw(final Canvas canvas)
  {
    super.onDraw(canvas);

    final int diameter = canvas.getHeight();
    // Example: width 500, height 40 and 3 pages give left (500 - 80) / 2 = 210, centres at 210,
    // 250 and 290, and outer radius 12.
    final int left = (canvas.getWidth() - (pageCount - 1) * diameter) / 2;
    final int y = canvas.getHeight() / 2;
    final int outerRadius = diameter * 3 / 10;
    // The inner circle is 1.2 dp smaller, so unselected dots show as rings.
    final int innerRadius = outerRadius - (int) DisplayUtils.dpToPx(1.2f);
    int x = left;

    for (int i = 0; i < pageCount; i++)
    {
      canvas.drawCircle(x, y, outerRadius, paintOuter);

      if (i != pageIndex)
      {
        canvas.drawCircle(x, y, innerRadius, paintInner);
      }

      x += diameter;
    }
  }

  public void update(final int pageCount, final int pageIndex)
  {
    this.pageCount = pageCount;
    this.pageIndex = pageIndex;
    invalidate();
  }
}
