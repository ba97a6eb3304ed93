/*
 * Captures a signature. Touch strokes are built into a smoothed path and painted into an offscreen
 * bitmap through the view's own canvas, and onDraw copies that bitmap to the screen with a dashed
 * guide line two thirds of the way down. A loaded image is instead scaled to fit above that line,
 * lightened, and shifted so its detected base line sits on the guide. On a size change an existing
 * drawing is cropped and fed back in as an image, and starting a new stroke clears any image.
 * canvasBitmap exists only after onSizeChanged has run at or above the minimum height, so
 * clearCanvas, getCroppedBitmap and onDraw need that first.
 */
package ch.abacus.android.abaclik2.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import ch.abacus.android.abaclik2.util.android.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DrawView extends View
{
  private static final String TAG = DrawView.class.getName();

  private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

  /**
   * The gesture counts as a point until a move passes TOLERANCE, and then as a line; upTouch picks
   * a dot or a closing segment from this.
   */
  private static final int GEOMETRIC_OBJECT_POINT = 1;

  private static final int GEOMETRIC_OBJECT_LINE = 2;

  /**
   * A move must reach 5 px on at least one axis before a new curve segment is added.
   */
  private static final float TOLERANCE = 5f;

  /**
   * Bound to canvasBitmap in onSizeChanged, so strokes and images are drawn off screen and kept
   * between frames.
   */
  private final Canvas canvas = new Canvas();

  private final Paint paint = new Paint();

  private final Paint dashedPaint = new Paint();

  private final ColorMatrixColorFilter grayColorFilter = new ColorMatrixColorFilter(getGrayColorMatrix());

  private final Path drawPath = new Path();

  private final Path dashedPath = new Path();

  /**
   * While true, getCroppedBitmap returns the unscaled source image, isEmpty reports false, and the
   * next touch erases the canvas.
   */
  private boolean isBitmapSet = false;

  /**
   * Kept at its source size so fitBitmapToCanvas can scale and draw it again after a resize.
   */
  private Bitmap bitmap;

  private Bitmap canvasBitmap;

  /**
   * The last accepted touch point, which is the control point for the next curve segment.
   */
  private float touchXPoint;

  private float touchYPoint;

  private int drawnGeometricObject;

  /**
   * The y of the dashed guide; images are scaled to fit above it.
   */
  private int fontBaseLine;

  public DrawView(final Context context, final AttributeSet attrs)
  {
    super(context, attrs);

    paint.setAntiAlias(true);
    paint.setColor(Color.BLACK);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeJoin(Paint.Join.ROUND);
    paint.setStrokeWidth(4f);

    dashedPaint.setAntiAlias(true);
    dashedPaint.setColor(Color.DKGRAY);
    dashedPaint.setStyle(Paint.Style.STROKE);
    dashedPaint.setPathEffect(new DashPathEffect(new float[]{4f, 4f}, 0f));
    dashedPaint.setStrokeWidth(2f);
  }

  public void clearCanvas()
  {
    // A loaded image was drawn into canvasBitmap, so erasing it also removes that image; the
    // image itself is dropped so a resize does not draw it again.
    isBitmapSet = false;
    bitmap = null;
    drawPath.reset();
    canvasBitmap.eraseColor(Color.TRANSPARENT);
    invalidate();
  }

  public void setBitmap(final Bitmap bitmap)
  {
    this.isBitmapSet = bitmap != null;
    this.bitmap = bitmap;
    fitBitmapToCanvas();
  }

  public Bitmap getCanvasBitmap()
  {
    return canvasBitmap;
  }

  /**
   * With an image set, this returns that image as given, not what is on screen; otherwise it cuts
   * canvasBitmap to the stroke bounds.
   */
  public Bitmap getCroppedBitmap()
  {
    if (isBitmapSet) return bitmap;

    final Rect cropRect = getCropRect();
    return Bitmap.createBitmap(canvasBitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
  }

  public boolean isEmpty()
  {
    return drawPath.isEmpty() && !isBitmapSet;
  }

  public Path getDrawPath()
  {
    return drawPath;
  }

  public void saveBitmap(final File file)
  {
    try
    {
      // false truncates any existing file; errors are logged, not thrown, so callers get no
      // failure signal.
      final FileOutputStream out = new FileOutputStream(file, false);
      try
      {
        if (!getCroppedBitmap().compress(Bitmap.CompressFormat.PNG, 100, out))
        {
          Log.e(TAG, "Failed to compress signature bitmap");
        }
      }
      finally
      {
        out.close();
      }
    }
    catch (final Exception e)
    {
      Log.e(TAG, "Failed to save signature bitmap", e);
    }
  }

  public void loadBitmap(final File file)
  {
    Bitmap bitmap = null;

    try
    {
      bitmap = ImageUtils.createBitmap(file, Integer.MAX_VALUE, Integer.MAX_VALUE, true, null);
    }
    catch (final IOException e)
    {
      Log.e(TAG, "failed to load bitmap from file: " + file, e);
    }

    // A failed load is logged and null is passed on. fitBitmapToCanvas then draws nothing, and the
    // view stays empty.
    setBitmap(bitmap);
  }

  /**
   * Returning true for every event keeps the rest of the gesture coming to this view; ACTION_DOWN
   * draws nothing, so it skips invalidate.
   */
  @Override
  public boolean onTouchEvent(final MotionEvent event)
  {
    final float x = event.getX();
    final float y = event.getY();

    switch (event.getAction())
    {
      case MotionEvent.ACTION_DOWN:
        startTouch(x, y);
        break;
      case MotionEvent.ACTION_MOVE:
        moveTouch(x, y);
        invalidate();
        break;
      case MotionEvent.ACTION_UP:
        upTouch();
        invalidate();
        break;
    }

    return true;
  }

  @Override
  protected void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight)
  {
    super.onSizeChanged(width, height, oldWidth, oldHeight);

    // Below the minimum height the view is hidden and canvasBitmap is not recreated.
    if (height < getMinimumHeight())
    {
      setVisibility(INVISIBLE);
      return;
    }

    setVisibility(VISIBLE);

    if (!drawPath.isEmpty())
    {
      // The cropped strokes become the image, so the next touch clears them, and the
      // fitBitmapToCanvas call at the end draws them into the new bitmap.
      setBitmap(getCroppedBitmap()); // scale the drawing to the new size
    }

    // For example, a height of 300 puts the guide at 300 - 100 = 200.
    fontBaseLine = height - height / 3;

    dashedPath.reset();
    dashedPath.moveTo(20, fontBaseLine);
    dashedPath.lineTo(width - 20, fontBaseLine);

    canvas.drawColor(Color.TRANSPARENT);
    canvasBitmap = Bitmap.createBitmap(width, height, BITMAP_CONFIG);
    canvas.setBitmap(canvasBitmap);

    fitBitmapToCanvas();
  }

  @Override
  protected void onDraw(final Canvas canvas)
  {
    canvas.drawBitmap(canvasBitmap, 0, 0, paint);
    canvas.drawPath(dashedPath, dashedPaint);
  }

  private void startTouch(final float x, final float y)
  {
    if (isBitmapSet)
    {
      clearCanvas();
    }

    drawPath.moveTo(x, y);
    touchXPoint = x;
    touchYPoint = y;

    drawnGeometricObject = GEOMETRIC_OBJECT_POINT;
  }

  private void moveTouch(final float x, final float y)
  {
    final float dx = Math.abs(x - touchXPoint);
    final float dy = Math.abs(y - touchYPoint);

    if (dx >= TOLERANCE || dy >= TOLERANCE)
    {
      // The curve ends at the midpoint between the previous and new points, so consecutive
      // segments join smoothly; previous (10,10) and new (20,10) end it at (15,10).
      drawPath.quadTo(touchXPoint, touchYPoint, (x + touchXPoint) / 2, (y + touchYPoint) / 2);
      touchXPoint = x;
      touchYPoint = y;

      drawnGeometricObject = GEOMETRIC_OBJECT_LINE;

      // The whole path is painted again on each accepted move.
      canvas.drawPath(drawPath, paint);
    }
  }

  private void upTouch()
  {
    // A tap with no qualifying move adds a circle of radius 2, so a dot stays visible; after a
    // line, the gap from the last midpoint to the last accepted point is closed.
    if (drawnGeometricObject != GEOMETRIC_OBJECT_LINE)
    {
      drawPath.addCircle(touchXPoint, touchYPoint, 2, Path.Direction.CW);
    }
    else
    {
      drawPath.lineTo(touchXPoint, touchYPoint);
    }

    canvas.drawPath(drawPath, paint);
  }

  private void fitBitmapToCanvas()
  {
    // Before the first size change there is no canvas; onSizeChanged calls this again once there
    // is.
    if (bitmap == null || canvasBitmap == null) return;

    final int canvasWidth = canvasBitmap.getWidth();

    int bitmapWidth = bitmap.getWidth();
    int bitmapHeight = bitmap.getHeight();
    Bitmap scaledBitmap = bitmap;

    // Example: an 800x400 image, canvas width 400 and guide at 200 give scale max(2, 2) = 2, so
    // 400x200.
    if (bitmapHeight > fontBaseLine || bitmapWidth > canvasWidth)
    {
      final float scale = Math.max((float) (bitmapHeight) / fontBaseLine, (float) (bitmapWidth) / canvasWidth);
      // Returns without drawing when a side would scale below one pixel.
      if (scale > bitmapHeight || scale > bitmapWidth) return;

      scaledBitmap = Bitmap.createScaledBitmap(bitmap,
          (int) ((float) (bitmapWidth) / scale),
          (int) ((float) (bitmapHeight) / scale),
          false);
      bitmapWidth = scaledBitmap.getWidth();
    }

    // The detected base line of the image lands on the guide, and the image is centred
    // horizontally.
    final int baseLine = calculateBaseLine(scaledBitmap);
    final int left = (canvasWidth - bitmapWidth) / 2;
    final int top = fontBaseLine - baseLine;

    // The filter is set only for this draw, so strokes and onDraw keep their plain colours.
    paint.setColorFilter(grayColorFilter);
    canvas.drawBitmap(scaledBitmap, left, top, paint);
    paint.setColorFilter(null);

    invalidate();
  }

  private ColorMatrix getGrayColorMatrix()
  {
    // Adds 200 to red, green and blue and keeps alpha, so black strokes draw as light gray.
    return new ColorMatrix(new float[]{1, 0, 0, 0, 200, 0, 1, 0, 0, 200, 0, 0, 1, 0, 200, 0, 0, 0, 1, 0});
  }

  private Rect getCropRect()
  {
    // With no strokes, the whole bitmap is returned, less one pixel on the right and bottom.
    if (drawPath.isEmpty()) return new Rect(0, 0, canvasBitmap.getWidth() - 1, canvasBitmap.getHeight() - 1);

    final RectF boundsRect = new RectF();
    drawPath.computeBounds(boundsRect, true);

    // Stroke bounds can go past the view edges, so they are clamped to the bitmap before cropping.
    if (boundsRect.left < 0) boundsRect.left = 0;

    if (boundsRect.top < 0) boundsRect.top = 0;

    if (boundsRect.right > canvasBitmap.getWidth()) boundsRect.right = canvasBitmap.getWidth();

    if (boundsRect.bottom > canvasBitmap.getHeight()) boundsRect.bottom = canvasBitmap.getHeight();

    final Rect cropRect = new Rect();
    // roundOut widens to whole pixels so no partly covered pixel is cut.
    boundsRect.roundOut(cropRect);

    return cropRect;
  }

  @SuppressWarnings("unused")
  private int getFontAscent()
  {
    final Rect cropRect = getCropRect();
    return fontBaseLine - cropRect.top;
  }

  @SuppressWarnings("unused")
  private int getFontDescent()
  {
    final Rect cropRect = getCropRect();
    return cropRect.bottom - fontBaseLine;
  }

  /**
   * @return the y coordinate of the base line
   */
  private int calculateBaseLine(final Bitmap bitmap)
  {
    // In every third column, the scan moves up from the bottom row to just below mid-height and
    // counts the lowest exactly opaque black pixel in its row; the first row to reach the highest
    // count wins. For a height of 100, rows 99 to 51 are scanned. With no black pixels, the result
    // is 15.
    final int[] histo = new int[bitmap.getHeight()];
    final int offset = bitmap.getHeight() / 2;
    int baseLine = 0;
    int maxfreq = 0;
    for (int x = 0; x < bitmap.getWidth(); x += 3)
    {
      for (int y = bitmap.getHeight() - 1; y > offset; --y)
      {
        if (bitmap.getPixel(x, y) == Color.BLACK)
        {
          histo[y] += 1;
          if (maxfreq < histo[y])
          {
            maxfreq = histo[y];
            baseLine = y;
          }
          break;
        }
      }
    }

    baseLine += 15; // offset
    return baseLine;
  }
}
