package ch.abacus.android.abaclik2.dashboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import ch.abacus.android.abaclik2.display.DisplayPrefs;
import ch.abacus.android.abaclik2.widget.StickyScrollViewContent;

import java.util.HashSet;
import java.util.Set;

/**
 * <p/>
 * Grid container for dashboard tiles.
 * <p/>
 * Tiles are positioned using {@link #onLayout(boolean, int, int, int, int)}, as opposed to
 * column/row specific {@link LayoutParams}.
 * <p/>
 * Tiles are assumed to be squares, inheriting the <tt>columnWidth</tt> specified in
 * {@link #onMeasure(int, int)}.
 * <p/>
 */
public class DashboardGrid extends ViewGroup implements StickyScrollViewContent {

	private int columnCount;             // actual grid size
	private int columnSpacing;           // horizontal spacing between cells
	private int columnWidth;             // cell width

	private int inset;                   // main content inset

	private AnimatorSet dragAnimator;    // animator for dragging views around
	private View        dragView;        // currently moved view, is null when no dragging is going on

	private DashboardAdapter adapter;

	private int pageHeight;              // this view's height
	private int pageWidth;               // this view's width

	private int rowCount;                // actual grid size
	private int rowHeight;               // cell height
	private int rowSpacing;              // vertical spacing between cells

	private View trashView;              // view representing the trash can

	public DashboardGrid(final Context context) {
		super(context);

		// Touches on this view are relevant when dragging is going on. Moves
		// the dragged view, drops it or trashes it.

		setOnTouchListener((v, event) -> {

			// Coordinates are clamped first, so the column and row math never sees a point outside
			// the grid width or the visible page.
			final int rawX = limitX(event);
			final int rawY = limitY(event);

			switch (event.getAction()) {

				case MotionEvent.ACTION_MOVE: {
					continueDragging(rawX, rawY);
					return true;
				}

				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP: {

					// A release above the trash can's top edge drops the tile into a cell. A
					// release at or below it trashes the tile. Cancel is handled like a release.
					if (rawY < trashView.getY()) {
						stopDragging(rawX, rawY);
					} else {
						trash();
					}
					return true;
				}

				default:
					// Other actions such as ACTION_DOWN are not consumed.
					return false;
			}
		});
	}

	/**
	 * Moves the dragged view to the specified position, making space in the cell below it and
	 * highlighting the trash can when hovered.
	 */
	private void continueDragging(final int x, final int y) {

		if (dragView == null) {
			return;
		}

		// Space is made before the dragged view moves. findView skips dragView, so the tile's own
		// old cell counts as free for whatever it displaces.
		makeSpace(determineColumn(x), determineRow(y));

		// Centres the dragged view under the finger. For example, width 200 at x=350 puts its left
		// edge at 250.
		dragView.setX(x - dragView.getWidth() / 2);
		dragView.setY(y - dragView.getHeight() / 2);

		// This uses the same threshold as the drop decision, so a highlighted trash can means a
		// release here will trash the tile.
		trashView.setSelected(y >= trashView.getY());
	}

	public int determineColumn(final int x) {
		// Integer division; columnWidth must already be set by onMeasure, since zero throws
		// ArithmeticException. With width 300, x=650 gives column 2.
		return x / columnWidth;
	}

	public int determineColumnPosition(final int column) {
		// Left edge of a cell including the inset. For example, column 1, width 300 and inset 16
		// give 316.
		return column * columnWidth + inset;
	}

	public int determineRow(final int y) {
		// y is in scrolled content coordinates, as produced by limitY.
		return y / rowHeight;
	}

	public int determineRowPosition(final int row, final boolean inset) {
		return row * rowHeight + (inset ? this.inset : 0);
	}

	/**
	 * Returns the next grid position close to [<tt>column</tt>/<tt>row</tt>] that is not
	 * occupied. If the specified position is occupied, returns the close-by position.
	 */
	private int[] findSpace(final int column, final int row) {

		// TODO Optimize, recalculate all positions for one move(?)!

		int[] pos = null;
		// Squared distance orders cells the same as true distance without a square root. On a tie
		// the first cell found wins, scanning column by column.
		double distance = Double.MAX_VALUE;

		for (int x = 0; x < columnCount; x++) {
			for (int y = 0; y < rowCount; y++) {

				// Every probe asks the adapter for every child, so one search costs columns × rows
				// × children.
				if (findView(x, y) == null) {

					final int dx = column - x;
					final int dy = row - y;

                    /* Euclid is "near enough" ;) */

					final double d = dx * dx + dy * dy;

					if (d < distance) {
						pos = new int[]{x, y};
						distance = d;
					}
				}
			}
		}

		// Null when every cell holds a tile.
		return pos;
	}

	private View findView(final int column, final int row) {

		for (int i = 0, modelCount = getChildCount(); i < modelCount; i++) {

			final View view = getChildAt(i);

			// The dragged view and the trash can never count as occupying a cell.
			if (view != dragView && view != trashView) {
				final int[] xy = adapter.locate(view);
				if (xy[0] == column && xy[1] == row) {
					return view;
				}
			}
		}

		return null;
	}

	@Override
	public Set<View> getStickyViews() {

		final Set<View> sticky = new HashSet<>();

		if (dragView != null) {
			sticky.add(dragView);
		}

		// The trash can is always sticky. The dragged view is sticky only while a drag is going
		// on.
		sticky.add(trashView);

		return sticky;
	}

	private int limitX(final MotionEvent event) {
		// With 2 columns of 300, x is held to 0..599.
		return Math.min(Math.max((int) event.getX(), 0), columnCount * columnWidth - 1);
	}

	private int limitY(final MotionEvent event) {
		// The parent must be a Dashboard, or the cast throws. y is held to [scrollY, scrollY +
		// pageHeight - 1], the currently visible page.
		final Dashboard dashboard = (Dashboard) getParent();
		return Math.min(Math.max((int) event.getY(), dashboard.getScrollY()), dashboard.getScrollY()
				+ pageHeight - 1);
	}

	/**
	 * Finds a free space for the view at the specified position. Shouldn't be called, if <tt>column/row</tt>
	 * still hove the view.
	 */
	private void makeSpace(final int column, final int row) {

		final View view = findView(column, row);

		if (view != null) {

			// Shift the view at [column/row] to a new place.

			int[] xy = findSpace(column, row);

			if (xy == null) {
				xy = findSpace(column, row);
			}

			view.clearAnimation();
			// The target is the cell origin plus spacing, the same origin onLayout gives tiles.
			view.animate()
				.x(determineColumnPosition(xy[0]) + columnSpacing)
				.y(determineRowPosition(xy[1], true) + rowSpacing)
				.setDuration(DashboardConstants.ANIMATION_DURATION)
				.setStartDelay(0)
				.start();

			// Relocate the view to its new space.

			adapter.move(view, xy[0], xy[1]);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent event) {

		// Any events during dragging are passed to this view's onTouch implementation,
		// regardless whether they are actually targeted at a child view.

		if (dragView == null) {
			// Without a drag, children receive touches normally, so a long-press can start one.
			return false;
		}

		switch (event.getAction()) {

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:

				// TODO How do we cancel touch events in child views in order to
				// stop clicks from executing???

				stopDragging(limitX(event), limitY(event));
				break;
		}

		// While dragging, every event is taken from the children so the gesture reaches this
		// view's touch listener.
		return true;
	}

	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {

		// Tiles are positioned by x/y, and not column/row specific LayoutParams.

		for (int i = 0, model = getChildCount(); i < model; i++) {

			final View view = getChildAt(i);

			if (view != dragView && view != trashView) {

				// Animating x/y changes translation. It is reset so the view sits exactly at its
				// model cell's layout bounds.
				view.setTranslationX(0);
				view.setTranslationY(0);

				final int[] xy = adapter.locate(view);

				// Spacing shrinks each tile on both sides. With width 300 and spacing 8, a tile is
				// 284 wide.
				final int childLeft = determineColumnPosition(xy[0]);
				final int childTop = determineRowPosition(xy[1], true);

				view.layout(childLeft + columnSpacing, childTop + rowSpacing, childLeft + columnWidth
						- columnSpacing, childTop + rowHeight - rowSpacing);
			}
		}

		// Position the trash can at the bottom of the page, spanning the full width.

		trashView.layout(0, pageHeight - rowHeight / 2, pageWidth, pageHeight);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

		// Fixed maximum height. This container may get scrolled via ScrollView.

		pageHeight = MeasureSpec.getSize(heightMeasureSpec);

		// Maximum available width, spread by the maximum number of columns.

		pageWidth = MeasureSpec.getSize(widthMeasureSpec);
		// setAdapter must run before measuring, or columnCount is 0 and this divides by zero. For
		// example, 1080 wide, inset 24, 2 columns gives 516.
		columnWidth = (pageWidth - inset * 2) / columnCount;

		// Apply our calculated height.

		rowHeight = (pageWidth - inset * 2) / columnCount;
		// Height is at least one page and grows with the rows so the scrolling parent can scroll.
		// For example, inset 24 and 5 rows of 516 give 2628.
		setMeasuredDimension(pageWidth, Math.max(pageHeight, inset * 2 + rowCount * rowHeight));

		// Measure our children.

		for (int i = 0, model = getChildCount(); i < model; i++) {

			final View view = getChildAt(i);

			if (view != dragView && view != trashView) {

				// Exact specs match the bounds onLayout assigns: cell size minus spacing on each
				// side.
				measureChild(view,
						MeasureSpec.makeMeasureSpec(columnWidth - columnSpacing * 2,
								MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(rowHeight - rowSpacing * 2, MeasureSpec.EXACTLY));
			}
		}

		measureChild(trashView, MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(rowHeight / 2, MeasureSpec.EXACTLY));
	}

	/**
	 * Refreshes all tiles through the adapter.
	 */
	public void refresh() {
		for (int i = 0, modelCount = getChildCount(); i < modelCount; i++) {
			final View view = getChildAt(i);
			// Unlike measure and layout, this also reaches the dragged view.
			if (view != trashView) {
				adapter.refresh(view);
			}
		}
	}

	/**
	 * Refreshes the timers of all tiles through the adapter.
	 */
	public void refreshTimer() {
		for (int i = 0, modelCount = getChildCount(); i < modelCount; i++) {
			final View view = getChildAt(i);
			if (view != trashView) {
				adapter.refreshTimer(view);
			}
		}
	}

	/**
	 * Renders the dashboard tiles into columns and rows as specified in the adapter's model.
	 */
	public void setAdapter(final DashboardAdapter adapter) {

		this.adapter = adapter;
		// Grid geometry is copied from the adapter, so later changes there take effect only on the
		// next setAdapter.
		this.columnCount = adapter.getColumnCount();
		this.columnSpacing = adapter.getColumnSpacing();
		this.inset = adapter.getInset();
		this.rowCount = adapter.getRowCount();
		this.rowSpacing = adapter.getRowSpacing();

		// All tile views are recreated from the model. Drop and trash clear dragView first, so
		// every new child is treated as a tile.
		removeAllViews();

		for (int column = 0; column < columnCount; column++) {

			for (int row = 0; row < rowCount; row++) {

				final View view = adapter.map(this, column, row);

				if (view != null) {

					view.setOnLongClickListener(v -> {
                        // Mutability is read at long-press time. Returning false leaves the
                        // long-click unconsumed.
                        final boolean mutable = adapter.isMutable();
                        if (mutable) {
                            startDragging(v);
                        }
                        return mutable;
                    });

					addView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT));
				}
			}
		}

		// The trash can is added last and starts fully transparent until toggleTrash(true).
		trashView = adapter.mapTrash(this);
		addView(trashView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		trashView.setAlpha(0);
	}

	/**
	 * Called once the user keeps a longpress on a tile. Moves the tile around in this container.
	 */
	private void startDragging(final View view) {

		// NOTE Under certain conditions, this event be invoked more than once!

		if (dragView != null) {
			// Repeated long-press callbacks during a drag are ignored.
			return;
		}

		// This stops the scrolling parent from turning the drag into a scroll.
		getParent().requestDisallowInterceptTouchEvent(true);

		dragView = view;

		if (dragAnimator != null) {
			dragAnimator.cancel();
		}

		dragAnimator = new AnimatorSet();
		dragAnimator
			.play(ObjectAnimator.ofFloat(dragView, View.SCALE_X, DashboardConstants.DRAG_SCALE))
			.with(ObjectAnimator.ofFloat(dragView, View.SCALE_Y, DashboardConstants.DRAG_SCALE))
			.with(ObjectAnimator.ofFloat(dragView, View.Z, DashboardConstants.DRAG_ELEVATION));
		dragAnimator.setDuration(DashboardConstants.ANIMATION_DURATION).start();

		toggleTrash(true);
	}

	/**
	 * Stops dragging. The moved view is re-anchored in its new location, the underlying interim
	 * view is shifted to another place.
	 */
	private void stopDragging(final int x, final int y) {

		if (dragView == null) {
			return;
		}

		getParent().requestDisallowInterceptTouchEvent(false);

		final int[] xy = {determineColumn(x), determineRow(y)};

		// Make space. Occupy its position in the layout model.

		makeSpace(xy[0], xy[1]);
		// Any occupant is moved out first, then the dragged tile claims the cell in the model.
		adapter.move(dragView, xy[0], xy[1]);

		// Relocate our view to it final place.

		if (dragAnimator != null) {
			dragAnimator.cancel();
		}

		dragAnimator = new AnimatorSet();
		dragAnimator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(final Animator animator) {

				// Rebuild the view model based on its layout model.

				dragView = null;
				// AnimatorSet also reports end after a cancel, so the rebuild runs either way.
				setAdapter(adapter);
			}
		});

		// Same origin as the tile bounds in onLayout, so the rebuild does not jump.
		final int destX = determineColumnPosition(xy[0]) + columnSpacing;
		final int destY = determineRowPosition(xy[1], true) + rowSpacing;

		dragAnimator.play(ObjectAnimator.ofFloat(dragView, View.SCALE_X, 1.0F))
			.with(ObjectAnimator.ofFloat(dragView, View.SCALE_Y, 1.0F))
			.with(ObjectAnimator.ofFloat(dragView, View.X, destX))
			.with(ObjectAnimator.ofFloat(dragView, View.Y, destY))
			.with(ObjectAnimator.ofFloat(dragView, View.Z, 0));
		dragAnimator.setDuration(DashboardConstants.ANIMATION_DURATION).start();

		toggleTrash(false);
	}

	/**
	 * Opens or closes the trash can depending on its visible state. Do not confuse this with actually trashing a view.
	 */
	private void toggleTrash(final boolean visible) {

		// Position the trash view to the visible area.

		final Dashboard dashboard = (Dashboard) getParent();

		trashView.setSelected(false);
		// The trash is laid out at the bottom of the first page. Translating by scrollY moves it
		// to the bottom of the visible page when shown or hidden.
		trashView.setTranslationY(dashboard.getScrollY());

		trashView.clearAnimation();
		trashView.animate()
			.alpha(visible ? 1.0F : 0.0F)
			.setDuration(DashboardConstants.ANIMATION_DURATION)
			.start();
	}

	/**
	 * The user trashed the moved view. Call the adapter's trashing policy.
	 */
	private void trash() {

		if (dragView == null) {
			return;
		}

		getParent().requestDisallowInterceptTouchEvent(false);
		// The model changes before the animation. The views are rebuilt only when it ends.
		adapter.trash(dragView);

		// Fade out and shrink the trashed view.

		if (dragAnimator != null) {
			dragAnimator.cancel();
		}

		dragAnimator = new AnimatorSet();
		dragAnimator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(final Animator animator) {

				// Rebuild the view model based on its layout model.

				dragView = null;
				setAdapter(adapter);
			}
		});

		dragAnimator.play(ObjectAnimator.ofFloat(dragView, View.ALPHA, 0.0F))
			.with(ObjectAnimator.ofFloat(dragView, View.SCALE_X, 0.0F))
			.with(ObjectAnimator.ofFloat(dragView, View.SCALE_Y, 0.0F));
		dragAnimator.setDuration(DashboardConstants.ANIMATION_DURATION).start();

		toggleTrash(false);
	}

	public void refreshPreferences(final DisplayPrefs displayPrefs) {
		// Preferences are read once and passed to every tile.
		final boolean showTimesheetTimer = displayPrefs.showTimesheetTimer();
		final boolean showInOutScanner = displayPrefs.showInOutScanner();
		final boolean showInOutTimer = displayPrefs.showInOutTimer();

		for (int i = 0, modelCount = getChildCount(); i < modelCount; i++) {
			final View view = getChildAt(i);
			if (view != trashView) {
				adapter.refreshPreferences(view, showTimesheetTimer, showInOutScanner, showInOutTimer);
			}
		}
	}
}
